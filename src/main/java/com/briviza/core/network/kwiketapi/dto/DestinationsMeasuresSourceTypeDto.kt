/*
 * Says which of three issuers, airline, airport or government, a measure comes from, decoded by
 * Gson from uppercase JSON strings.
 */
package com.briviza.core.network.kwiketapi.dto

import com.google.gson.annotations.SerializedName

enum class DestinationsMeasuresSourceTypeDto {
    @SerializedName("AIRLINE")
    AIRLINE,

    @SerializedName("AIRPORT")
    AIRPORT,

    @SerializedName("GOVERNMENT")
    GOVERNMENT
}
