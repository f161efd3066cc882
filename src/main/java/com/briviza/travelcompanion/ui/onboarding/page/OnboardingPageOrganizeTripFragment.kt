/*
 * Supplies the onboarding pager's trip-organising page as a plainly inflated layout without logic.
 */
package com.briviza.travelcompanion.ui.onboarding.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.briviza.travelcompanion.R

/**
 * Second onboarding page: organising a trip.
 */
class OnboardingPageOrganizeTripFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // False: the container only lends layout params, and the fragment's host attaches the
        // view.
        return inflater.inflate(R.layout.onboarding_page_organize_trip, container, false)
    }
}
