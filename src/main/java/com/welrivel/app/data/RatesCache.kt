package com.welrivel.app.data

/**
 * In-memory LRU + TTL cache for rate-estimate lookups, keyed by
 * origin|dest|equipment (see [RouteKey]).
 *
 * Only an ok result is cached, so a non-ok answer is retried over the
 * network on the next lookup.
 *
 * [lookup] only calls the API for "All", "Box Truck" and "Power Only";
 * any other equipment type returns null without a request.
 */
class RatesCache(
    private val api: LoadApi,
    maxEntries: Int = 64,
    ttlMillis: Long = 1_800_000L,
    nowMs: () -> Long = System::currentTimeMillis,
) {
    private val cache = LruTtlCache<RatesResult>(maxEntries, ttlMillis, nowMs)

    /**
     * Returns [RatesResult] for `origin`, `dest`, and `equipment`, or null
     * on a refused, failed or non-ok request.
     */
    suspend fun lookup(origin: String, dest: String, equipment: String): RatesResult? {
        // Blank endpoints return before a key is built, so no request is sent for them.
        if (origin.isBlank() || dest.isBlank()) return null
        if (equipment != "All" && equipment != "Box Truck" && equipment != "Power Only") return null

        val key = RouteKey.of(origin, dest, equipment)
        cache.get(key)?.let { return it }

        // Any exception from the request becomes null, so a thrown failure is handled like a
        // non-ok answer: nothing is cached and the next lookup tries again.
        val result = runCatching { api.fetchRates(origin, dest, equipment) }.getOrNull()
        return if (result != null && result.ok) {
            cache.put(key, result)
            result
        } else {
            null
        }
    }

    suspend fun lookup(load: Load): RatesResult? = lookup(load.origin, load.dest, load.equip)

    fun clear() = cache.clear()
}
