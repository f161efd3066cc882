/*
 * Builds a geo: URI from a card action's destination parameters and hands it to whatever app
 * handles ACTION_VIEW for it. Latitude and longitude are required. The query label comes from the
 * address, or from the name when the address is blank. Missing coordinates or no matching app only
 * produce an error log, so the user sees nothing.
 */
package com.briviza.paxexperiencenavigation.ui.render.action.redirect

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.utils.FirebaseAnalytics

/**
 * Action to launch the external navigation in a maps app
 * */
class ExternalAppNavigationAction (private val context: Context): RedirectCardAction {

    companion object {
        private const val LOG_TAG = "ExternalNavAction"

        /**
         * Returns the first entry that is non-null and not blank, or an empty string. For example,
         * ["  ", "Gate 5"] gives "Gate 5".
         */
        private fun getFirstNotBlank(textList: List<String?>): String {
            return textList.firstOrNull { t -> t != null && t.isNotBlank() } ?: ""
        }

        /**
         * Trims the text and turns spaces into plus signs so it fits a URI; " Main St 1 " becomes
         * "Main+St+1". Other reserved characters are left as they are.
         */
        private fun convertToUriString(text: String): String {
            return text.trim().replace(" ", "+")
        }
    }

    private object Param {
        const val DESTINATION_LAT = "destinationLat"
        const val DESTINATION_LONG = "destinationLong"
        const val DESTINATION_NAME = "destinationName"
        const val DESTINATION_ADDRESS = "destinationAddress"
    }

    override fun execute(actionMeta: ActionMeta) {

        FirebaseAnalytics.logActionExecuted(
            actionMeta.actionDescription.name,
            actionMeta.type,
            actionMeta.label,
            actionMeta.actionDescription.url,
            actionMeta.actionDescription.parameters
        )

        val destinationLat = actionMeta.actionDescription.parameters[Param.DESTINATION_LAT].let { it as String? }
        val destinationLong = actionMeta.actionDescription.parameters[Param.DESTINATION_LONG].let { it as String? }
        // The address wins over the name because it is listed first. If both are blank, the q=
        // part is left empty.
        val destinationName = getFirstNotBlank(listOf(
            actionMeta.actionDescription.parameters[Param.DESTINATION_ADDRESS].let { it as String? },
            actionMeta.actionDescription.parameters[Param.DESTINATION_NAME].let { it as String? }
        ))

        if (destinationLat == null || destinationLong == null) {
            Log.e(LOG_TAG, "External navigation action description should contain mandatory params " +
                    "'${Param.DESTINATION_LAT}' and '${Param.DESTINATION_LONG}'! Cannot launch External navigation.")
        } else {
            // With lat "48.1", long "11.5" and name "Terminal 2", this gives
            // geo:48.1,11.5?q=Terminal+2.
            val gmmIntentUri = Uri.parse(
                "geo:${convertToUriString(destinationLat)}," +
                        "${convertToUriString(destinationLong)}" +
                        "?q=${convertToUriString(destinationName)}"
            )
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                Log.e(LOG_TAG, "No app can open '$gmmIntentUri'.", e)
            }
        }
    }

}
