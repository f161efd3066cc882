/*
 * Turns a CurrencyDto into a Currency using only its name, which is passed to
 * StringToCurrencyConverter.
 */
package com.briviza.travelcompanion.domain.dtoconverter

import com.briviza.core.Converter
import com.briviza.core.network.kwiketapi.dto.CurrencyDto
import com.briviza.travelcompanion.domain.entity.Currency

class CurrencyDtoConverter : Converter<CurrencyDto, Currency> {
    companion object {
        /**
         * Created once and shared by every CurrencyDtoConverter.
         */
        private val STRING_TO_CURRENCY_CONVERTER = StringToCurrencyConverter()
    }

    override fun convert(currencyDto: CurrencyDto): Currency {
        return STRING_TO_CURRENCY_CONVERTER.convert(currencyDto.name)
    }
}
