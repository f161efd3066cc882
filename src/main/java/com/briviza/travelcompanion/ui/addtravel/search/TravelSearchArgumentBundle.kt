/*
 * An immutable, Serializable pair of origin and destination airports plus the chosen destination,
 * passed as one navigation argument.
 */
package com.briviza.travelcompanion.ui.addtravel.search

import com.briviza.travelcompanion.domain.entity.ShortAirportInfo
import com.briviza.travelcompanion.domain.entity.TravelDestination
import java.io.Serializable

data class TravelSearchArgumentBundle(
    val originAirportInfo: ShortAirportInfo,
    val destinationAirportInfo: ShortAirportInfo,
    val destination: TravelDestination,
) : Serializable
