/*
 * Serializable value object holding the cabin class, passenger counts per age group, search id and
 * route passed into the confirm screen.
 */
package com.briviza.travelcompanion.ui.addtravel.confirm

import com.briviza.travelcompanion.domain.entity.CabinClass
import com.briviza.travelcompanion.domain.entity.TravelRoute
import java.io.Serializable

data class TravelConfirmArgumentBundle(
	val cabinClass: CabinClass,
	val adultsCount: Int,
	val childrenCount: Int,
	val infantsCount: Int,
	val searchId: String,
	val route: TravelRoute
) : Serializable
