/*
 * Resolves a key in the order memory, optional early fetch, disk, final fetch, and returns the
 * first success tagged with its source; failures before the final fetch are only logged.
 */
package com.briviza.core.data.caching.strategy

import android.util.Log
import com.briviza.core.data.caching.CacheResultHolder
import com.briviza.core.data.caching.CacheUtils
import com.briviza.core.data.caching.CachingValueException
import com.briviza.core.data.caching.cache.CacheKeeper

/**
 * Prefers cached values: reads the memory cache first, then the disk cache, and fetches a fresh value only
 * when neither has one.
 * With refreshOnAppRestart, a memory cache miss triggers a fresh fetch before the disk cache is tried.
 */
class CacheOrFreshStrategy<Key : Any, Value>(private val refreshOnAppRestart: Boolean) : CacheStrategy<Key, Value> {
    @Throws(CachingValueException::class)
    override suspend fun getValue(
        key: Key,
        valueFetcher: suspend (Key) -> Value,
        memoryCacheKeeper: CacheKeeper<Key, Value>,
        diskCacheKeeper: CacheKeeper<Key, Value>
    ): CacheResultHolder<Value> {
        //read from memory cache
        try {
            return CacheResultHolder(memoryCacheKeeper.read(key), CacheResultHolder.ValueSource.MEMORY)
        } catch (e: Exception) {
            Log.w(LOG_TAG, "Error caught while reading value for key='$key' from memory CacheKeeper.", e)
            if (refreshOnAppRestart) {
                try {
                    // If this early fetch fails, control drops through to the disk read, so a
                    // stale disk value can still be served.
                    return getFreshAndSaveToCache(key, valueFetcher, memoryCacheKeeper, diskCacheKeeper)
                } catch (e: Exception) {
                    Log.w(LOG_TAG, "Error caught while refreshing cached value for key='$key' after app restarted.", e)
                }
            }
        }

        //read from disk cache
        try {
            // A disk hit is not copied into the memory cache, so the next call reads from disk
            // again.
            return CacheResultHolder(diskCacheKeeper.read(key), CacheResultHolder.ValueSource.DISK)
        } catch (e: Exception) {
            Log.w(LOG_TAG, "Error caught while reading value for key='$key' from disk CacheKeeper.", e)
        }

        //get fresh value
        try {
            // With refreshOnAppRestart true, a memory miss, a failed early fetch and a disk miss
            // all lead here, so the fetcher is called a second time.
            return getFreshAndSaveToCache(key, valueFetcher, memoryCacheKeeper, diskCacheKeeper)
        } catch (e: Exception) {
            Log.w(LOG_TAG, "Failed to fetch fresh value for key='$key'.", e)
            // Only the final fetch failure is attached as the cause; earlier read and fetch errors
            // appear only in the log.
            throw CachingValueException("No available value for key='$key'.", e)
        }
    }

    @Throws(Exception::class)
    private suspend fun getFreshAndSaveToCache(
        key: Key,
        valueFetcher: suspend (Key) -> Value,
        memoryCacheKeeper: CacheKeeper<Key, Value>,
        diskCacheKeeper: CacheKeeper<Key, Value>
    ): CacheResultHolder<Value> {
        val value = valueFetcher(key)
        // If saving to either cache throws, the fetched value is lost and the error propagates, so
        // getValue treats it like a failed fetch.
        CacheUtils.updateCachedValue(memoryCacheKeeper, diskCacheKeeper, key, value)
        return CacheResultHolder(value, CacheResultHolder.ValueSource.FETCHER)
    }

    companion object {
        private const val LOG_TAG = "CacheOrFreshStrategy"
    }
}
