/*
 * Shows an indoor venue map from the DorvoMex SDK for the IATA code and optional search text
 * passed in the launching intent. Startup runs in a fixed order. onCreate requests the map
 * permissions. The permission callback registers for SDK readiness only when all of them are
 * granted. Readiness creates the venue database and starts loading. The initial-view listener puts
 * the map view into the container and resumes the load, and completion stores the MapView. The
 * database and the MapView are shared fields that back navigation and onDestroy use and close. A
 * failed load shows a toast and finishes the activity.
 */
package com.briviza.paxexperiencenavigation.ui

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.briviza.core.utils.RuntimePermissionsService
import com.briviza.paxexperiencenavigation.R
import com.dorvomex.sdk.configuration.DorvoMex
import com.dorvomex.sdk.maps.model.Floor
import com.dorvomex.sdk.maps.model.Map
import com.dorvomex.sdk.maps.model.Marker
import com.dorvomex.sdk.maps.model.Venue
import com.dorvomex.sdk.maps.model.VenueDatabase
import com.dorvomex.sdk.maps.view.MapView

class IndoorNavigationActivity : AppCompatActivity(), RuntimePermissionsService.ResultListener {

    companion object {
        private val LAYOUT = R.layout.indoor_navigation_activity
        /**
         * Every entry must be granted before the map loads. onPermissionsResult checks this whole
         * list again, not only the permissions in the latest result.
         */
        private val MAP_REQUIRED_PERMISSION_LIST = listOf(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
        )
    }

    private var venueDatabase: VenueDatabase? = null
    private var mapView: MapView? = null

    /**
     * Lazy, so the intent is read only once the SDK is ready. Missing extras throw at that point,
     * and fromBundle throws if iata is absent.
     */
    private val args: IndoorNavigationActivityArgs by lazy {
        IndoorNavigationActivityArgs.fromBundle(
            intent.extras ?: throw IllegalStateException("You must pass IndoorNavigationActivityArgs!")
        )
    }

    /**
     * Results reach it through onRequestPermissionsResult, which forwards them, and it then calls
     * onPermissionsResult on this activity.
     */
    private val runtimePermissionsService: RuntimePermissionsService = RuntimePermissionsService(this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LAYOUT)

        // Issued on every creation, including recreation, so the whole startup sequence runs again
        // each time.
        runtimePermissionsService.request(MAP_REQUIRED_PERMISSION_LIST, this)
    }

    override fun onBackPressed() {
        // While mapView is still null, back goes straight to the default behaviour. After the load
        // completes, the map gets the first chance to consume it.
        val onBackPressedHandled = mapView?.onBackPressed() ?: false
        if (!onBackPressedHandled) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Both are released before super.onDestroy and then nulled, so the safe calls on them
        // elsewhere do nothing afterwards.
        venueDatabase?.close()
        venueDatabase = null
        mapView?.close()
        mapView = null

        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        runtimePermissionsService.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionsResult(grantedPermissions: List<String>) {
        // The granted list passed in is ignored. If any required permission is still missing, no
        // map is loaded.
        if (RuntimePermissionsService.isPermissionsGranted(this, MAP_REQUIRED_PERMISSION_LIST)) {
            initializeDorvoMexDatabase()
        }
    }

    private fun initializeDorvoMexDatabase() {
        DorvoMex.registerOnReadyListener(object : DorvoMex.OnReadyListener {
            override fun onReady() {
                // Nothing is created for an activity that was already destroyed.
                if (isDestroyed) return
                // Created only when the SDK reports ready, so every use of venueDatabase before
                // this point sees null.
                venueDatabase = VenueDatabase()
                loadVenueAndMap(args.iata, args.search)
            }
        })
    }

    private fun loadVenueAndMap(venueId: String, search: String?) {
        // These three listeners drive the rest of startup: initial view, completion and failure.
        venueDatabase?.loadVenueAndMap(venueId, search, VenueDatabase.OnLoadVenueAndMapListeners().apply {
            loadedInitialViewListener = MapOnLoadedInitialViewListener()
            loadCompletedListener = MapLoadCompleteListener()
            loadFailedListener = MapErrorListener()
        })
    }

    private inner class MapOnLoadedInitialViewListener : VenueDatabase.OnLoadedInitialViewListener {

        private val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        override fun onLoadedInitialView(mapView: View) {
            // Clears the container first so only one map view is attached, then fills it at full
            // size.
            findViewById<FrameLayout>(R.id.mapContainer).removeAllViews()
            findViewById<FrameLayout>(R.id.mapContainer).addView(mapView, layoutParams)
            // Resumed only after the map view is in place in the layout.
            venueDatabase?.resumeLoadVenueAndMap()
        }
    }

    inner class MapLoadCompleteListener : VenueDatabase.OnLoadCompletedListener {

        override fun onLoadCompleted(venue: Venue, map: Map, mapView: MapView, floor: Floor?, marker: Marker?) {
            // Stored so that back presses and onDestroy can reach the map.
            this@IndoorNavigationActivity.mapView = mapView
            // Hands this activity to the map view whenever it asks for its current activity.
            mapView.setOnSupplyCurrentActivityListener(object : MapView.OnSupplyCurrentActivityListener {
                override fun onSupplyCurrentActivity(): Activity {
                    return this@IndoorNavigationActivity
                }
            })
        }
    }

    private inner class MapErrorListener : VenueDatabase.OnLoadFailedListener {

        override fun onLoadFailed(message: String?) {
            Toast.makeText(
                this@IndoorNavigationActivity,
                message ?: getString(R.string.indoor_navigation_error),
                Toast.LENGTH_LONG
            )
                .show()
            // Ends the screen after the message. onDestroy then releases the database.
            finish()
        }
    }
}
