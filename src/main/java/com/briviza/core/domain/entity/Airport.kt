/*
 * Serializable airport record where every field has a default, so it can be built without
 * arguments; coordinates are nullable and lists start empty.
 */
package com.briviza.core.domain.entity

import java.io.Serializable

data class Airport(
    val airportName: String = "",
    val cityName: String = "",
    val countryName: String = "",
    val code: String = "",
    val timezoneOffset: Number = 0,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val texts: List<String> = emptyList(),
    val photos: List<String> = emptyList()
) : Serializable
