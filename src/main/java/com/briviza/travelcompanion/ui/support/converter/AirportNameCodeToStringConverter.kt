package com.briviza.travelcompanion.ui.support.converter

import com.briviza.core.Converter
import com.briviza.core.domain.entity.Airport

/**
 * Class used to convert an [Airport] item to a String.
 */
class AirportNameCodeToStringConverter : Converter<Airport, String> {
    override fun convert(airport: Airport): String {
        // Produces "<city>, <code>", so a city Paris with code CDG shows as "Paris, CDG".
        return "${airport.cityName}, ${airport.code}"
    }
}
