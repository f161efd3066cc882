/*
 * Copies the code, name, icao, logo and picto fields of an AirlineDto unchanged, in that order,
 * into a core Airline entity.
 */
package com.briviza.travelcompanion.domain.dtoconverter

import com.briviza.core.Converter
import com.briviza.core.domain.entity.Airline
import com.briviza.core.network.listoapi.dto.AirlineDto

class AirlineDtoConverter : Converter<AirlineDto, Airline> {
    override fun convert(airlineDto: AirlineDto): Airline {
        return Airline(airlineDto.code, airlineDto.name, airlineDto.icao, airlineDto.logo, airlineDto.picto)
    }
}
