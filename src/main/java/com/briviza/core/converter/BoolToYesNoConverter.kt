package com.briviza.core.converter

import com.briviza.core.Converter

/**
 * This Converter is used for converting Java's Boolean type to String ("yes"/"no").
 */
class BoolToYesNoConverter : Converter<Any, Any> {
  override fun convert(source: Any): Any {
    // Any non-Boolean source throws ClassCastException; this cast is the only type check.
    return convert(source as Boolean)
  }

  fun convert(source: Boolean): String {
    return if (source) {
      "yes"
    } else {
      "no"
    }
  }
}
