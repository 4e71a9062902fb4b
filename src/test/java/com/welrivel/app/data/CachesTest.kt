/*
 * Tests the time-limited LRU cache and the two lookup caches built on it. A fake API counts every
 * call, so each test shows which lookups reached it, which were served from cache and which were
 * refused first.
 */
package com.welrivel.app.data

import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test

class CachesTest {
    private class FakeApi : LoadApi {
        val calls = mutableListOf<String>()
        var route: () -> RouteResult? = { RouteResult(ok = true, miles = 240.0) }
        var rates: () -> RatesResult? = { RatesResult(ok = true, n = 3) }
        override suspend fun fetchPosts() = emptyList<Load>()
        override suspend fun fetchConfig(): BoardConfig? = null
        override suspend fun fetchRoute(origin: String, dest: String, equipment: String) = run { calls += "route"; route() }
        override suspend fun fetchRates(origin: String, dest: String, equipment: String) = run { calls += "rates"; rates() }
    }

    @Test fun lruTtlCacheExpiresAfterTtlAndEvictsLeastRecentlyUsed() {
        var now = 0L
        val c = LruTtlCache<String>(maxEntries = 2, ttlMillis = 1000, nowMs = { now })
        c.put("a", "A")
        // An entry is still served exactly ttlMillis after it was stored, and it expires one
        // millisecond later.
        now = 1000; assertEquals("A", c.get("a"))
        now = 1001; assertNull(c.get("a"))
        // Reading "a" makes "b" the least recently used, so adding "c" past maxEntries 2 evicts
        // "b".
        c.put("a", "A"); c.put("b", "B"); c.get("a"); c.put("c", "C")
        assertNull(c.get("b")); assertEquals("A", c.get("a")); assertEquals("C", c.get("c"))
    }

    @Test fun routeCacheGatesEquipmentAndCachesOnlyUsableResults(): Unit = runBlocking {
        val api = FakeApi()
        val cache = RouteCache(api)
        // "All", "Dry Van" and a blank origin are refused before any call is made.
        assertNull(cache.lookup("Dallas, TX", "Houston, TX", "All"))
        assertNull(cache.lookup("Dallas, TX", "Houston, TX", "Dry Van"))
        assertNull(cache.lookup(" ", "Houston, TX", "Box Truck"))
        assertEquals(0, api.calls.size)
        assertEquals(240.0, cache.lookup("Dallas, TX", "Houston, TX", "Box Truck")!!.miles!!, 0.0)
        // Case and spacing around the comma are normalized, so this lookup is a hit and the call
        // count stays at 1.
        assertNotNull(cache.lookup(" dallas ,tx", "HOUSTON,  TX", "Box Truck"))
        assertEquals(1, api.calls.size)
        // Three unusable results are tried in turn: ok=false, a success without miles, and a
        // thrown IOException. None is stored, so all six lookups call the API, giving 1 + 6 = 7
        // calls.
        for (r in listOf<() -> RouteResult?>({ RouteResult(ok = false, miles = 9.0) }, { RouteResult(ok = true) }, { throw IOException() })) {
            api.route = r
            assertNull(cache.lookup("A, TX", "B, TX", "Power Only"))
            assertNull(cache.lookup("A, TX", "B, TX", "Power Only"))
        }
        assertEquals(7, api.calls.size)
    }

    @Test fun ratesCacheAlsoServesAllAndRetriesFailures(): Unit = runBlocking {
        val api = FakeApi()
        val cache = RatesCache(api)
        // Unlike RouteCache, this cache refuses Reefer but serves "All".
        assertNull(cache.lookup("Dallas, TX", "Houston, TX", "Reefer"))
        assertEquals(0, api.calls.size)
        assertEquals(3, cache.lookup("Dallas, TX", "Houston, TX", "All")!!.n)
        assertEquals(3, cache.lookup(Load(origin = "dallas, tx", dest = "houston, tx", equip = "All"))!!.n)
        assertEquals(1, api.calls.size)
        api.rates = { RatesResult(ok = false) }
        assertNull(cache.lookup("A, TX", "B, TX", "Box Truck"))
        api.rates = { throw IOException() }
        assertNull(cache.lookup("A, TX", "B, TX", "Box Truck"))
        api.rates = { RatesResult(ok = true, n = 5) }
        assertEquals(5, cache.lookup("A, TX", "B, TX", "Box Truck")!!.n)
        // The total is one first fetch plus three lane lookups. The failures are not stored, so
        // each later lookup calls again: 1 + 3 = 4.
        assertEquals(4, api.calls.size)
    }
}
