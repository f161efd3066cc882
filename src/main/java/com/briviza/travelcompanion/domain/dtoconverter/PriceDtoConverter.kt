/*
 * Builds a Price from a PriceDto by resolving the currency by name through CurrencyDtoConverter
 * and copying the amount as it is.
 */
package com.briviza.travelcompanion.domain.dtoconverter

import com.briviza.core.Converter
import com.briviza.core.network.kwiketapi.dto.PriceDto
import com.briviza.travelcompanion.domain.entity.Price

class PriceDtoConverter : Converter<PriceDto, Price> {
    companion object {
        private val CURRENCY_DTO_CONVERTER = CurrencyDtoConverter()
    }

    override fun convert(priceDto: PriceDto): Price {
        return Price(CURRENCY_DTO_CONVERTER.convert(priceDto.currency), priceDto.amount)
    }
}
