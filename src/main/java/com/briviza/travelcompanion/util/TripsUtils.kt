/*
 * Classifies and orders trips by the dates of their first and last flights, measured against a
 * window running from one calendar day before now to one day after. Upcoming trips are computed
 * first and passed to the current filter, and both lists are then passed to the past filter.
 * Callers therefore need that order and the same trip list for each step, and each trip then ends
 * up in one of the three lists.
 */
package com.briviza.travelcompanion.util

import com.briviza.core.domain.entity.Trip
import com.briviza.travelcompanion.ui.trips.UITrip
import java.util.Calendar
import java.util.Date
import java.util.UUID

object TripsUtils {

    fun generateTripId() : String {
        return UUID.randomUUID().toString()
    }

    /**
     * The window edges keep the current clock time, moved one calendar day back here and forward
     * in getTomorrow.
     */
    private fun getYesterday(): Date {
        val calendar = Calendar.getInstance()
        calendar.time = getCurrentDate()
        calendar.add(Calendar.DATE, -1)

        return calendar.time
    }

    private fun getCurrentDate(): Date {
        return Date();
    }

    private fun getTomorrow(): Date {
        val calendar = Calendar.getInstance()
        calendar.time = getCurrentDate()
        calendar.add(Calendar.DATE, 1)

        return calendar.time
    }

    fun getTripsSortedByDepartureDate(trips: List<Trip>) : List<Trip> {
        // With sortedBy, trips whose first flight is missing or has a null departure sort before
        // all dated trips; equal keys keep their input order.
        return  trips.sortedBy { it.flights.firstOrNull()?.departureDate }
    }

    fun getUITripsSortedByDepartureDate(uiTrips: List<UITrip>) : List<UITrip> {
        return  uiTrips.sortedBy { it.flights.firstOrNull()?.departureDate }
    }

    /**
     * A trip counts as upcoming only if it departs strictly after this time tomorrow; trips
     * without flights or dates never qualify.
     */
    fun getUpcomingTrips(trips: List<Trip>) : List<Trip> {
        val tomorrow = getTomorrow()
        val upcomingTrips = trips.filter { trip ->
            val departureDate: Date? = trip.flights.firstOrNull()?.departureDate
            (departureDate != null && departureDate.after(tomorrow))
        }
        return  upcomingTrips
    }

    /**
     * For example, at Tuesday noon the window runs from Monday noon to Wednesday noon. A trip
     * leaving Monday 08:00 and landing Wednesday 20:00 matches only the third clause, because its
     * flights span the window.
     */
    fun getCurrentTrips(trips: List<Trip>, upcomingTrips: List<Trip>) : List<Trip> {
        val yesterday = getYesterday()
        val tomorrow = getTomorrow()
        // Current trips are those not already upcoming whose first departure or last arrival lies
        // strictly within one day either side of now, or whose flights span that window.
        val currentTrips = trips.filterNot { upcomingTrips.contains(it) }.filter { trip ->
            val departureDate: Date? = trip.flights.firstOrNull()?.departureDate
            val arrivalDate: Date? = trip.flights.lastOrNull()?.arrivalDate
            ((departureDate != null) && (departureDate.after(yesterday) and departureDate.before(tomorrow))) ||
                    ((arrivalDate != null) && (arrivalDate.after(yesterday) and arrivalDate.before(tomorrow))) ||
                    ((departureDate != null) && (arrivalDate != null) && departureDate.before(tomorrow) && arrivalDate.after(yesterday))}

        return currentTrips
    }

    /**
     * Trips left after both removals land here, including trips with no flights and trips that
     * ended before this time yesterday.
     */
    fun getPastTrips(trips: List<Trip>, upcomingTrips: List<Trip>, currentTrips: List<Trip>) : List<Trip> {
        return  trips.filterNot { upcomingTrips.contains(it) }.filterNot { currentTrips.contains(it) }
    }
}
