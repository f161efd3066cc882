/*
 * Pairs a currency with a Float amount, defaulting to zero euros.
 */
package com.briviza.travelcompanion.domain.entity

import java.io.Serializable

data class Price(
    val currency: Currency = Currency.EUR,
    val amount: Float = 0f
) : Serializable
