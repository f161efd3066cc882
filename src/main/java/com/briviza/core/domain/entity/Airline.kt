/*
 * Serializable airline record: text fields default to empty, while logo and picto default to null.
 */
package com.briviza.core.domain.entity

import java.io.Serializable

data class Airline(
    val code: String = "",
    val name: String = "",
    val icao: String = "",
    val logo: String? = null,
    val picto: String? = null
) : Serializable
