/*
 * Extra data for a travel measure: details text, source type, title and URL, included origin
 * country names, document links and an update time.
 */
package com.briviza.travelcompanion.domain.entity

import com.briviza.core.network.listoapi.entity.DocumentLink
import java.io.Serializable
import java.util.Date

/**
 * The first four parameters have no defaults but accept null, and lastUpdate defaults to when the
 * instance is built.
 */
data class TravelMeasureDetails(
        val detailsText: String?,
        val sourceType: DestinationsMeasuresSourceType?,
        val sourceTitle: String?,
        val sourceUrl: String?,
        val includedOriginCountryNames: List<String> = listOf(),
        val documentLinks: List<DocumentLink>? = listOf(),
        val lastUpdate: Date = Date()
) : Serializable
