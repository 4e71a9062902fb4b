package com.welrivel.app.data

import kotlinx.coroutines.flow.Flow

// The store holds the sync state (last-good list + last-sync time), so a failed refresh keeps the
// last loads instead of blanking the board.
class LoadRepository(
    private val api: LoadApi,
    private val store: LoadStore,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    private val routeCache = RouteCache(api)
    private val ratesCache = RatesCache(api)

    // Observed by the board: the last-good replicated loads.
    fun observe(): Flow<List<Load>> = store.observeAll()

    suspend fun cached(): List<Load> = store.all()

    suspend fun lastSyncAt(): Long? = store.lastSyncAt()

    /** Authoritative refresh: fetch fresh, persist ONLY last-good, then expose the time. Throws on failure. */
    suspend fun refresh(): RefreshResult {
        // If the fetch throws, nothing below runs, so the store keeps its previous list and sync
        // time.
        val fresh = api.fetchPosts()
        // Stamped only after a successful fetch, and the same value is stored and returned.
        val at = clock()
        store.replaceAll(fresh, at)
        return RefreshResult(count = fresh.size, at = at)
    }

    suspend fun refreshConfig(): BoardConfig? = api.fetchConfig()
    suspend fun route(load: Load): RouteResult? = routeCache.lookup(load)
    suspend fun rates(load: Load): RatesResult? = ratesCache.lookup(load)
}
