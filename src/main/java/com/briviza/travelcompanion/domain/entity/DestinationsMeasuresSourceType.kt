/*
 * Tells whether a destination measure comes from an airline, an airport or a government, mapped by
 * Gson.
 */
package com.briviza.travelcompanion.domain.entity

import com.google.gson.annotations.SerializedName

enum class DestinationsMeasuresSourceType {
    @SerializedName("AIRLINE")
    AIRLINE,

    @SerializedName("AIRPORT")
    AIRPORT,

    @SerializedName("GOVERNMENT")
    GOVERNMENT
}
