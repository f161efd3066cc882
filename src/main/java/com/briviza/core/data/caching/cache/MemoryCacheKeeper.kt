/*
 * Holds values in a per-instance HashMap; a read miss throws instead of returning null.
 */
package com.briviza.core.data.caching.cache

class MemoryCacheKeeper<in Key, Value> : CacheKeeper<Key, Value> {
    private val hashMap = HashMap<Key, Value>()

    override suspend fun write(key: Key, value: Value) {
        hashMap[key] = value
    }

    /**
     * A key stored with a null value also throws, because the elvis operator treats null as
     * absent.
     */
    @Throws(IllegalArgumentException::class)
    override suspend fun read(key: Key): Value = hashMap[key] ?: throw IllegalArgumentException("Memory cached value for key='$key' not found.")

    override suspend fun delete(key: Key) {
        hashMap.remove(key)
    }
}
