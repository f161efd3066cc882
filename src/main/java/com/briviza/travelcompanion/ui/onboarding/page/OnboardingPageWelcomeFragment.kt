/*
 * Supplies the onboarding pager's welcome page as a plainly inflated layout without logic.
 */
package com.briviza.travelcompanion.ui.onboarding.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.briviza.travelcompanion.R

/**
 * First onboarding page: the welcome text.
 */
class OnboardingPageWelcomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // False: the container only lends layout params, and the host attaches the view itself.
        return inflater.inflate(R.layout.onboarding_page_welcome, container, false)
    }
}
