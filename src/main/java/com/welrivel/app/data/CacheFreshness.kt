package com.welrivel.app.data

/** Whether the cached board is old enough to mark as stale. */
object CacheFreshness {
    const val STALE_AFTER_MILLIS = 30 * 60 * 1000L

    /** Never-synced caches hold nothing to mark, so a null sync time is not stale. */
    fun isStale(syncedAt: Long?, now: Long): Boolean =
        syncedAt != null && now - syncedAt > STALE_AFTER_MILLIS
}
