/*
 * Pairs an amount with its currency; if Gson finds neither key, the price stays at zero EUR.
 */
package com.briviza.core.network.kwiketapi.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Both fields are Serializable, so the whole price can be written as one Java object.
 */
data class PriceDto(
    @SerializedName("currency")
    val currency: CurrencyDto = CurrencyDto.EUR,
    @SerializedName("amount")
    val amount: Float = 0f
) : Serializable
