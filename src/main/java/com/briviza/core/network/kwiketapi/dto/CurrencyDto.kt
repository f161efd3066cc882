/*
 * Lists the currencies a price can carry, and Gson turns each JSON string into the constant whose
 * SerializedName matches it. The code property holds the same text for callers that need the
 * string back.
 */
package com.briviza.core.network.kwiketapi.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets a currency travel inside PriceDto through Java serialization, where enum
 * constants are written by name. When Gson meets a JSON string that matches no constant, it yields
 * null rather than throwing.
 */
enum class CurrencyDto(val code: String) : Serializable {
    @SerializedName("AUD")
    AUD("AUD"),

    @SerializedName("BRL")
    BRL("BRL"),

    @SerializedName("CAD")
    CAD("CAD"),

    @SerializedName("CNY")
    CNY("CNY"),

    @SerializedName("CZK")
    CZK("CZK"),

    @SerializedName("DKK")
    DKK("DKK"),

    @SerializedName("EUR")
    EUR("EUR"),


    @SerializedName("HKD")
    HKD("HKD"),

    @SerializedName("INR")
    INR("INR"),


    @SerializedName("JPY")
    JPY("JPY"),


    @SerializedName("KWD")
    KWD("KWD"),


    @SerializedName("MYR")
    MYR("MYR"),


    @SerializedName("MUR")
    MUR("MUR"),


    @SerializedName("MXN")
    MXN("MXN"),


    @SerializedName("TWD")
    TWD("TWD"),


    @SerializedName("NZD")
    NZD("NZD"),


    @SerializedName("GBP")
    GBP("GBP"),


    @SerializedName("QAR")
    QAR("QAR"),


    @SerializedName("RUB")
    RUB("RUB"),


    @SerializedName("SAR")
    SAR("SAR"),


    @SerializedName("SGD")
    SGD("SGD"),


    @SerializedName("ZAR")
    ZAR("ZAR"),


    @SerializedName("KRW")
    KRW("KRW"),


    @SerializedName("CHF")
    CHF("CHF"),


    @SerializedName("THB")
    THB("THB"),


    @SerializedName("AED")
    AED("AED"),


    @SerializedName("USD")
    USD("USD"),
}
