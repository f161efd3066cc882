/*
 * Lets this screen reach the graph-wide main-fragment action by handing the
 * FullScreenCardArgumentBundle directly to PaxNavigationGraphDirections.
 */
package com.briviza.paxexperiencenavigation.ui.timeline

import androidx.navigation.NavDirections

import com.briviza.paxexperiencenavigation.PaxNavigationGraphDirections
import com.briviza.paxexperiencenavigation.ui.fullscreencard.FullScreenCardArgumentBundle

/**
 * The private constructor makes the companion function the only way in.
 */
class CardsTimelineFragmentDirections private constructor() {
    companion object {
        fun actionGlobalMainFragment(argumentBundle: FullScreenCardArgumentBundle): NavDirections {
            return PaxNavigationGraphDirections.actionGlobalMainFragment(argumentBundle)
        }
    }
}
