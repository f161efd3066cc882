/*
 * Holds the origin and destination airport code and name of one leg.
 */
package com.briviza.travelcompanion.ui.summary

data class LegInfo(
    val originAirportCode: String,
    val originAirportName: String,
    val destinationAirportCode: String,
    val destinationAirportName: String
)
