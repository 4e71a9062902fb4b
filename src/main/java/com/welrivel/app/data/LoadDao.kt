/*
 * Room access to the cached loads table and the sync_meta table. Loads are read newest-first,
 * either as a Flow or once, and are written by upsert or cleared.
 */
package com.welrivel.app.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

/** Read/replace the cached feed. Reads are Flow-reactive for the UI. */
@Dao
interface LoadDao {

    @Query("SELECT * FROM loads ORDER BY created_at DESC")
    fun observeAll(): Flow<List<LoadEntity>>

    @Query("SELECT * FROM loads ORDER BY created_at DESC")
    suspend fun all(): List<LoadEntity>

    @Upsert
    suspend fun upsertAll(items: List<LoadEntity>)

    @Query("DELETE FROM loads")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM loads")
    suspend fun count(): Int

    /**
     * Reads only the row with id 0, so null means no sync time has been stored.
     */
    @Query("SELECT synced_at FROM sync_meta WHERE id = 0")
    suspend fun lastSyncAt(): Long?

    @Upsert
    suspend fun putSync(meta: SyncMetaEntity)

    /** Drop the sync marker. */
    @Query("DELETE FROM sync_meta")
    suspend fun clearSync()
}
