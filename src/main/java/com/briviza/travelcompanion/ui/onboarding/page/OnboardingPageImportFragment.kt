/*
 * Shows the onboarding page whose single button ends onboarding and points the user to trips. When
 * tapped, it stores the onboarding-shown flag, logs the button's label to analytics, and posts an
 * event selecting the trips main tab. It then finishes the hosting activity. The activity is
 * finished only after the flag and the event are handled, so neither depends on it staying alive.
 */
package com.briviza.travelcompanion.ui.onboarding.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.briviza.core.preferences.IPreferencesManager
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.ChangeMainTabEvent
import com.briviza.travelcompanion.domain.MainTab
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils

import org.greenrobot.eventbus.EventBus
import org.koin.java.KoinJavaComponent

class OnboardingPageImportFragment : Fragment() {
    /**
     * Resolved lazily through Koin, so lookup first happens when the button is tapped.
     */
    private val eventBus: EventBus by KoinJavaComponent.inject(EventBus::class.java)
    private val preferencesManager: IPreferencesManager by KoinJavaComponent.inject(IPreferencesManager::class.java)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.onboarding_page_import, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.importTripButton).setOnClickListener {
            preferencesManager.setOnboardingShown(true)
            // The button's current text is what gets logged, so a translated label gives a
            // different analytics value.
            FirebaseAnalyticsUtils.logOnboardingImportTripsClicked(view.findViewById<Button>(R.id.importTripButton).text.toString())
            eventBus.post(ChangeMainTabEvent(MainTab.TRIPS))
            requireActivity().finish()
        }
    }

}
