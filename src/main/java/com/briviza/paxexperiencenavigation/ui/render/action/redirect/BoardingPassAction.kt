/*
 * Only passes the action's name, type, label, URL and parameters to
 * FirebaseAnalytics.logActionExecuted. No navigation, intent or toast follows, so the user sees no
 * effect.
 */
package com.briviza.paxexperiencenavigation.ui.render.action.redirect

import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.utils.FirebaseAnalytics

class BoardingPassAction : RedirectCardAction {

    override fun execute(actionMeta: ActionMeta) {
        FirebaseAnalytics.logActionExecuted(
            actionMeta.actionDescription.name,
            actionMeta.type,
            actionMeta.label,
            actionMeta.actionDescription.url,
            actionMeta.actionDescription.parameters
        )
    }
}
