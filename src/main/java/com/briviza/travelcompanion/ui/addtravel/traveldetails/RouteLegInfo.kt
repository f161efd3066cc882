/*
 * Holds data for one route leg: its duration, times and baggage, plus a nested record for each
 * flight listed in that leg.
 */
package com.briviza.travelcompanion.ui.addtravel.traveldetails

import com.briviza.core.domain.entity.Airline
import com.briviza.core.domain.entity.Airport
import com.briviza.travelcompanion.domain.entity.AircraftModel

import java.util.Date

data class RouteLegInfo(
    val duration: Long,
    val departureTime: Date?,
    val arrivalTime: Date?,
    val baggage: String?,
    val legId: String,
    val flights: List<FlightInfo>
) {
    /**
     * Because arrivalTime and flightTime are var, changing them after creation also changes this
     * record's equals and hashCode results, which matters if instances are used in sets or as map
     * keys.
     */
    data class FlightInfo(
        val id: String,
        val origin: Airport,
        val originTerminal: String,
        val destination: Airport,
        val destinationTerminal: String,
        val airline: Airline,
        val number: String,
        val departureTime: Date?,
        var arrivalTime: Date?,
        val aircraftModel: AircraftModel,
        val cabinClass: String,
        var flightTime: Int,
        val nextFlightLayoverDelay: Long?
    )
}
