/*
 * Builds a core Airport from an AirportDto by passing nine DTO fields straight through, with no
 * parsing or defaults.
 */
package com.briviza.travelcompanion.domain.dtoconverter

import com.briviza.core.Converter
import com.briviza.core.domain.entity.Airport
import com.briviza.core.network.kwiketapi.dto.AirportDto

class AirportDtoConverter : Converter<AirportDto, Airport> {
    override fun convert(airportDto: AirportDto): Airport {
        // Arguments are positional, so this order must match Airport's constructor.
        return Airport(airportDto.airportName, airportDto.cityName, airportDto.countryName, airportDto.code, airportDto.timezoneOffset, airportDto.latitude, airportDto.longitude, airportDto.texts, airportDto.photos)
    }
}
