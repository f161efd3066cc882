/*
 * Formats a Date as year-to-second text for an API parameter; a null Date returns null.
 */
package com.briviza.core.network.listoapi.conterter

import com.briviza.core.Converter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateToTimelineApiParamConverter : Converter<Date, String?> {
    /**
     * Locale.US keeps the digits ASCII. The pattern writes no zone offset and no milliseconds, so
     * the device's default time zone is applied without being shown.
     */
    private val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.US)

    override fun convert(from: Date?): String? {
        return from?.let { dateFormat.format(it) }
    }

    companion object {
        private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    }
}
