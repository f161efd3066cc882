/*
 * Airport code and name with the codes and names of its city, metropolitan area and country.
 */
package com.briviza.travelcompanion.domain.entity

import java.io.Serializable

data class ShortAirportInfo(
    val code: String,
    val name: String,
    val cityName: String,
    val cityCode: String,
    val metropolitanCode: String,
    val countryName: String,
    val countryCode: String
) : Serializable
