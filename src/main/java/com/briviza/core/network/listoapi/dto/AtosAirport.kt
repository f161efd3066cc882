/*
 * Gson model of an airport with name, city, country, IATA and ICAO codes, and its latitude and
 * longitude as doubles.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

data class AtosAirport(
    @SerializedName("name")
    val name: String,

    @SerializedName("city")
    val city: String,

    @SerializedName("country")
    val country: String,

    @SerializedName("iata")
    val iata: String,

    @SerializedName("icao")
    val icao: String,

    @SerializedName("latitude")
    val latitude: Double,

    @SerializedName("longitude")
    val longitude: Double
)
