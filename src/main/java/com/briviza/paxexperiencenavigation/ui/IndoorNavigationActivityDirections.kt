/*
 * Exposes, for this activity, the global navigation action to the main fragment, passing the
 * full-screen card arguments through to the shared graph directions. The private constructor
 * leaves only the companion function usable.
 */
package com.briviza.paxexperiencenavigation.ui

import androidx.navigation.NavDirections
import com.briviza.paxexperiencenavigation.PaxNavigationGraphDirections
import com.briviza.paxexperiencenavigation.ui.fullscreencard.FullScreenCardArgumentBundle

class IndoorNavigationActivityDirections private constructor() {
    companion object {
        fun actionGlobalMainFragment(argumentBundle: FullScreenCardArgumentBundle): NavDirections =
            PaxNavigationGraphDirections.actionGlobalMainFragment(
                argumentBundle
            )

    }
}
