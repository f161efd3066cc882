package com.briviza.core.data.caching.strategy

import android.util.Log
import com.briviza.core.data.caching.CacheResultHolder
import com.briviza.core.data.caching.CacheUtils
import com.briviza.core.data.caching.CachingValueException
import com.briviza.core.data.caching.cache.CacheKeeper

/**
 * Prefers fresh values: the fetcher always runs first, and the caches are read only when it fails.
 */
class FreshOrCacheStrategy<Key : Any, Value> : CacheStrategy<Key, Value> {
    @Throws(CachingValueException::class)
    override suspend fun getValue(
        key: Key,
        valueFetcher: suspend (Key) -> Value,
        memoryCacheKeeper: CacheKeeper<Key, Value>,
        diskCacheKeeper: CacheKeeper<Key, Value>
    ): CacheResultHolder<Value> {
        //fetch fresh value
        try {
            val value = valueFetcher(key)
            // This is inside the try, so if the cache update throws, the fetched value is
            // discarded and the cached value is returned instead.
            CacheUtils.updateCachedValue(memoryCacheKeeper, diskCacheKeeper, key, value)
            return CacheResultHolder(value, CacheResultHolder.ValueSource.FETCHER)
        } catch (e: Exception) {
            Log.w(LOG_TAG, "Failed to fetch fresh value for key='$key'.", e)
        }

        //read from cache
        try {
            return CacheUtils.readCachedValue(memoryCacheKeeper, diskCacheKeeper, key)
        } catch (e: CachingValueException) {
            throw CachingValueException("No available value for key='$key'.", e)
        }
    }

    companion object {
        private const val LOG_TAG = "FreshOrCacheStrategy"
    }
}
