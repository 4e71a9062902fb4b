/*
 * Keeps saved load ids in memory, copying each input into an insertion-ordered set after passing
 * it through SavedIds.bounded.
 */
package com.welrivel.app.data

/** Volatile [SavedLoadsStore] (no Context/DataStore). */
class InMemorySavedLoadsStore(initial: Set<Int> = emptySet()) : SavedLoadsStore {
    private var ids: Set<Int> = LinkedHashSet(SavedIds.bounded(initial))
    override fun load(): Set<Int> = ids
    override fun save(ids: Set<Int>) {
        this.ids = LinkedHashSet(SavedIds.bounded(ids))
    }
}
