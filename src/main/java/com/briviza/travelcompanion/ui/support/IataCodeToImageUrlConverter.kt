/*
 * Builds a destination image URL by upper-casing an IATA code and inserting it into a fixed URL
 * template.
 */
package com.briviza.travelcompanion.ui.support

import com.briviza.core.Converter
import java.util.Locale

class IataCodeToImageUrlConverter : Converter<String, String> {
    /**
     * Locale.ROOT keeps the upper-casing the same whatever the device locale is.
     */
    override fun convert(iata: String) =
            String.format(URL_FORMAT, iata.toUpperCase(Locale.ROOT))

    companion object {
        private const val URL_FORMAT =
                "https://www.travel-companion.example/content/dam/channel-specific/websites/travel/content/destinations/images/%s.jpg"
    }
}
