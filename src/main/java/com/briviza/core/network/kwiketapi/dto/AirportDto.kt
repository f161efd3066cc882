/*
 * Holds one airport record as Gson reads it from JSON, binding each property to the key named in
 * its SerializedName annotation.
 */
package com.briviza.core.network.kwiketapi.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and absent keys keep
 * empty strings, zero or null; the JSON key gmt fills timezoneOffset.
 */
data class AirportDto(
    @SerializedName("airportName")
    val airportName: String = "",
    @SerializedName("cityName")
    val cityName: String = "",
    @SerializedName("countryName")
    val countryName: String = "",
    @SerializedName("code")
    val code: String = "",
    @SerializedName("gmt")
    val timezoneOffset: Number = 0,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null,
    @SerializedName("texts")
    val texts: List<String> = emptyList(),
    @SerializedName("photos")
    val photos: List<String> = emptyList()
)
