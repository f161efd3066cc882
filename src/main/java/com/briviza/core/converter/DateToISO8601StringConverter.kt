package com.briviza.core.converter

import com.briviza.core.Converter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * This Converter is used for converting Date's to string, but with ISO8601 format.
 * It is using specific timezone for it - "CET"
 */
class DateToISO8601StringConverter : Converter<Date, String> {
  /**
   * SimpleDateFormat keeps mutable state, so one converter instance must not be shared across
   * threads.
   */
  private val dateFormat: SimpleDateFormat

  /**
   * A null date yields an empty string instead of throwing.
   */
  override fun convert(source: Date?): String {
    return if (source != null) {
      dateFormat.format(source) ?: ""
    } else {
      ""
    }
  }

  companion object {
    private const val FORMAT_ISO8601_LONG = "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
    private const val TIME_ZONE_ID_CET = "CET"
  }

  init {
    dateFormat = SimpleDateFormat(
      FORMAT_ISO8601_LONG,
      Locale.US
    ).apply {
      // Output always uses CET, not the device time zone.
      timeZone = TimeZone.getTimeZone(TIME_ZONE_ID_CET)
    }
  }
}
