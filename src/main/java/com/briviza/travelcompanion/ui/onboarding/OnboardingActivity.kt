package com.briviza.travelcompanion.ui.onboarding

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.briviza.core.preferences.IPreferencesManager
import com.briviza.travelcompanion.R

import org.koin.java.KoinJavaComponent

/**
 * First-launch onboarding: shows the onboarding pages in a ViewPager2 and records that onboarding
 * was shown. Finishing it (a page's button or back) returns to MainActivity.
 */
class OnboardingActivity : AppCompatActivity() {

    private val preferencesManager: IPreferencesManager by KoinJavaComponent.inject(IPreferencesManager::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding_activity)
        findViewById<ViewPager2>(R.id.onboardingViewPager).adapter = OnboardingViewPagerAdapter(this)
        preferencesManager.setOnboardingShown(true)
    }
}
