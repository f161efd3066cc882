/*
 * Links origin and destination airport summaries with the destination's details and an optional
 * measures overview.
 */
package com.briviza.travelcompanion.domain.entity

import com.briviza.core.network.listoapi.entity.MeasuresOverview
import java.io.Serializable

/**
 * No field has a default, and only measuresOverview may be null.
 */
data class TravelDirection(val originAirportInfo: ShortAirportInfo,
                           val destinationAirportInfo: ShortAirportInfo,
                           val destination: TravelDestination,
                           val measuresOverview: MeasuresOverview?) : Serializable
