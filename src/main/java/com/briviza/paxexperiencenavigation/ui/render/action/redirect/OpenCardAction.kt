package com.briviza.paxexperiencenavigation.ui.render.action.redirect

import androidx.navigation.NavController
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.model.ActionMeta
import com.briviza.paxexperiencenavigation.ui.fullscreencard.FullScreenCardArgumentBundle
import com.briviza.paxexperiencenavigation.ui.fullscreencard.FullScreenCardFragmentArgs
import com.briviza.paxexperiencenavigation.utils.FirebaseAnalytics

class OpenCardAction(private val navController: NavController): RedirectCardAction {

    companion object{
        private const val SHARE_PARAMETER = "share"
        private const val SHARE_TEXT_PARAMETER = "shareText"
    }

    override fun execute(actionMeta: ActionMeta) {

        FirebaseAnalytics.logActionExecuted(
            actionMeta.actionDescription.name,
            actionMeta.type,
            actionMeta.label,
            actionMeta.actionDescription.url,
            actionMeta.actionDescription.parameters
        )

        // Only support cards as : app://cards/id_card
        actionMeta.actionDescription.url?.let{
            val cardId = getCardId(it)
            // Sharing is on whenever the "share" key has any non-null value, even "false".
            // shareText is optional but must be a String if present.
            val share = actionMeta.actionDescription.parameters[SHARE_PARAMETER] != null
            val shareText = actionMeta.actionDescription.parameters[SHARE_TEXT_PARAMETER] as String?

            openCard(
                FullScreenCardArgumentBundle(
                    cardId = cardId,
                    shouldShare = share,
                    shareText = shareText)
            )
        }

    }

    private fun getCardId(appURL : String): String{
        return appURL.removePrefix("app://cards/")
    }

    private fun openCard(parameters: FullScreenCardArgumentBundle) {

        navController.navigate(
            R.id.action_global_mainFragment,
            FullScreenCardFragmentArgs(parameters).toBundle()
        )

    }

}
