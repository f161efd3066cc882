/*
 * Logs the action through FirebaseAnalytics, then shows the action's "message" parameter in a
 * short toast. If that parameter is missing or null, nothing is shown. A non-String value makes
 * the cast throw ClassCastException.
 */
package com.briviza.paxexperiencenavigation.ui.render.action.redirect

import android.content.Context
import android.widget.Toast
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.utils.FirebaseAnalytics

class EditNationalityAction(private val context : Context) : RedirectCardAction {

    companion object{
        private const val MESSAGE_PARAMETER = "message"
    }

    override fun execute(actionMeta: ActionMeta) {

        FirebaseAnalytics.logActionExecuted(
            actionMeta.actionDescription.name,
            actionMeta.type,
            actionMeta.label,
            actionMeta.actionDescription.url,
            actionMeta.actionDescription.parameters
        )

        // Get the message param for display in Toast
        actionMeta.actionDescription.parameters[MESSAGE_PARAMETER].let { it as String? }?.let {
            showToast(context, it)
        }

    }

    /**
     * This toast uses LENGTH_SHORT, while the offline toasts in BrowseURLAction and
     * IndoorNavigationAction use LENGTH_LONG.
     */
    private fun showToast(context: Context, message : String){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

}
