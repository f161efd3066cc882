/*
 * Supplies the argument-free navigation action from the about page to the privacy settings screen;
 * the private constructor leaves only the companion factory usable.
 */
package com.briviza.travelcompanion.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.briviza.travelcompanion.R

class AboutPageFragmentDirections private constructor() {
    companion object {
        fun actionAboutPageFragmentToPrivacySettingsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_aboutPageFragment_to_privacySettingsFragment)
    }
}
