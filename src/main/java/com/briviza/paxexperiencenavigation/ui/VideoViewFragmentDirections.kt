/*
 * Exposes the graph-wide action to the main fragment from the video screen, passing the
 * FullScreenCardArgumentBundle unchanged to PaxNavigationGraphDirections. The private constructor
 * leaves only the companion function usable.
 */
package com.briviza.paxexperiencenavigation.ui

import androidx.navigation.NavDirections
import com.briviza.paxexperiencenavigation.PaxNavigationGraphDirections
import com.briviza.paxexperiencenavigation.ui.fullscreencard.FullScreenCardArgumentBundle

class VideoViewFragmentDirections private constructor() {
  companion object {
    fun actionGlobalMainFragment(argumentBundle: FullScreenCardArgumentBundle):
        NavDirections = PaxNavigationGraphDirections.actionGlobalMainFragment(argumentBundle)
  }
}
