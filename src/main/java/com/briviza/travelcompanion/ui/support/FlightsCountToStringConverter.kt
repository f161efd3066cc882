/*
 * Describes a route by its stop count.
 */
package com.briviza.travelcompanion.ui.support

import android.content.Context
import com.briviza.core.Converter
import com.briviza.travelcompanion.R

class FlightsCountToStringConverter(private val context: Context) : Converter<Int, String> {

    override fun convert(flightsCount: Int): String {
        // Stops are flights minus one: 3 flights show 2 stops, while 1 flight, or 0 or fewer,
        // counts as direct.
        val stopsCount = flightsCount - 1
        return if (stopsCount > 0) {
            context.resources.getString(R.string.bookingSearchResults_route_stop, stopsCount.toString())
        } else {
            context.getString(R.string.bookingRouteDetails_legDetails_direct)
        }
    }
}
