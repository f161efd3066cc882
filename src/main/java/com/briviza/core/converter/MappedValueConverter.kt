package com.briviza.core.converter

import com.briviza.core.Converter

/**
 * This converter is used for mapping values to other values.
 *
 * @param mapping - specifies which value should be converted to which one
 */
class MappedValueConverter<I, O>(private val mapping: Map<I, O>) : Converter<I, O> {

  /**
   * Missing keys and keys mapped to null both throw, so a null is never returned.
   */
  override fun convert(source: I): O {
    return mapping[source]
            ?: throw IllegalArgumentException("Map value for key '$source' not found! Check mapping!")
  }
}
