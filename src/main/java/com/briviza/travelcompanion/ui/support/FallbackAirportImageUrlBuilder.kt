/*
 * Builds a default destination image URL from a numbered image set.
 */
package com.briviza.travelcompanion.ui.support

import com.briviza.core.Builder

class FallbackAirportImageUrlBuilder : Builder<String> {

    override fun build(): String {
        // RANGE is inclusive, so the random index is 0 to 11.
        return URL_FORMAT.format(RANGE.random())
    }

    fun build(idToConvertIntoIndex: String): String {
        return try {
            // Derives a stable image index from the hexadecimal suffix of the id
            URL_FORMAT.format(idToConvertIntoIndex.substringAfterLast("-").toLong(16) % 10)
        } catch (e: NumberFormatException) {
            // An empty, non-hex or too-long suffix throws, and falls back to a random index.
            build()
        }
    }

    private companion object {
        const val URL_FORMAT = "https://www.media.example/content/dam/channel-specific/websites/app/assets/backgrounds/images/destination_default_%d.jpg"
        val RANGE = 0..11
    }
}
