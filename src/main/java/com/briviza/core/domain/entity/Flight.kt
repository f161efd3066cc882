/*
 * Serializable flight record whose Gson names match the property names; no field has a default, so
 * every value must be passed.
 */
package com.briviza.core.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class Flight(
    @SerializedName("airline")
    val airline: Airline,
    @SerializedName("flightNumber")
    val flightNumber: String,
    @SerializedName("origin")
    val origin: Airport,
    @SerializedName("destination")
    val destination: Airport,
    @SerializedName("departureDate")
    val departureDate: Date?,
    @SerializedName("arrivalDate")
    val arrivalDate: Date?,
    @SerializedName("flightTime")
    val flightTime: Int
) : Serializable
