/*
 * A trip's flights and id plus mutable timeline, loading and error flags, and the tripSection that
 * files it as past, current or upcoming.
 */
package com.briviza.travelcompanion.ui.trips

import com.briviza.core.domain.entity.Flight
import java.io.Serializable

data class UITrip(
        val flights: List<Flight>,
        val tripId: String,
        var timelineId: String? = null,
        var timelineHasBeenCreated: Boolean = false,
        var isLoadingTimeline: Boolean = false,
        var isInError: Boolean = false,
        var tripSection : UITripSection
) : Serializable {
    enum class UITripSection {
        PAST, CURRENT, UPCOMING
    }
}
