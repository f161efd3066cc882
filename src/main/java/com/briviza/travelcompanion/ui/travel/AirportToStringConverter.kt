package com.briviza.travelcompanion.ui.travel

import com.briviza.core.Converter
import com.briviza.core.domain.entity.Airport

/**
 * Class used to convert an [Airport] item to String.
 */
class AirportToStringConverter : Converter<Airport?, String> {
    override fun convert(airport: Airport?): String {
       // A null airport gives an empty string rather than the text "null".
       return airport?.cityName ?: ""
    }
}
