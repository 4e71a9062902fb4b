/*
 * Tests LoadRepository with an in-memory store and an API whose posts can be swapped. A successful
 * refresh replaces the stored loads and records one sync time; a failed refresh leaves both
 * unchanged.
 */
package com.welrivel.app.data

import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test

class LoadRepositoryTest {
    private class MemoryStore : LoadStore {
        val rows = MutableStateFlow<List<Load>>(emptyList())
        var at: Long? = null
        override fun observeAll(): Flow<List<Load>> = rows
        override suspend fun all() = rows.value
        override suspend fun replaceAll(loads: List<Load>, at: Long) { rows.value = loads; this.at = at }
        override suspend fun lastSyncAt() = at
    }

    private class Api(var posts: () -> List<Load>) : LoadApi {
        override suspend fun fetchPosts() = posts()
        override suspend fun fetchConfig(): BoardConfig? = null
    }

    @Test fun refreshStoresOnlyOnSuccessWithOneTimestamp(): Unit = runBlocking {
        var ticks = 0L
        val api = Api { listOf(Load(id = 1), Load(id = 2)) }
        // The clock returns 1000, 2000 and so on at each read. The returned at must equal
        // lastSyncAt, which shows a refresh stores the same reading it reports.
        val repo = LoadRepository(api, MemoryStore()) { ++ticks * 1000 }
        assertEquals(RefreshResult(count = 2, at = 1000), repo.refresh())
        assertEquals(listOf(1, 2), repo.cached().map { it.id })
        assertEquals(1000L, repo.lastSyncAt())
        api.posts = { throw IOException("offline") }
        // The IOException reaches the caller, and the cached loads and the sync time from the
        // first refresh remain.
        assertTrue(runCatching { repo.refresh() }.exceptionOrNull() is IOException)
        assertEquals(listOf(1, 2), repo.cached().map { it.id })
        assertEquals(1000L, repo.lastSyncAt())
        api.posts = { emptyList() }
        // An empty success still replaces the cache with nothing and moves the sync time forward.
        val empty = repo.refresh()
        assertEquals(0, empty.count)
        assertEquals(empty.at, repo.lastSyncAt())
        assertTrue(repo.cached().isEmpty())
    }
}
