package com.briviza.travelcompanion.ui.addtravel.traveldetails

import android.content.Context
import com.briviza.core.Converter
import com.briviza.travelcompanion.ui.support.FlightsCountToStringConverter

class FlightsInfoToStopsStringConverter(context: Context) : Converter<List<RouteLegInfo.FlightInfo>, String> {
    private val flightsCountToStopsCountStringConverter = FlightsCountToStringConverter(context)

    override fun convert(flights: List<RouteLegInfo.FlightInfo>): String {
        // Where one flight ends and the next starts: the destinations of every flight but the last.
        // Zero or one flight leaves this empty, so the count text for 0 is shown instead of the size.
        val stops = flights.dropLast(1).map { it.destination }
        return if (stops.isNotEmpty()) {
            flightsCountToStopsCountStringConverter.convert(flights.size) +
                    " " + stops.joinToString(", ") { it.code }
        } else {
            flightsCountToStopsCountStringConverter.convert(0)
        }
    }
}
