/*
 * Gson model of an airline with code, name and ICAO strings, plus optional logo and picto.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

/**
 * Because every property has a default, missing keys become empty strings or null.
 */
data class AirlineDto(
    @SerializedName("code")
    val code: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("icao")
    val icao: String = "",
    @SerializedName("logo")
    val logo: String? = null,
    @SerializedName("picto")
    val picto: String? = null
)
