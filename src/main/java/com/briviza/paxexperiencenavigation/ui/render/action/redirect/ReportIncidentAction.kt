/*
 * Records the action in analytics with its name, type, label, URL and parameters, then writes a
 * warning log; execute does nothing else.
 */
package com.briviza.paxexperiencenavigation.ui.render.action.redirect

import android.util.Log

import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.utils.FirebaseAnalytics

class ReportIncidentAction : RedirectCardAction {

    companion object {
        private const val LOG_TAG = "ReportIncidentAction"
        private const val RECIPIENTS_PARAMETER = "recipients"
        private const val SUBJECT_PARAMETER = "subject"
        private const val BODY_PARAMETER = "body"

    }

    override fun execute(
        actionMeta: ActionMeta
    ) {

        FirebaseAnalytics.logActionExecuted(
            actionMeta.actionDescription.name,
            actionMeta.type,
            actionMeta.label,
            actionMeta.actionDescription.url,
            actionMeta.actionDescription.parameters
        )

        Log.w(LOG_TAG, "ReportIncidentAction not yet implemented")

    }
}
