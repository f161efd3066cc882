/*
 * Places a destination measure at a journey stage such as before departure, boarding, in flight,
 * on arrival or transit; Gson maps each from the identical JSON string.
 */
package com.briviza.travelcompanion.domain.entity

import com.google.gson.annotations.SerializedName

enum class DestinationsMeasuresSubCategory {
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

    @SerializedName("DOMESTIC")
    DOMESTIC
}
