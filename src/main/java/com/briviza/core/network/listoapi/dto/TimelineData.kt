/*
 * Groups four String-keyed maps of aircraft, airlines, airports and flights, each read by Gson
 * from the JSON object under its SerializedName key.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

data class TimelineData(
    @SerializedName("aircraft") val aircraft: Map<String, Aircraft>,
    @SerializedName("airlines") val airlines: Map<String, Airline>,
    @SerializedName("airports") val airports: Map<String, AtosAirport>,
    @SerializedName("flights") val flights: Map<String, Flight>,
)
