/*
 * Packs trip type, cabin class, passenger counts, search id and route into one serializable value.
 */
package com.briviza.travelcompanion.ui.addtravel.traveldetails

import com.briviza.travelcompanion.domain.entity.CabinClass
import com.briviza.travelcompanion.domain.entity.TravelRoute

import java.io.Serializable

/**
 * Serializing this value also serializes cabinClass and route, so it fails unless their runtime
 * types are Serializable too.
 */
data class TravelDetailsArgumentBundle(
    val isOneWay: Boolean,
    val cabinClass: CabinClass,
    val adultsCount: Int,
    val childrenCount: Int,
    val infantsCount: Int,
    val searchId: String,
    val route: TravelRoute
) : Serializable
