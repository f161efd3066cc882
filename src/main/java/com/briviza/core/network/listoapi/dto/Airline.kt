/*
 * Gson model of an airline with name, country, picto and logo.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

data class Airline(
    @SerializedName("type") val iata: String,

    @SerializedName("name") val name: String,

    @SerializedName("country") val country: String,

    @SerializedName("picto") val picto: String,

    @SerializedName("logo") val logo: String
)
