/*
 * Enumerates the supported currencies, each carrying its ISO 4217 code as code; every code equals
 * its constant name, so name and code are interchangeable.
 */
package com.briviza.travelcompanion.domain.entity

import java.io.Serializable

enum class Currency(val code: String) : Serializable {
    AUD("AUD"),
    BRL("BRL"),
    CAD("CAD"),
    CNY("CNY"),
    CZK("CZK"),
    DKK("DKK"),
    EUR("EUR"),
    HKD("HKD"),
    INR("INR"),
    JPY("JPY"),
    KWD("KWD"),
    MYR("MYR"),
    MUR("MUR"),
    MXN("MXN"),
    TWD("TWD"),
    NZD("NZD"),
    GBP("GBP"),
    QAR("QAR"),
    RUB("RUB"),
    SAR("SAR"),
    SGD("SGD"),
    ZAR("ZAR"),
    KRW("KRW"),
    CHF("CHF"),
    THB("THB"),
    AED("AED"),
    USD("USD")
}
