/*
 * Tests which source CacheController.get takes a value from under the two strategies: the fetcher,
 * memory or disk. The fetcher counts its calls and throws while serverUp is false. disk is a
 * keeper held in memory that the tests fill directly with write. JUnit makes a new instance for
 * each test, so the counter, the disk entries and the controller's memory start empty every time.
 */
package com.briviza.core.data.caching

import com.briviza.core.data.caching.cache.MemoryCacheKeeper
import com.briviza.core.data.caching.strategy.CacheOrFreshStrategy
import com.briviza.core.data.caching.strategy.FreshOrCacheStrategy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The order in which the cache strategies that the timeline's loading rests on try memory, disk and the fetcher. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CacheStrategiesTest {
    /**
     * Counts only fetches that succeeded, since the increment comes after the offline check.
     */
    private var fetched = 0
    private var serverUp = true
    private val disk = MemoryCacheKeeper<String, String>()
    private val controller = CacheController<String, String>(
        fetcher = { key -> if (!serverUp) throw IllegalStateException("offline"); fetched++; "fresh $key" },
        diskCacheKeeper = disk
    )

    @Test
    fun cacheOrFreshFetchesOnceThenServesMemoryAndFallsBackToDisk() = runBlocking {
        val strategy = CacheOrFreshStrategy<String, String>(refreshOnAppRestart = false)
        // The first get of "a" must fetch; the second is then served from memory without a fetch.
        assertEquals(CacheResultHolder.ValueSource.FETCHER, controller.get("a", strategy).source)
        val second = controller.get("a", strategy)
        assertEquals(CacheResultHolder.ValueSource.MEMORY to "fresh a", second.source to second.value)
        assertEquals(1, fetched)

        // "b" exists only on disk, and the strategy takes it from there without calling the
        // fetcher.
        disk.write("b", "stored b")
        val fromDisk = controller.get("b", strategy)
        assertEquals(CacheResultHolder.ValueSource.DISK to "stored b", fromDisk.source to fromDisk.value)
        assertEquals(1, fetched)
    }

    @Test
    fun cacheOrFreshRefreshesAfterRestartBeforeUsingDisk() = runBlocking {
        disk.write("a", "stale a")
        // With refreshOnAppRestart, the first get of a key on this controller fetches even though
        // disk holds a value.
        val result = controller.get("a", CacheOrFreshStrategy(refreshOnAppRestart = true))
        assertEquals(CacheResultHolder.ValueSource.FETCHER to "fresh a", result.source to result.value)
    }

    @Test
    fun freshOrCacheFetchesFirstAndFallsBackToCacheOffline() = runBlocking {
        val strategy = FreshOrCacheStrategy<String, String>()
        disk.write("a", "stale a")
        assertEquals("fresh a", controller.get("a", strategy).value)
        serverUp = false
        val offline = controller.get("a", strategy)
        // Once the fetch fails, the value comes from memory ("fresh a") rather than from disk's
        // "stale a".
        assertEquals(CacheResultHolder.ValueSource.MEMORY to "fresh a", offline.source to offline.value)
    }

    @Test(expected = CachingValueException::class)
    fun noSourceGivesCachingValueException(): Unit = runBlocking {
        serverUp = false
        // Memory and disk are empty and the fetch throws, so get throws CachingValueException.
        controller.get("a", FreshOrCacheStrategy())
    }
}
