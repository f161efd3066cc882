/*
 * Launch screen that applies the stored analytics opt-in and, on first run, opens onboarding,
 * running the location-permission check only after that screen returns. On later runs it goes
 * straight to the permission check. When permissions are missing, the check opens
 * RequestLocationActivity; when they are granted, it posts `LocationPermissionState(true)` on the
 * EventBus after a short delay. A deeplink extra in the launch intent can open trip navigation,
 * using the trips view model to find the trip by its timeline id. A OneTrust consent banner path
 * also ends in the same permission check.
 */
package com.briviza.travelcompanion

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.briviza.core.preferences.IPreferencesManager
import com.briviza.core.utils.RuntimePermissionsService
import com.briviza.paxexperiencenavigation.data.UserMetaService
import com.briviza.travelcompanion.domain.LocationPermissionState
import com.briviza.travelcompanion.ui.RequestLocationActivity
import com.briviza.travelcompanion.ui.maintabs.TabsFragmentDirections
import com.briviza.travelcompanion.ui.onboarding.OnboardingActivity
import com.briviza.travelcompanion.ui.trips.TripsTabViewModel
import com.briviza.travelcompanion.util.EmptyOTEventListener
import com.briviza.travelcompanion.util.FirebaseAnalyticsUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import kotlin.text.startsWith
import kotlin.text.substringAfter
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.java.KoinJavaComponent

/** argument key for deeplinks */
private const val DEEPLINK = "deeplink"

/** Deeplink prefix for a trip timeline */
private const val DEEPLINK_ACTION_TRIP = "app://timelines/"

/** Value key for trip Id */
private const val DEEPLINK_TRIP_ID = "trip_id"

/**
 * Main activity: shows onboarding, requests location permission and handles deeplinks
 *
 */
class MainActivity : AppCompatActivity(), KoinComponent {

    companion object {
        private val LAYOUT = R.layout.main_activity
        /**
         * A mutable copy of the location permissions that the permission check requires.
         */
        private val REQUIRED_PERMISSION_LIST = mutableListOf<String>().apply {
            addAll(UserMetaService.LOCATION_PERMISSIONS)
        }

        private const val LOG_TAG = "MainActivity"
        /**
         * Request code that onActivityResult matches to tell that onboarding has returned.
         */
        private const val ONBOARDING_RESULT_CODE = 15

        /**
         * Milliseconds to wait before posting the granted-permission event.
         */
        private const val LOCATION_PERMISSION_BUS_EVENT_DELAY = 350L
    }

    /**
     * Assigned in onCreate after setContentView, because the nav host fragment must already be in
     * the layout before it can be looked up.
     */
    private lateinit var navController: NavController
    private val eventBus: EventBus by KoinJavaComponent.inject(EventBus::class.java)
    private val preferencesManager: IPreferencesManager by KoinJavaComponent.inject(IPreferencesManager::class.java)
    private val otPublishersHeadlessSDK: OTPublishersHeadlessSDK by KoinJavaComponent.inject(OTPublishersHeadlessSDK::class.java)
    private val tripsViewModel: TripsTabViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so that the theme is in place when the window is created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(LAYOUT)

        navController = Navigation.findNavController(this, R.id.mainNavHostFragment)

        setupAnalytics()
        // On the first run the permission request is postponed until onboarding returns through
        // onActivityResult.
        if (!preferencesManager.wasOnboardingShown()) {
            startActivityForResult(Intent(this, OnboardingActivity::class.java), ONBOARDING_RESULT_CODE)
        } else {
            requestPermission()
        }
        // Only the extras of the launching intent are handled here.
        intent?.extras?.let(::handleDeeplink)
    }

    private fun handleDeeplink(data: Bundle?) {
        val deeplink = data?.getString(DEEPLINK)
        deeplink?.let {
            if (it.startsWith(DEEPLINK_ACTION_TRIP)) {
                val tripTimelineId = it.substringAfter(DEEPLINK_ACTION_TRIP)
                val tripData = tripsViewModel.getTripWithTimelineId(tripTimelineId)
                tripData?.let { tripInfo ->
                    val direction = TabsFragmentDirections.actionTabsToPaxNavigation(tripInfo)
                    // The cast throws if the fragment in that container is not a NavHostFragment.
                    val panel = supportFragmentManager.findFragmentById(R.id.mainNavHostFragment) as NavHostFragment
                    panel.navController.navigate(direction)
                }
            }
        }
    }

    private fun setupAnalytics() {
        val isAnalyticsEnabled = preferencesManager.areAnalyticsEnabled()
        // One stored flag controls both automatic messaging initialization and analytics
        // collection.
        FirebaseMessaging.getInstance().isAutoInitEnabled = isAnalyticsEnabled
        FirebaseAnalytics
            .getInstance(this)
            .setAnalyticsCollectionEnabled(isAnalyticsEnabled)
    }
    override fun onResume() {
        super.onResume()
        // Called on every resume, so the user parameters are set again each time the activity
        // returns to the foreground.
        FirebaseAnalyticsUtils.setUserParams()
    }

    private fun requestPermission() {
        // If any one of the listed permissions is missing, the request screen opens.
        if (!RuntimePermissionsService.isPermissionsGranted(this, REQUIRED_PERMISSION_LIST)) {
            startActivity(Intent(this, RequestLocationActivity::class.java))
        } else {
            // The event is posted on the main thread after the delay, whatever state the activity
            // is in by then.
            Handler(Looper.getMainLooper())
                .postDelayed(
                    { eventBus.post(LocationPermissionState(true)) },
                    LOCATION_PERMISSION_BUS_EVENT_DELAY
                )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so any return from onboarding leads to the permission
        // check.
        if (requestCode == ONBOARDING_RESULT_CODE) {
            Log.d(LOG_TAG, "Onboarding have finished")
            requestPermission()
        }
    }

    private fun showCookieRequest() {
        val otSdkData = otPublishersHeadlessSDK.getOTSDKData()
        // Without SDK data the banner is skipped and the permission request runs directly.
        if (otSdkData != null) {
            // The listener runs the permission request once the banner closes, so the request
            // comes after the consent choice.
            otPublishersHeadlessSDK.addEventListener(CookiesRequestBannerListener())
            otPublishersHeadlessSDK.setupUI(this, 0)
        } else {
            requestPermission()
        }
    }

    /**
     * Inner, so that it can call the activity's requestPermission.
     */
    private inner class CookiesRequestBannerListener : EmptyOTEventListener.CookiesScreenClosedListener() {

        override fun onCookiesScreenClosed() {
            requestPermission()
        }
    }

}
