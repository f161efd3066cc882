/*
 * Tree of prices: each dated entry holds a starting price and nested entries.
 */
package com.briviza.travelcompanion.domain.entity

import java.io.Serializable
import java.util.Date

data class PriceMapItem(
    val date: Date?,
    var fromPrice: Price,
    var mapPrice: List<PriceMapItem> = emptyList()
) : Serializable
