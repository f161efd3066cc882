package com.briviza.travelcompanion.ui.support

import com.briviza.core.Converter
import java.util.Locale

internal class AirlineCodeToPictoUrlConverter : Converter<String, String> {

    /**
     * The code is upper-cased in the root locale before it fills the %s slot.
     */
    override fun convert(airlineCode: String): String = URL_FORMAT.format(airlineCode.toUpperCase(Locale.ROOT))

    companion object {
        private const val URL_FORMAT = "https://static.logos.example/media/cache/w128/files/logos/picto-%s.png"
    }
}
