/*
 * Builds a leg's summary text from its formatted travel time and a text built from its number of
 * flights, joined by a comma.
 */
package com.briviza.travelcompanion.ui.support

import android.content.Context
import com.briviza.core.Converter
import com.briviza.travelcompanion.domain.entity.TravelRoute.Leg

class LegToStopsInfoStringConverter(context: Context): Converter<Leg, String> {
    /**
     * Both helpers are created once per instance from the given context and reused on every call.
     */
    private val durationToHoursMinutesStringConverter = DurationToHoursMinutesStringConverter(context)
    private val flightsCountToStopsCountStringConverter = FlightsCountToStringConverter(context)

    /**
     * The raw flight count is passed on, e.g. a leg with 2 flights hands over 2.
     */
    override fun convert(leg: Leg): String =
        durationToHoursMinutesStringConverter.convert(leg.travelTime) +
                ", " +
                flightsCountToStopsCountStringConverter.convert(leg.flights.size)
}
