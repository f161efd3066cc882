/*
 * Looks up a display symbol for a currency in a fixed table.
 */
package com.briviza.travelcompanion.ui.support

import com.briviza.core.Converter
import com.briviza.travelcompanion.domain.entity.Currency
import com.briviza.travelcompanion.domain.entity.Currency.*

internal class CurrencyToSymbolConverter : Converter<Currency, String> {

    // A currency missing from the table yields an empty string rather than an error.
    override fun convert(currency: Currency): String = CURRENCY_SYMBOL_MAPPING[currency] ?: ""

    private companion object {
        /**
         * Symbols are not unique: AUD, MXN, TWD, NZD, SGD and USD all map to "$", and CNY and JPY
         * share one value.
         */
        val CURRENCY_SYMBOL_MAPPING = mapOf(
            AUD to "$", BRL to "R$", CAD to "CA$", CNY to "\u00A5", CZK to "CZK", DKK to "DKK",
            EUR to "\u20AC", HKD to "HK$", INR to "\u20B9", JPY to "\u00A5", KWD to "\u062F.\u0643.\u200F", MYR to "RM",
            MUR to "\u20A8", MXN to "$", TWD to "$", NZD to "$", GBP to "\u00A3", QAR to "\u0631.\u0642.\u200F", RUB to "\u20BD",
            SAR to "\u0631.\u0633.\u200F", SGD to "$", ZAR to "R", KRW to "\u20A9", CHF to "CHF", THB to "\u0E3F",
            AED to "\u062F.\u0625.\u200F", USD to "$"
        )
    }
}
