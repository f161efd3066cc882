/*
 * Turns a list of flights into one display line: a single flight shows airline name, then code and
 * number, while any other count shows code-number pairs joined by commas.
 */
package com.briviza.travelcompanion.ui.support

import com.briviza.core.Converter
import com.briviza.travelcompanion.domain.entity.TravelRoute.Leg.Flight

class FlightsToInfoStringConverter : Converter<List<Flight>, String> {
    override fun convert(flights: List<Flight>) =
            if (flights.size == 1) {
                val flight = flights.first()
                "${flight.airline.name}, ${flight.airline.code}${flight.number}"
            } else {
                // An empty list also takes this branch and yields an empty string.
                flights.joinToString(", ") { "${it.airline.code}${it.number}" }
            }
}
