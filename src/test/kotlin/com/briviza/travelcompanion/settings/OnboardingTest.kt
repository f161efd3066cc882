/*
 * Follows a first launch from MainActivity through onboarding to the location request, then the
 * location screen's grant and skip answers. Onboarding's result is passed back to MainActivity
 * with receiveResult, after which MainActivity shows Trips and starts the location request.
 * Answers, registered on the app's EventBus from Koin, records each LocationPermissionState flag
 * in the order the events are posted.
 */
package com.briviza.travelcompanion.settings

import android.app.Activity
import android.content.pm.PackageManager
import android.widget.Button
import androidx.viewpager2.widget.ViewPager2
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.LocationPermissionState
import com.briviza.travelcompanion.ui.RequestLocationActivity
import com.briviza.travelcompanion.ui.onboarding.OnboardingActivity
import com.briviza.travelcompanion.start.AppUnderRobolectric
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** First-launch onboarding, then the location request; the location screen posts the user's answer. */
class OnboardingTest : AppUnderRobolectric() {

    @Test
    fun firstLaunchShowsOnboardingThenAsksForLocationAndTheNextLaunchSkipsIt() {
        val main = startMain()
        val intent = startedBy(main).single()
        assertEquals(OnboardingActivity::class.java.name, intent.component?.className)
        val onboarding = startActivity(intent)
        assertTrue(visibleTexts(onboarding).contains("Welcome aboard"))
        screenshot(onboarding, "onboarding")

        // Page 2 holds the import trip button, which finishes onboarding.
        onboarding.findViewById<ViewPager2>(R.id.onboardingViewPager).currentItem = 2
        settle()
        onboarding.findViewById<Button>(R.id.importTripButton).performClick()
        assertTrue(onboarding.isFinishing)
        // The result comes back as RESULT_CANCELED, and MainActivity still moves to Trips and
        // starts only the location request.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(1, main.findViewById<ViewPager2>(R.id.mainTabsViewPager).currentItem)
        assertEquals(listOf(RequestLocationActivity::class.java.name), startedBy(main).map { it.component?.className })

        // After a restart onboarding is not shown again; only the location request starts.
        restartApp()
        assertEquals(listOf(RequestLocationActivity::class.java.name), startedBy(startMain()).map { it.component?.className })
    }

    @Test
    fun locationScreenPostsGrantOrSkipAndAGrantedLaunchPostsAtOnce() {
        markOnboardingShown()
        val intent = startedBy(startMain()).single()
        val answers = Answers().also { GlobalContext.get().get<EventBus>().register(it) }

        val ask = startActivity(intent)
        screenshot(ask, "location-request")
        ask.findViewById<Button>(R.id.bookTravelButton).performClick()
        // The permission request Robolectric recorded gives the code and permissions to answer
        // with, all answered as granted.
        val request = shadowOf(ask).lastRequestedPermission
        startedBy(ask)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(ask.isFinishing)

        val again = startActivity(intent)
        again.findViewById<Button>(R.id.skipButton).performClick()
        assertTrue(again.isFinishing)

        // With the permission granted, a new start opens no location screen and posts true at
        // once, so grant, skip and granted start give true, false, true.
        assertTrue(startedBy(startMain()).isEmpty())
        assertEquals(listOf(true, false, true), answers.granted)
    }

    /** Collects the LocationPermissionState events posted on the app's bus. */
    class Answers {
        val granted = mutableListOf<Boolean>()

        @Subscribe
        fun on(state: LocationPermissionState) {
            // Only the granted flag of each event is kept.
            granted.add(state.isLocationPermissionGranted)
        }
    }
}
