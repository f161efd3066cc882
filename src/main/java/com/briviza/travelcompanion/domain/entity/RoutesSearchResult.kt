/*
 * Bundles one search's identifier with its found routes and price map.
 */
package com.briviza.travelcompanion.domain.entity

import java.io.Serializable

data class RoutesSearchResult(
    val searchId: String,
    val routes: List<TravelRoute>,
    val priceMap: List<PriceMapItem>
) : Serializable
