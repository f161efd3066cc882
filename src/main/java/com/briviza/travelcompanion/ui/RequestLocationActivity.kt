/*
 * Shows a location-permission prompt and reports the outcome on the shared event bus as a
 * LocationPermissionState before closing. The book-travel button starts a runtime request for the
 * location permissions, and the activity hands the system's answer to RuntimePermissionsService,
 * which calls back onPermissionsResult. That callback rechecks the required permissions itself to
 * decide what to post, while skip and back post false.
 */
package com.briviza.travelcompanion.ui

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.briviza.core.utils.RuntimePermissionsService
import com.briviza.paxexperiencenavigation.data.UserMetaService
import com.briviza.travelcompanion.R
import com.briviza.travelcompanion.domain.LocationPermissionState

import org.greenrobot.eventbus.EventBus
import org.koin.java.KoinJavaComponent

class RequestLocationActivity : AppCompatActivity(), RuntimePermissionsService.ResultListener {

    companion object {
        private val LAYOUT = R.layout.location_request_activity
        /**
         * Copied once from UserMetaService.LOCATION_PERMISSIONS and used by both the request and
         * the recheck, so the two stay in step.
         */
        private val REQUIRED_PERMISSION_LIST = ArrayList<String>().apply { addAll(UserMetaService.LOCATION_PERMISSIONS) }
    }

    private val eventBus: EventBus by KoinJavaComponent.inject(EventBus::class.java)
    /**
     * Bound to this activity as soon as it is constructed; it hears results only through the
     * forwarding in onRequestPermissionsResult.
     */
    private val runtimePermissionsService = RuntimePermissionsService(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LAYOUT)

        findViewById<Button>(R.id.skipButton).setOnClickListener { closeScreen(false) }
        findViewById<Button>(R.id.bookTravelButton).setOnClickListener { requestPermission() }
    }

    private fun requestPermission() {
        runtimePermissionsService.request(REQUIRED_PERMISSION_LIST, this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the system result on to the service, which then reports back to this activity as
        // its ResultListener.
        runtimePermissionsService.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionsResult(grantedPermissions: List<String>) {
        // The outcome comes from a fresh check of REQUIRED_PERMISSION_LIST, not from the
        // grantedPermissions argument.
        closeScreen(RuntimePermissionsService.isPermissionsGranted(this, REQUIRED_PERMISSION_LIST))
    }

    private fun closeScreen(isLocationPermissionGranted: Boolean) {
        eventBus.post(LocationPermissionState(isLocationPermissionGranted))
        finish()
    }

    /**
     * Back posts a denial before the default handling closes the screen, the same outcome as skip.
     */
    override fun onBackPressed() {
        eventBus.post(LocationPermissionState(false))
        super.onBackPressed()
    }
}
