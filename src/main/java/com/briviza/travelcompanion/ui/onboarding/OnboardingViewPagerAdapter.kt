package com.briviza.travelcompanion.ui.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.briviza.travelcompanion.ui.onboarding.page.OnboardingPageDiscoverFragment
import com.briviza.travelcompanion.ui.onboarding.page.OnboardingPageImportFragment
import com.briviza.travelcompanion.ui.onboarding.page.OnboardingPageOrganizeTripFragment
import com.briviza.travelcompanion.ui.onboarding.page.OnboardingPageWelcomeFragment

class OnboardingViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * Pages appear in list order and the page count is the list size. A new page fragment is built
     * each time its position is requested.
     */
    private val pageFragments = listOf<() -> Fragment>(
        { OnboardingPageWelcomeFragment() },
        { OnboardingPageOrganizeTripFragment() },
        { OnboardingPageImportFragment() },
        { OnboardingPageDiscoverFragment() }
    )

    override fun getItemCount(): Int = pageFragments.size

    override fun createFragment(position: Int): Fragment = pageFragments[position]()
}
