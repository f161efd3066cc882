/*
 * Supplies metadata about the device user: the default locale's language code, the current time
 * and a last known location. Location is looked up only when the location permissions are granted;
 * otherwise a warning is logged and null is returned.
 */
package com.briviza.paxexperiencenavigation.data

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.util.Log
import com.briviza.core.utils.RuntimePermissionsService
import java.util.Date
import java.util.Locale

internal class UserMetaService(
    private val context: Context
) {
    companion object {
        private const val LOG_TAG = "UserMetaProvider"
        /**
         * Checked together by geoLocation before any location lookup.
         */
        val LOCATION_PERMISSIONS = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    val locale: String get() = Locale.getDefault().language

    @get:SuppressLint("MissingPermission")
    val geoLocation: Location? get() {
        var location: Location? = null
        if (RuntimePermissionsService.isPermissionsGranted(context, LOCATION_PERMISSIONS)) {
            val locationManager: LocationManager? =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

            locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                ?.let {                 // grab fast but probably inaccurate location
                    location = it
                }
            // Queried after the network fix, so a GPS fix, when one exists, overwrites it; if
            // neither provider has a last known location the result stays null.
            locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?.let {                 //  grab accurate but probably slower location
                    location = it
                }
        } else {
            Log.w(
                LOG_TAG,
                "No location permissions granted for UserMetaProvider.getGeoLocation()!"
            )
        }
        return location
    }

    /**
     * A new Date holding the current time on each access.
     */
    val localTime: Date get() = Date()
}
