/*
 * Resolves a currency tag string to a Currency by passing it to Currency.valueOf, with no trimming
 * or change of case.
 */
package com.briviza.travelcompanion.domain.dtoconverter

import com.briviza.core.Converter
import com.briviza.travelcompanion.domain.entity.Currency

class StringToCurrencyConverter : Converter<String, Currency> {
    override fun convert(currencyTag: String): Currency {
        return Currency.valueOf(currencyTag)
    }
}
