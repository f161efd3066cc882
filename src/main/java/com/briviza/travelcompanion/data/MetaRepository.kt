/*
 * Turns the injected reactive location provider into a one-shot location lookup: getLocation
 * requests high-accuracy updates once per second, keeps only sufficiently accurate fixes and emits
 * the first of them, or errors after four seconds.
 */
package com.briviza.travelcompanion.data

import android.location.Location
import com.briviza.core.domain.entity.Airport
import com.google.android.gms.location.LocationRequest
import io.reactivex.Single
import org.koin.java.KoinJavaComponent
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider
import java.util.concurrent.TimeUnit

class MetaRepository {

    private val locationProvider: ReactiveLocationProvider by KoinJavaComponent.inject(ReactiveLocationProvider::class.java)

    companion object {
        // Location
        private const val LOCATION_MIN_ACCURACY_METERS = 5000
        // One 4-second value caps both the request's expiration and the stream timeout.
        private val LOCATION_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(4)
        private val LOCATION_UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1)

        val DEFAULT_NEAREST_AIRPORT = Airport(
            "Heathrow",
            "London",
            "United Kingdom",
            "LHR",
            0,
            null,
            null,
            emptyList(),
            emptyList())
    }

    fun getLocation(): Single<Location> {
        return locationProvider
                .getUpdatedLocation(LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setExpirationDuration(LOCATION_TIMEOUT_MS)
                        .setInterval(LOCATION_UPDATE_INTERVAL_MS))
                .filter { location -> location.accuracy < LOCATION_MIN_ACCURACY_METERS }
                .timeout(LOCATION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .firstOrError()
    }
}
