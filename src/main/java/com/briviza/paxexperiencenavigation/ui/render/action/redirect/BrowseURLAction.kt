/*
 * Opens a card action's URL in one of three ways, chosen by its "mode" parameter: a full-screen
 * video screen, an in-app web view screen, or an external app through an ACTION_VIEW intent.
 * execute logs the action first and then checks connectivity; when offline it shows a long toast
 * and opens nothing. The two in-app screens are reached through the NavController with the URL
 * packed into generated fragment args, while the browser path starts an activity directly from the
 * Context.
 */
package com.briviza.paxexperiencenavigation.ui.render.action.redirect

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.navigation.NavController
import com.briviza.core.utils.Utils
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.ui.VideoViewFragmentArgs
import com.briviza.paxexperiencenavigation.ui.WebViewFragmentArgs
import com.briviza.paxexperiencenavigation.utils.FirebaseAnalytics

class BrowseURLAction(private val context : Context,
                      private val navController: NavController) : RedirectCardAction {

    /**
     * The when below compares mode values case-sensitively, so "Video" matches no branch.
     */
    companion object{
        private const val BROWSE_PARAMETER = "mode"
        private const val VIDEO_MODE = "video"
        private const val WEB_VIEW_MODE = "webview"
        private const val BROWSER_MODE = "browser"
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

            // A null URL is skipped silently, after the logging has already happened. A "mode"
            // value that is present but not a String makes the cast throw ClassCastException.
            actionMeta.actionDescription.url?.let { url ->
                // Call main execute action
                executeAction(url, actionMeta.actionDescription.parameters[BROWSE_PARAMETER] as String?)
            }

        } else {
            val message = context.getString(R.string.actions_is_no_available_in_offline)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

    }

    /**
     * A null mode returns without opening anything, just as an unmatched mode does.
     */
    private fun executeAction(url: String, mode : String?) {

        mode?.let {

            // Without a known mode nothing is opened
            when (mode) {
                VIDEO_MODE -> showFullScreenVideo(url)
                WEB_VIEW_MODE -> openInWebView(url)
                BROWSER_MODE -> openInBrowser(context, url)
            }

        }

    }

    private fun openInBrowser(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the Context is not an Activity, such
        // as an application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No browser is installed, so nothing is opened.
        }
    }

    private fun openInWebView(url: String) {
        // Open the webview screen from here with args
        navController.navigate(
            R.id.webViewScreen,
            WebViewFragmentArgs(url).toBundle()
        )
    }

    private fun showFullScreenVideo(url: String) {
        // Open the video screen from here with args
        navController.navigate(
            R.id.videoViewScreen,
            VideoViewFragmentArgs(url).toBundle()
        )
    }

}
