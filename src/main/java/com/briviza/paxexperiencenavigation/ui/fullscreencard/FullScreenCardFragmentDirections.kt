/*
 * Builds the global action to the main fragment by passing the argument bundle to the graph-level
 * directions; the private constructor leaves only the companion usable.
 */
package com.briviza.paxexperiencenavigation.ui.fullscreencard

import androidx.navigation.NavDirections
import com.briviza.paxexperiencenavigation.PaxNavigationGraphDirections

class FullScreenCardFragmentDirections private constructor() {
    companion object {
        fun actionGlobalMainFragment(argumentBundle: FullScreenCardArgumentBundle): NavDirections =
                PaxNavigationGraphDirections.actionGlobalMainFragment(argumentBundle)
    }
}
