package com.welrivel.app.data

/**
 * In-memory LRU + TTL cache for driving-route lookups, keyed by
 * origin|dest|equipment (see [RouteKey]).
 *
 * [lookup] only calls the API for "Box Truck" and "Power Only"; any other
 * equipment type returns null without a request.
 */
class RouteCache(
    private val api: LoadApi,
    maxEntries: Int = 64,
    ttlMillis: Long = 1_800_000L,
    nowMs: () -> Long = System::currentTimeMillis,
) {
    private val cache = LruTtlCache<RouteResult>(maxEntries, ttlMillis, nowMs)

    /**
     * Returns [RouteResult] for `origin`, `dest`, and `equipment`, or null
     * when the equipment isn't eligible for a route lookup, the API call
     * fails, or the result isn't ok/has no miles.
     */
    suspend fun lookup(origin: String, dest: String, equipment: String): RouteResult? {
        if (origin.isBlank() || dest.isBlank()) return null
        // Unlike RatesCache, "All" is refused here.
        if (equipment != "Box Truck" && equipment != "Power Only") return null

        val key = RouteKey.of(origin, dest, equipment)
        cache.get(key)?.let { return it }

        // Exceptions from the request become null and are not cached.
        val result = runCatching { api.fetchRoute(origin, dest, equipment) }.getOrNull()
        // A result without miles is not cached, so every cache hit has miles and a miles-less
        // answer is requested again next time.
        return if (result != null && result.ok && result.miles != null) {
            cache.put(key, result)
            result
        } else {
            null
        }
    }

    suspend fun lookup(load: Load): RouteResult? = lookup(load.origin, load.dest, load.equip)

    fun clear() = cache.clear()
}
