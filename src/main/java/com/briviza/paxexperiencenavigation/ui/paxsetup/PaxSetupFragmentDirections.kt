/*
 * Builds the navigation actions that leave the PAX setup screen: a local action to the cards
 * timeline that carries one refresh flag, and a global action to the main fragment that takes a
 * full-screen card bundle.
 */
package com.briviza.paxexperiencenavigation.ui.paxsetup

import android.os.Bundle
import androidx.navigation.NavDirections
import com.briviza.paxexperiencenavigation.PaxNavigationGraphDirections
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.ui.fullscreencard.FullScreenCardArgumentBundle

class PaxSetupFragmentDirections private constructor() {
    /**
     * Kept private so callers receive it only as NavDirections through the factory below; the
     * default of false matches that factory's default.
     */
    private data class ActionPaxSetupToCardsTimeline(val refreshTimeline: Boolean = false) : NavDirections {
        override fun getActionId(): Int = R.id.action_paxSetup_to_cardsTimeline

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The flag is written even when false, so the destination always finds the key.
            result.putBoolean("refreshTimeline", this.refreshTimeline)
            return result
        }
    }

    companion object {
        fun actionPaxSetupToCardsTimeline(refreshTimeline: Boolean = false): NavDirections =
                ActionPaxSetupToCardsTimeline(refreshTimeline)

        /**
         * Delegates to the graph-wide directions so this screen reaches the global action through
         * its own directions class.
         */
        fun actionGlobalMainFragment(argumentBundle: FullScreenCardArgumentBundle): NavDirections =
                PaxNavigationGraphDirections.actionGlobalMainFragment(argumentBundle)
    }
}
