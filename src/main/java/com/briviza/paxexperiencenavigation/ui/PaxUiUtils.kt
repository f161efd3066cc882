package com.briviza.paxexperiencenavigation.ui

import androidx.fragment.app.Fragment

/**
 * Its one function finishes the activity that hosts a fragment, and throws if the fragment is not
 * attached.
 */
internal object PaxUiUtils {

  fun closeActivity(fragment: Fragment) = fragment.requireActivity().finish()

}
