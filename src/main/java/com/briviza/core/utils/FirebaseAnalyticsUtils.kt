/*
 * Formats dates, booleans and lists into strings for analytics parameters. It reuses one shared
 * converter instance of each kind.
 */
package com.briviza.core.utils

import com.briviza.core.converter.BoolToYesNoConverter
import com.briviza.core.converter.DateToISO8601StringConverter
import com.briviza.core.converter.DateToStringConverter

import java.util.Date

object FirebaseAnalyticsUtils {
    /**
     * Day-only pattern. dateTimeToString uses the ISO 8601 converter instead.
     */
    private const val DATE_FORMAT = "yyyy-MM-dd"
    private const val PARAMS_SEPARATOR = "|"

    private val DATE_TO_STRING_CONVERTER = DateToStringConverter(DATE_FORMAT)
    private val DATE_TIME_TO_STRING_CONVERTER = DateToISO8601StringConverter()
    private val BOOL_TO_YES_NO_CONVERTER = BoolToYesNoConverter()

    fun dateToString(date: Date?): String =
        DATE_TO_STRING_CONVERTER.convert(date)

    fun dateTimeToString(date: Date?): String = DATE_TIME_TO_STRING_CONVERTER.convert(date)

    fun boolToString(value: Boolean): String = BOOL_TO_YES_NO_CONVERTER.convert(value)

    /**
     * Joins with the separator, so listOf("a", "b") becomes "a|b". The overload below applies
     * transform to each element first.
     */
    fun listToString(list: List<String>): String = list.joinToString(separator = PARAMS_SEPARATOR)

    fun <T> listToString(list: List<T>, transform: (T) -> String): String =
        list.joinToString(separator = PARAMS_SEPARATOR) { transform(it) }
}
