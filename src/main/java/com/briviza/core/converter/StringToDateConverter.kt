package com.briviza.core.converter

import com.briviza.core.Converter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * This Converter is used for converting string to Date.
 * Default format is set via [DEFAULT_FORMAT]
 *
 * @param format of date - default value is [DEFAULT_FORMAT]
 */
class StringToDateConverter(format: String = DEFAULT_FORMAT) : Converter<String, Date> {

  private val dateFormat: SimpleDateFormat = SimpleDateFormat(format, Locale.getDefault())

  /**
   * Throws ParseException on unparsable text; parsing is lenient by default, so 2021-13-01 becomes
   * 2022-01-01.
   */
  override fun convert(source: String): Date? = dateFormat.parse(source)

  companion object {
    private const val DEFAULT_FORMAT = "yyyy-MM-dd"
  }
}
