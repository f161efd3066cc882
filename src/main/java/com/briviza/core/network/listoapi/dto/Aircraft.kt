/*
 * Gson model of an aircraft with a non-null IATA code, type and logo.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

data class Aircraft(
    @SerializedName("iata")
    val iata: String,

    @SerializedName("type")
    val type: String,

    @SerializedName("logo")
    val logo: String
)
