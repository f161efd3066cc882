package com.briviza.core.data.caching

/**
 * This exception is thrown when no cached value was found for specified key
 */
class CachingValueException : IllegalStateException {

  /**
   * Extends IllegalStateException, so catching that type also catches this one.
   */
  constructor(message: String) : super(message)

  constructor(message: String, cause: Throwable) : super(message, cause)
}
