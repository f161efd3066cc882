package com.briviza.travelcompanion.ui.addtravel.searchresults

import com.briviza.travelcompanion.domain.entity.CabinClass

import java.io.Serializable

/**
 * This is a bundle of the navigation arguments expected by the detailed Travel search results fragment.
 */
data class SearchResultsArgumentBundle(
        val isOneWay: Boolean,
        val cabinClass: CabinClass,
        val adultsCount: Int,
        val childrenCount: Int,
        val infantsCount: Int,
        val searchId: String
) : Serializable
