/*
 * Converts a route's flights into display items and works out each layover delay from the next
 * flight in the list. All other fields are copied across in order.
 */
package com.briviza.travelcompanion.ui.addtravel.traveldetails

import com.briviza.core.Converter
import com.briviza.travelcompanion.domain.entity.TravelRoute

class RouteFlightsToFlightsInfoConverter : Converter<List<TravelRoute.Leg.Flight>, List<RouteLegInfo.FlightInfo>> {
    override fun convert(routeFlights: List<TravelRoute.Leg.Flight>): List<RouteLegInfo.FlightInfo> {
        return routeFlights.mapIndexed { i, flight ->
            val arrivalTime = flight.arrivalTime?.time
            // getOrNull returns null past the end, so the last flight gets a null delay. A missing
            // time on either side does the same. Example: arrival 1000 and next departure 4600
            // give 3600.
            val nextDepartureTime = routeFlights.getOrNull(i + 1)?.departureTime?.time
            RouteLegInfo.FlightInfo(
                flight.id, flight.origin, flight.originTerminal, flight.destination,
                flight.destinationTerminal, flight.airline, flight.number, flight.departureTime,
                flight.arrivalTime, flight.aircraftModel, flight.cabinClass, flight.flightTime,
                nextFlightLayoverDelay = if (arrivalTime != null && nextDepartureTime != null)
                    nextDepartureTime - arrivalTime
                else
                    null
            )
        }
    }
}
