/*
 * Handles the refresh-timeline action. It reads feedback results from the view controllers listed
 * in the "ids" parameter and logs them to analytics when "showLoader" is "yes". It then replaces
 * the cards timeline with the pax setup screen for the current trip and shows the "message"
 * parameter as a short toast. If the action has no URL, nothing happens.
 */
package com.briviza.paxexperiencenavigation.ui.render.action.redirect

import android.content.Context
import android.widget.Toast

import androidx.navigation.NavController
import androidx.navigation.NavOptions

import com.briviza.core.domain.entity.Trip
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.ui.Loader
import com.briviza.paxexperiencenavigation.ui.paxsetup.PaxSetupArgumentBundle
import com.briviza.paxexperiencenavigation.ui.paxsetup.PaxSetupFragmentArgs
import com.briviza.paxexperiencenavigation.ui.render.ControllerRegister
import com.briviza.paxexperiencenavigation.ui.render.view.DataGettableController
import com.briviza.paxexperiencenavigation.ui.render.view.feedback.FeedbackResult
import com.briviza.paxexperiencenavigation.utils.FirebaseAnalytics

class RefreshTimelineAction(
    private val context: Context,
    private val navController: NavController,
    private val trip: Trip,
    private val controllerRegister: ControllerRegister,
    private val loader: Loader
) : RedirectCardAction {

    companion object {
        private const val ID_OF_VIEWS_PARAMETER = "ids"
        private const val SHOW_LOADER_PARAMETER = "showLoader"
        private const val MESSAGE_PARAMETER = "message"
        private const val SHOW_LOADER_TRUE = "yes"
        private const val COMMA = ","
    }

    override fun execute(actionMeta: ActionMeta) {

        actionMeta.actionDescription.url?.let {
            val parameters = actionMeta.actionDescription.parameters
            // Splits on commas without trimming, so "a,b" gives ["a","b"] but "a, b" gives ["a","
            // b"]. A missing parameter gives an empty list and so an empty map.
            val feedbackIds = parameters[ID_OF_VIEWS_PARAMETER]?.split(COMMA) ?: emptyList()
            // The map is built before the loader check, so it is collected even when nothing gets
            // logged.
            val feedbackResultMap = getFeedbackResultMap(controllerRegister, feedbackIds)

            // Only the exact value "yes" turns on logging. The loader is shown and hidden around
            // logging that runs synchronously on the same call.
            if (parameters[SHOW_LOADER_PARAMETER] == SHOW_LOADER_TRUE) {
                loader.showLoader()

                logFeedbackEvents(actionMeta, feedbackResultMap)

                loader.hideLoader()
            }

            // Pops back to cardsTimeline inclusively, removing the timeline from the back stack so
            // paxSetup takes its place rather than stacking on top.
            val navOptions = NavOptions.Builder()
                .setPopUpTo(R.id.cardsTimeline, true)
                .setEnterAnim(R.anim.fade_in)
                .setExitAnim(R.anim.do_nothing)
                .build()

            navController.navigate(
                R.id.paxSetup,
                PaxSetupFragmentArgs(
                    PaxSetupArgumentBundle(trip, true)
                ).toBundle()
                , navOptions
            )

            // Shown after navigation, using the context held since construction.
            Toast.makeText(context, actionMeta.actionDescription.parameters[MESSAGE_PARAMETER], Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Sends one analytics event per collected feedback, keyed by the view id.
     */
    private fun logFeedbackEvents(actionMeta: ActionMeta, feedbackResultMap: Map<String, FeedbackResult>) {
        for (entry in feedbackResultMap) {
            FirebaseAnalytics.logFeedbackActionExecuted(
                actionMeta.type,
                actionMeta.label,
                actionMeta.actionDescription.url,
                entry.key,
                entry.value.starsCount,
                entry.value.ratingTags
            )
        }
    }

    /**
     * Ids with no matching FeedbackResult are left out, and a repeated id ends up as a single
     * entry.
     */
    private fun getFeedbackResultMap(
        controllerRegister: ControllerRegister,
        ids: List<String>
    ): Map<String, FeedbackResult> {
        val feedbackResultMap = mutableMapOf<String, FeedbackResult>()
        ids.forEach {
            getFeedbackResult(controllerRegister, it)?.let { feedbackResult ->
                feedbackResultMap[it] = feedbackResult
            }
        }

        return feedbackResultMap
    }

    /**
     * If no controller is found, the null fails the "is" test and null is returned, as it is for
     * controllers whose data is not a FeedbackResult.
     */
    private fun getFeedbackResult(controllerRegister: ControllerRegister, id: String): FeedbackResult? {
        val controller = controllerRegister.findViewControllerById(id)
        if (controller is DataGettableController<*>) {
            val data = controller.getData()
            if (data is FeedbackResult) {
                return data
            }
        }
        return null
    }
}
