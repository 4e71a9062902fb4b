package com.welrivel.app.data

import kotlinx.coroutines.flow.Flow

/** Persistence abstraction for replicated loads + sync metadata. */
interface LoadStore {
    fun observeAll(): Flow<List<Load>>
    suspend fun all(): List<Load>
    /**
     * Takes the full fetched list together with the time it was synced.
     */
    suspend fun replaceAll(loads: List<Load>, at: Long)
    suspend fun lastSyncAt(): Long?
}
