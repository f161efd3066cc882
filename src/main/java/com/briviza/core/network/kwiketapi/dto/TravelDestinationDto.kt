package com.briviza.core.network.kwiketapi.dto

import com.briviza.core.network.listoapi.entity.DocumentLink
import com.briviza.core.network.listoapi.entity.MeasuresOverview
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A destination airport for a travel route journey. This object includes destination country, entry status,
 * travelling measures and other properties of the destination.
 */
data class TravelDestinationDto(
    /**
     * IATA airport code
     */
    @SerializedName("iata")
    val airportCode: String = "",
    /**
     * Name of the airport
     */
    @SerializedName("name")
    val airportName: String = "",
    /**
     * Name of the city that serves the airport
     */
    @SerializedName("city")
    val cityName: String = "",
    /**
     * IATA city code
     */
    @SerializedName("cityCode")
    val cityCode: String = "",
    /**
     * Metropolitan code
     */
    @SerializedName("metropolitanCode")
    val metropolitanCode: String = "",
    /**
     * Name of the country where the city is located
     */
    @SerializedName("country")
    val countryName: String = "",
    /**
     * ISO 3166-1 alpha-3 country code
     */
    @SerializedName("countryIsoAlpha3")
    val countryCode: String = "",
    /**
     * Aggregated entry status for the destination of the travel itinerary
     */
    @SerializedName("entryStatus")
    val entryStatus: EntryStatusDto = EntryStatusDto.UNKNOWN,
    /**
     * Representative label of the airport
     */
    @SerializedName("label")
    val label: String = "",
    /**
     * Destination measures. This object corresponds to the destination of the travel itinerary.
     */
    @SerializedName("measures")
    val measures: DestinationsMeasuresDto = DestinationsMeasuresDto(),
    /**
     * Summary of measures
     */
    @SerializedName("measuresOverview")
    val measuresOverview: MeasuresOverview? = null
) {

    /**
     * List of measures for a destination grouped by traveling stage.
     */
    data class DestinationsMeasuresDto(
        /**
         * Destination label
         */
        @SerializedName("label")
        val label: String = "",
        /**
         * List of measures applied before departure
         */
        @SerializedName("beforeDeparture")
        val beforeDepartureMeasures: List<MeasureDto>? = null,
        /**
         * List of measures applied on arrival
         */
        @SerializedName("onArrival")
        val onArrivalMeasures: List<MeasureDto>? = null,
        /**
         * List of measures applied on transit
         */
        @SerializedName("onTransit")
        val onTransitMeasures: List<MeasureDto>? = null,
        /**
         * List of measures applied on return
         */
        @SerializedName("onReturn")
        val onReturnMeasures: List<MeasureDto>? = null
    )

    /**
     * A single entry measure, listed under one travelling stage of DestinationsMeasuresDto. Every
     * constructor parameter has a default, so on the JVM Kotlin also generates a no-argument
     * constructor; Gson can build the object through it, and any field missing from the JSON keeps
     * its default here: empty strings, empty lists, null category, sub category and source type,
     * and lastUpdate set to the time the object was created rather than a server date. A field
     * sent as an explicit JSON null is still written as null, so the non-null String, documents
     * and lastUpdate properties can hold null at runtime despite their Kotlin types. For
     * includedOriginCountryNames, a missing field gives an empty list and a JSON null gives null,
     * so callers must handle both.
     */
    data class MeasureDto(
        /**
         * Title of the measure
         */
        @SerializedName("title")
        val title: String = "",
        /**
         * Description of the measure
         */
        @SerializedName("description")
        val description: String = "",
        /**
         * Notes and details for the measure
         */
        @SerializedName("details")
        val details: String = "",
        /**
         * The kind for the measure
         */
        @SerializedName("category")
        val category: DestinationsMeasuresCategoryDto? = null,
        /**
         * Sub category for the measure
         */
        @SerializedName("subCategory")
        val subCategory: DestinationsMeasuresSubCategoryDto? = null,
        /**
         * Source type for the measure
         */
        @SerializedName("sourceType")
        val sourceType: DestinationsMeasuresSourceTypeDto? = null,
        /**
         * The source name for the measure
         */
        @SerializedName("sourceTitle")
        val sourceTitle: String = "",
        /**
         * The source URI for the measure
         */
        @SerializedName("sourceUrl")
        val sourceUrl: String = "",
        /**
         * Names of the origin countries included by the measure
         */
        @SerializedName("includedOriginCountryNames")
        val includedOriginCountryNames: List<String>? = emptyList(),
        /**
         * List of documents for the measure
         */
        @SerializedName("documents")
        val documents: List<DocumentLink> = emptyList(),
        /**
         * Last update date for the measure
         */
        @SerializedName("updatedAt")
        val lastUpdate: Date = Date()
    )
}
