/*
 * Holds one flight's airline, number and departure date, plus optional origin, destination and
 * seat.
 */
package com.briviza.travelcompanion.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All parameters have defaults, which gives a no-arg constructor, so Gson leaves absent JSON
 * fields at these defaults.
 */
data class FlightInfo(
    @SerializedName("airline")
    val airline: String = "",

    @SerializedName("flightNumber")
    val flightNumber: String = "",

    @SerializedName("departureDate")
    val departureDate: String = "",

    @SerializedName("origin")
    val origin: String? = null,

    @SerializedName("destination")
    val destination: String? = null,

    @SerializedName("seat")
    val seat: String? = null

) : Serializable
