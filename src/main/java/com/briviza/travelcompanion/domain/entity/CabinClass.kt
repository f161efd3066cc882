/*
 * Maps each cabin class to a one-letter code stored in value.
 */
package com.briviza.travelcompanion.domain.entity

import java.io.Serializable

enum class CabinClass(val value: String) : Serializable {
    ECONOMY("E"),
    PREMIUM("P"),
    BUSINESS("B"),
    FIRST("F")
}
