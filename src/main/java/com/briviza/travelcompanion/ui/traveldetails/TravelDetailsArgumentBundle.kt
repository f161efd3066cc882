package com.briviza.travelcompanion.ui.traveldetails

import com.briviza.core.network.listoapi.entity.MeasuresOverview
import com.briviza.travelcompanion.domain.entity.ShortAirportInfo
import com.briviza.travelcompanion.domain.entity.TravelDestination
import java.io.Serializable

/**
 * Data classes that will grab all the required information in order to display a specific travel
 * details in [TravelDetailsActivity]
 */
data class TravelDetailsArgumentBundle(
        val originAirportInfo: ShortAirportInfo,
        val destinationAirportInfo: ShortAirportInfo,
        val destination: TravelDestination,
        val measuresOverview: MeasuresOverview?,
) : Serializable
