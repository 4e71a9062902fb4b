package com.welrivel.app.data

/**
 * Contract for fetching the public board feed.
 *
 * Production wiring passes [HttpLoadApi].
 */
interface LoadApi {
    /** Load all currently-listed posts. Throws on transport/decode failure. */
    suspend fun fetchPosts(): List<Load>

    /** Load the live board render config. Null on failure. */
    suspend fun fetchConfig(): BoardConfig?

    /**
     * Fetch route and rate data for an origin/dest/equipment triple; null when
     * unavailable. Defaulted to null so implementations may omit them.
     */
    suspend fun fetchRoute(origin: String, dest: String, equipment: String): RouteResult? = null
    /**
     * The default null lets callers treat an unimplemented lookup the same as unavailable data.
     */
    suspend fun fetchRates(origin: String, dest: String, equipment: String): RatesResult? = null
}
