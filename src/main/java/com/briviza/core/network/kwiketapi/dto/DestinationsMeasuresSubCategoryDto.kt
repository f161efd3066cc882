/*
 * Names the stage of a trip that a measure applies to, from before departure through boarding and
 * flight to arrival and transit.
 */
package com.briviza.core.network.kwiketapi.dto

import com.google.gson.annotations.SerializedName

enum class DestinationsMeasuresSubCategoryDto {
    @SerializedName("BEFORE_ARRIVAL")
    BEFORE_ARRIVAL,

    @SerializedName("BEFORE_DEPARTURE")
    BEFORE_DEPARTURE,

    @SerializedName("ENTRY")
    ENTRY,

    @SerializedName("BOARDING")
    BOARDING,

    @SerializedName("IN_FLIGHT")
    IN_FLIGHT,

    @SerializedName("ON_ARRIVAL")
    ON_ARRIVAL,

    @SerializedName("IN_AIRPORT")
    IN_AIRPORT,

    @SerializedName("TRANSIT")
    TRANSIT,

    /**
     * This DOMESTIC is a separate constant from DOMESTIC in DestinationsMeasuresCategoryDto, and
     * the two never compare equal.
     */
    @SerializedName("DOMESTIC")
    DOMESTIC
}
