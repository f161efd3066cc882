/*
 * Opens the indoor navigation screen through the NavController. It passes the action's "iata"
 * parameter as the airport code, plus an optional "search" parameter. execute logs the action and
 * then requires connectivity; when offline it shows a long toast instead. Without an iata value
 * the screen is not opened and only an error is logged.
 */
package com.briviza.paxexperiencenavigation.ui.render.action.redirect

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.navigation.NavController
import com.briviza.core.utils.Utils
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.ui.IndoorNavigationActivityArgs
import com.briviza.paxexperiencenavigation.utils.FirebaseAnalytics

/**
* Action to launch the indoor navigation
* */
class IndoorNavigationAction (private val context: Context,
                              private val navController: NavController
) : RedirectCardAction {

    companion object {
        private const val LOG_TAG = "IndoorNavAction"
    }

    override fun execute(actionMeta: ActionMeta) {

        FirebaseAnalytics.logActionExecuted(
            actionMeta.actionDescription.name,
            actionMeta.type,
            actionMeta.label,
            actionMeta.actionDescription.url,
            actionMeta.actionDescription.parameters
        )

        if (Utils.isInternetAvailable(context)) {
            // Both parameters are cast to String?, so a missing key yields null, while a present
            // non-String value throws ClassCastException.
            executeAction(
                actionMeta.actionDescription.parameters["iata"]?.let { it as String? },
                actionMeta.actionDescription.parameters["search"]?.let { it as String? }
            )
        } else {
            val message = context.getString(R.string.actions_is_no_available_in_offline)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

    }

    private fun executeAction(iata: String?, search: String?) {
        // This check runs only when online, so an offline device never reaches this log even
        // without iata.
        if (iata == null) {
            Log.e(LOG_TAG, "Indoor navigation action description should contain " +
                    "mandatory param 'iata'!Cannot launch indoor navigation")
        } else {
            openIndoorNavigation(airportCode = iata, search = search)
        }
    }

    /**
     * search defaults to null, but executeAction always passes it explicitly, possibly as null.
     */
    private fun openIndoorNavigation(airportCode : String, search: String? = null){
        // Open the indoor navigation screen from here with args
        val args = IndoorNavigationActivityArgs(airportCode, search)
        navController.navigate(
            R.id.indoorNavigationScreen,
            args.toBundle()
        )
    }


}
