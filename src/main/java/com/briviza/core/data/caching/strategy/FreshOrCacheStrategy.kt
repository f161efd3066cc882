/*
 * Fetches a fresh value first and falls back to the caches only when the fetch fails; a fetched
 * value is returned even if caching it fails.
 */
package com.briviza.core.data.caching.strategy

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import com.briviza.core.data.caching.CacheResultHolder
import com.briviza.core.data.caching.CacheUtils
import com.briviza.core.data.caching.CachingValueException
import com.briviza.core.data.caching.cache.CacheKeeper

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
            // If the cache update throws, the failure is logged and the fetched value is
            // still returned.
            try {
                CacheUtils.updateCachedValue(memoryCacheKeeper, diskCacheKeeper, key, value)
            } catch (e: Exception) {
                // Cancellation is rethrown so that a cancelled coroutine stops here instead of
                // being logged as a cache failure.
                if (e is CancellationException) throw e
                Log.w(LOG_TAG, "Failed to update cached value for key='$key'.", e)
            }
            return CacheResultHolder(value, CacheResultHolder.ValueSource.FETCHER)
        } catch (e: Exception) {
            // Likewise, cancellation during the fetch propagates instead of falling back to cached
            // data.
            if (e is CancellationException) throw e
            Log.w(LOG_TAG, "Failed to fetch fresh value for key='$key'.", e)
        }

        //read from cache
        try {
            // Only a CachingValueException from this read is wrapped with the key; any other
            // exception propagates unchanged.
            return CacheUtils.readCachedValue(memoryCacheKeeper, diskCacheKeeper, key)
        } catch (e: CachingValueException) {
            throw CachingValueException("No available value for key='$key'.", e)
        }
    }

    companion object {
        private const val LOG_TAG = "FreshOrCacheStrategy"
    }
}
