/*
 * Builds a domain Trip from a UITrip through Retrofit's Converter interface.
 */
package com.briviza.travelcompanion.ui.trips

import com.briviza.core.domain.entity.Trip
import retrofit2.Converter

class UITripToTripConverter : Converter<UITrip, Trip> {
    override fun convert(uiTrip: UITrip): Trip {
        // Loading, error and section state are not carried over.
        return Trip(uiTrip.flights, uiTrip.tripId, uiTrip.timelineId, uiTrip.timelineHasBeenCreated)
    }
}
