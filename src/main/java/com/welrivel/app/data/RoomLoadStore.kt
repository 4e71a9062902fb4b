package com.welrivel.app.data

import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * [LoadStore] backed by the local Room [AppDatabase]. Callers never see a
 * half-replaced feed: the delete, insert and sync checkpoint write run
 * inside a single Room transaction.
 */
class RoomLoadStore(
    private val db: AppDatabase,
    private val dao: LoadDao = db.loadDao(),
) : LoadStore {

    override fun observeAll(): Flow<List<Load>> =
        dao.observeAll().map { rows -> rows.map { it.toLoad() } }

    override suspend fun all(): List<Load> = dao.all().map { it.toLoad() }

    override suspend fun replaceAll(loads: List<Load>, at: Long) {
        db.withTransaction {
            // The delete runs even for an empty list, so an empty refresh leaves the feed empty
            // rather than stale.
            dao.deleteAll()
            if (loads.isNotEmpty()) dao.upsertAll(loads.map { it.toEntity(at) })
            // Written in the same transaction, so lastSyncAt advances only when the replacement
            // commits.
            dao.putSync(SyncMetaEntity(lastSyncAt = at))
        }
    }

    override suspend fun lastSyncAt(): Long? = dao.lastSyncAt()
}
