package com.briviza.core.data.caching.strategy

import com.briviza.core.data.caching.CacheResultHolder
import com.briviza.core.data.caching.CachingValueException
import com.briviza.core.data.caching.cache.CacheKeeper

/**
 * Implements `Strategy` pattern.
 * Using strategy pattern class can define how to get specific cachedValue.
 */
interface CacheStrategy<Key : Any, Value> {
    /**
     * Keepers are passed in on each call, so one strategy instance can serve any pair of caches.
     * Failing every source ends in CachingValueException.
     */
    @Throws(CachingValueException::class)
    suspend fun getValue(
        key: Key,
        valueFetcher: suspend (Key) -> Value,
        memoryCacheKeeper: CacheKeeper<Key, Value>,
        diskCacheKeeper: CacheKeeper<Key, Value>
    ): CacheResultHolder<Value>
}
