/*
 * Declares trip storage: bulk write and read, single save and lookup, and removal by trip or
 * timeline id.
 */
package com.briviza.core.data.database

import com.briviza.core.domain.entity.Trip

interface ITripsDatabase {
    fun saveAll(trips: List<Trip>)

    fun readAll(): MutableList<Trip>

    fun save(trip: Trip)

    fun read(tripId: String): Trip?

    fun deleteByTripId(id: String)

    fun deleteByTimelineId(id: String)
}
