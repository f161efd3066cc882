/*
 * Picks the handler for a card action by matching the start of its URL against fixed prefixes,
 * then runs that handler with the full action metadata. resolve asks getAction for a
 * RedirectCardAction and calls execute on it. It writes a debug log with the action's label when
 * nothing matches. Each call builds a fresh action object. The resolver's own context,
 * navController, trip and loader go only to the actions that take them. The ControllerRegister
 * passed to resolve reaches only RefreshTimelineAction.
 */
package com.briviza.paxexperiencenavigation.ui.render.action.redirect

import android.content.Context
import android.util.Log

import androidx.navigation.NavController

import com.briviza.core.domain.entity.Trip
import com.briviza.core.network.listoapi.dto.ActionDescription
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.ui.Loader
import com.briviza.paxexperiencenavigation.ui.render.ControllerRegister

class RedirectCardActionResolver(
    private val context: Context,
    private val navController: NavController,
    private val trip: Trip,
    private val loader: Loader
) {

    companion object {
        private const val LOG_TAG = "RedirectActionResolver"
        const val ACTION_URL_PREFIX_APP = "app://cards/"
        private const val ACTION_URL_PREFIX_HTTP = "http"
        private const val ACTION_URL_EDIT_NATIONALITY = "app://component-edit-nationality"
        private const val ACTION_URL_REPORT_INCIDENT = "app://report-incident"
        private const val ACTION_URL_INDOOR_NAVIGATION = "app://indoor-navigation-dorvomex"
        private const val ACTION_URL_BOARDING_PASS = "app://boarding-pass"
        private const val ACTION_URL_EXTERNAL_APP_NAVIGATION = "app://external-app-navigation"
        private const val ACTION_URL_REFRESH_TIMELINE = "app://methods/refresh-timeline"
        private const val ACTION_URL_AR_BAG_SIZE_LIMITS = "app://methods/ar-bag-size-limits"
        private const val ACTION_SHARE_CONTENT = "app://share-intent"

    }

    fun resolve(
        controllerRegister: ControllerRegister,
        actionMeta: ActionMeta
    ) {
        val action = getAction(controllerRegister, actionMeta.actionDescription)

        // The Elvis branch runs only when getAction returned null, that is, for a null URL or one
        // with no known prefix.
        action?.execute(actionMeta) ?: Log.d(LOG_TAG, "Attempt to resolve unknown action! label:${actionMeta.label}")

    }

    private fun getAction(
        controllerRegister: ControllerRegister,
        actionDescription: ActionDescription
    ): RedirectCardAction? = when {
        // Branches are tested top to bottom and the first match wins, so a URL fitting several
        // prefixes gets the earliest one. A null URL makes every "== true" test false and falls
        // through to else.
        actionDescription.url?.startsWith(ACTION_URL_PREFIX_APP) == true -> OpenCardAction(navController)
        actionDescription.url?.startsWith(ACTION_URL_PREFIX_HTTP) == true -> BrowseURLAction(context, navController)
        actionDescription.url?.startsWith(ACTION_URL_EDIT_NATIONALITY) == true -> EditNationalityAction(context)
        actionDescription.url?.startsWith(ACTION_URL_REPORT_INCIDENT) == true -> ReportIncidentAction()
        actionDescription.url?.startsWith(ACTION_URL_INDOOR_NAVIGATION) == true -> IndoorNavigationAction(
            context,
            navController
        )
        actionDescription.url?.startsWith(ACTION_URL_BOARDING_PASS) == true -> BoardingPassAction()
        actionDescription.url?.startsWith(ACTION_URL_EXTERNAL_APP_NAVIGATION) == true -> ExternalAppNavigationAction(
            context
        )
        actionDescription.url?.startsWith(ACTION_URL_REFRESH_TIMELINE) == true -> RefreshTimelineAction(
            context,
            navController,
            trip,
            controllerRegister,
            loader
        )
        actionDescription.url?.startsWith(ACTION_URL_AR_BAG_SIZE_LIMITS) == true -> BagSizeLimitsAction()
        actionDescription.url?.startsWith(ACTION_SHARE_CONTENT) == true -> ShareContentAction(
            context,
            loader
        )
        else -> null
    }
}
