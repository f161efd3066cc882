package com.briviza.core.data.caching

/**
 * This CachedResultHolder is helper class for holding nullable cached value of type: [T]
 * and also source describing where the value is actually from.
 *
 * @param value is used for caching
 * @param source is value used to differentiate source of cached value - see [ValueSource]
 *
 * @see [ValueSource]
 */
class CacheResultHolder<T>(
  val value: T,
  val source: ValueSource
) {

  /**
   * This [ValueSource] is describing source of cached value
   *
   * @value [FETCHER] - cached value was directly fetched via fetcher
   * @value [MEMORY] - cached value was fetched from memory cache
   * @value [DISK] - cached value was fetched from disk cache
   */
  enum class ValueSource {
    FETCHER,
    /**
     * A source does not imply a non-null value: a null returned by a cache read is still reported
     * as MEMORY or DISK.
     */
    MEMORY,
    DISK
  }
}
