/*
 * Formats a date with the date picker's pattern by delegating to one DateToStringConverter.
 */
package com.briviza.travelcompanion.ui.addflight

import com.briviza.core.Converter
import com.briviza.core.converter.DateToStringConverter
import java.util.Date

class FlightDateToStringConverter : Converter<Date, String> {

    companion object {
        private const val DATE_PICKER_PATTERN = "MMM dd, yyyy"
        /**
         * This single instance lives in the companion and is shared by every
         * FlightDateToStringConverter.
         */
        private val DATE_TO_STRING_CONVERTER = DateToStringConverter(DATE_PICKER_PATTERN)
    }

    override fun convert(date: Date): String {
        return DATE_TO_STRING_CONVERTER.convert(date)
    }
}
