/*
 * Keeps all trips as one list under a single Paper key, so each change reads the whole list, edits
 * it and writes it back. Writers are synchronized on the instance so their read-modify-write steps
 * do not interleave.
 */
package com.briviza.core.data.database

import com.briviza.core.domain.entity.Trip
import io.paperdb.Paper

class TripsDatabase : ITripsDatabase {

    @Synchronized
    override fun saveAll(trips: List<Trip>) { Paper.book().write(KEY_TRIPS, trips) }

    /**
     * Falls back to an empty list when nothing has been stored yet.
     */
    override fun readAll(): MutableList<Trip> = Paper.book().read(KEY_TRIPS, arrayListOf())

    @Synchronized
    override fun save(trip: Trip) {
        val trips = readAll()
        val oldTrip = trips.firstOrNull { it.tripId == trip.tripId }
        // A trip with the same id is replaced in place; otherwise the trip is appended.
        if (oldTrip != null)
            trips[trips.indexOf(oldTrip)] = trip
        else
            trips.add(trip)
        saveAll(trips)
    }

    override fun read(tripId: String) = readAll().firstOrNull { it.tripId == tripId }

    @Synchronized
    override fun deleteByTripId(id: String) {
        val trips = readAll()
        trips.removeAll { it.tripId == id }
        saveAll(trips)
    }

    @Synchronized
    override fun deleteByTimelineId(id: String) {
        val trips = readAll()
        trips.removeAll { it.timelineId == id }
        saveAll(trips)
    }


    companion object {
        private const val KEY_TRIPS = "trips_v2"
    }
}
