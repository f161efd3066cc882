package com.briviza.core.data.caching

import com.briviza.core.data.caching.cache.CacheKeeper
import com.briviza.core.data.caching.cache.MemoryCacheKeeper
import com.briviza.core.data.caching.strategy.CacheStrategy

/**
 * This [CacheController] is a helper class for management of caching of different data.
 * It works with implementations of [CacheKeeper] to operate them respecting used caching [CacheStrategy]
 *
 * @param fetcher is function used to get actual data for its caching, if it is needed
 * @param diskCacheKeeper is implementation of [CacheKeeper] for caching to disk
 */
class CacheController<Key : Any, Value>(private val fetcher: suspend (Key) -> Value,
                                        private val memoryCacheKeeper: MemoryCacheKeeper<Key, Value> = MemoryCacheKeeper(),
                                        private val diskCacheKeeper: CacheKeeper<Key, Value>) {

  /**
   * This method is used for getting result by specified [Key] parameter using [CacheStrategy]
   */
  suspend fun get(key: Key, strategy: CacheStrategy<Key, Value>): CacheResultHolder<Value> {
    // Lookup order, fetching and cache writes are all decided by the strategy. The memory keeper
    // defaults to a fresh instance per controller, so controllers share memory cache only when one
    // is passed in.
    return strategy.getValue(key, fetcher, memoryCacheKeeper, diskCacheKeeper)
  }
}
