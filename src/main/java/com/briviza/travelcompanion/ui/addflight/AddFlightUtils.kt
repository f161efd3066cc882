/*
 * Narrows a list of flight results to those that can follow the last added flight.
 * filterFlightByDate applies isAfterLastFlightPredicate only when both dates of the previous
 * flight are known. getFlightMaxDate gives the upper bound that applies to connecting flights.
 */
package com.briviza.travelcompanion.ui.addflight

import com.briviza.core.domain.entity.Flight
import java.util.Calendar
import java.util.Date

object AddFlightUtils {

  fun filterFlightByDate(
    flights: List<Flight>,
    lastAddedFlightDepartureDate: Date?,
    lastAddedFlightArrivalDate: Date?,
    isConnectingFlight: Boolean
  ): List<Flight> {
    if (lastAddedFlightDepartureDate != null
        && lastAddedFlightArrivalDate != null) {
      // The filter copies the matching flights into a new mutable list, so the input list is left
      // untouched.
      return flights.filterTo(mutableListOf()) { flight ->
        isAfterLastFlightPredicate(flight, lastAddedFlightDepartureDate, lastAddedFlightArrivalDate, isConnectingFlight)
      }
    } else {
      // When either previous date is missing, no filtering happens and the same list instance is
      // returned.
      return flights
    }
  }

  private fun isAfterLastFlightPredicate(
    flight: Flight,
    lastAddedFlightDepartureDate: Date,
    lastAddedFlightArrivalDate: Date,
    isConnectingFlight: Boolean
  ): Boolean {
    // Flights with no departure date are dropped. A connecting flight must also leave before the
    // max date; a return flight only after the arrival. Both bounds exclude equality.
    return flight.departureDate?.let { flightDate ->
      val flightMaxDate = getFlightMaxDate(lastAddedFlightDepartureDate)

      // The upper bound is counted from the previous flight's departure, not its arrival.
      flightDate.after(lastAddedFlightArrivalDate)
        && (!isConnectingFlight || flightDate.before(flightMaxDate))
    } ?: false
  }

  /**
   * The result is the previous departure moved two calendar days forward, keeping its time of day:
   * a departure at 14:00 on day D gives 14:00 on day D+2.
   */
  fun getFlightMaxDate(lastAddedFlightDepartureDate: Date): Date = Calendar.getInstance().apply {
    time = lastAddedFlightDepartureDate
    add(Calendar.DATE, 2)
    time = lastAddedFlightDepartureDate
    add(Calendar.DATE, 2)
  }.time
}
