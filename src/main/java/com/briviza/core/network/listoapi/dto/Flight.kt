/*
 * Flight has no SerializedName keys, so Gson matches JSON by property name.
 */
package com.briviza.core.network.listoapi.dto

import java.util.Date

data class Flight(
    val number: String,
    val date: Date,
    val origin: String,
    val destination: String,
    val aircraft: String,
    val airline: String,
)
