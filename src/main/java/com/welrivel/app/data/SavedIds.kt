package com.welrivel.app.data

/** Keeps a bounded saved-load list oldest-to-newest so the oldest drop first. */
object SavedIds {
    const val MAX_SAVED = 100
    /**
     * distinct keeps the first position of each id, then takeLast keeps the last 100 in iteration
     * order.
     */
    fun bounded(ids: Collection<Int>): List<Int> = ids.distinct().takeLast(MAX_SAVED)
}
