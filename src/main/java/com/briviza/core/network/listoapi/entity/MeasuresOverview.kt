/*
 * Holds the PCR test and quarantine requirements around departure, arrival and return, read from
 * JSON by Gson and Serializable for Java serialization.
 */
package com.briviza.core.network.listoapi.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MeasuresOverview(
    @SerializedName("pcrTestBeforeDeparture")
    val pcrTestBeforeDeparture: Boolean = false,
    @SerializedName("pcrTestOnArrival")
    val pcrTestOnArrival: Boolean = false,
    @SerializedName("pcrTestBeforeReturn")
    val pcrTestBeforeReturn: Boolean = false,
    @SerializedName("pcrTestOnReturn")
    val pcrTestOnReturn: Boolean = false,
    @SerializedName("quarantineDaysOnArrival")
    val quarantineDaysOnArrival: Int = 0,
    @SerializedName("quarantineDaysOnReturn")
    val quarantineDaysOnReturn: Int = 0
): Serializable
