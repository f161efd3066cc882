/*
 * Describes one flight search (two airports, dates, trip type, cabin class and passenger counts),
 * passed as a Serializable navigation argument.
 */
package com.briviza.travelcompanion.ui.addtravel.searchloading

import com.briviza.core.domain.entity.Airport
import com.briviza.travelcompanion.domain.entity.CabinClass
import java.io.Serializable
import java.util.Date

data class RoutesSearchArgumentBundle(
    val departureAirport: Airport,
    val destinationAirport: Airport,
    val departureDate: Date,
    val returnDate: Date? = null,
    val isOneWay: Boolean,
    val cabinClass: CabinClass,
    val adultsCount: Int,
    val childrenCount: Int,
    val infantsCount: Int,
) : Serializable
