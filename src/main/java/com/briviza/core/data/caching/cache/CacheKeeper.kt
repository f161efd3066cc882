/*
 * Declares a suspending keyed store whose read may throw rather than return a value.
 */
package com.briviza.core.data.caching.cache

interface CacheKeeper<in Key, Value> {
    @Throws(Exception::class)
    suspend fun read(key: Key): Value

    suspend fun write(key: Key, value: Value)

    suspend fun delete(key: Key)
}
