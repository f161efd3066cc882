/*
 * Keeps a memory and a disk cache keeper in step: updates write the same value to both, and reads
 * try memory first, then disk, before failing.
 */
package com.briviza.core.data.caching

import android.util.Log
import com.briviza.core.data.caching.cache.CacheKeeper

object CacheUtils {

  private const val LOG_TAG = "CacheUtils"

  suspend fun <Key : Any, Value> updateCachedValue(
    memoryCacheKeeper: CacheKeeper<Key, Value>,
    diskCacheKeeper: CacheKeeper<Key, Value>,
    key: Key,
    value: Value
  ) {
    memoryCacheKeeper.run {
      delete(key)
      write(key, value)
    }

    diskCacheKeeper.run {
      delete(key)
      write(key, value)
    }
  }

  @Throws(CachingValueException::class)
  suspend fun <Key : Any, Value> readCachedValue(
    memoryCacheKeeper: CacheKeeper<Key, Value>,
    diskCacheKeeper: CacheKeeper<Key, Value>,
    key: Key
  ): CacheResultHolder<Value> {
    // Any exception from a keeper's read counts as a miss; it is logged and the next source is
    // tried.
    try {
      return CacheResultHolder(
        memoryCacheKeeper.read(key),
        CacheResultHolder.ValueSource.MEMORY
      )
    } catch (ex: Exception) {
      Log.w(LOG_TAG, "Error caught while reading value for key='$key' from memory CacheKeeper.", ex)
    }

    try {
      return CacheResultHolder(
        diskCacheKeeper.read(key),
        CacheResultHolder.ValueSource.DISK
      )
    } catch (ex: Exception) {
      Log.w(LOG_TAG, "Error caught while reading value for key='$key' from disk CacheKeeper.", ex)
    }

    // Reached only when both keeper reads threw, so a value returned by either keeper, even null,
    // is still a hit.
    throw CachingValueException("No Memory and Disk cached value found for key='$key'")
  }
}
