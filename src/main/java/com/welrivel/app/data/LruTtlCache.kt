/*
 * Memoizes string-keyed values in an access-ordered map with at most maxEntries entries. A get
 * drops an entry once it is older than ttlMillis, and a put evicts the least recently used
 * entries. Every method locks the instance.
 */
package com.welrivel.app.data

/** Small bounded in-memory memoization: LRU-evicting and TTL-expiring. */
class LruTtlCache<V>(
    private val maxEntries: Int = 64,
    private val ttlMillis: Long = 30 * 60 * 1000L,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
) {
    private data class Entry<V>(val value: V, val storedAt: Long)

    // Access-ordered, so the first entry is the least recently used.
    private val entries = object : LinkedHashMap<String, Entry<V>>(maxEntries, 0.75f, true) {}

    @Synchronized
    fun get(key: String): V? {
        val e = entries[key] ?: return null
        // Expiry is checked only here, so stale entries stay until they are read or evicted; with
        // a 30-minute TTL, an entry read 30 minutes and 1 ms after storing returns null.
        if (nowMs() - e.storedAt > ttlMillis) { entries.remove(key); return null }
        return e.value
    }

    @Synchronized
    fun put(key: String, value: V) {
        // Putting an existing key again resets its storedAt and so restarts its TTL.
        entries[key] = Entry(value, nowMs())
        // With 64 entries, adding a new key removes exactly one: the first in iteration order,
        // which is the least recently used.
        while (entries.size > maxEntries) {
            val iterator = entries.entries.iterator()
            if (!iterator.hasNext()) break
            iterator.next()
            iterator.remove()
        }
    }

    @Synchronized
    fun clear() { entries.clear() }
}
