package com.briviza.core.converter

import com.briviza.core.Converter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * This Converter is used for converting Date's to string.
 * Default format is set via [DEFAULT_FORMAT]
 *
 * @param format of date - default value is [DEFAULT_FORMAT]
 */
class DateToStringConverter(format: String = DEFAULT_FORMAT) : Converter<Date, String> {
  /**
   * Default locale shapes the output, and SimpleDateFormat is not thread-safe, so avoid sharing
   * instances across threads.
   */
  private val dateFormat: SimpleDateFormat = SimpleDateFormat(format, Locale.getDefault())

  /**
   * Null dates become an empty string.
   */
  override fun convert(source: Date?): String {
    return if (source != null) {
      dateFormat.format(source) ?: ""
    } else {
      ""
    }
  }

  companion object {
    private const val DEFAULT_FORMAT = "yyyy-MM-dd"
  }
}
