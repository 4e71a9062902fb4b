package com.welrivel.app.data

/** Persists the set of saved load ids. */
interface SavedLoadsStore {
    /**
     * The iteration order of the set matters, because bounding keeps its tail.
     */
    fun load(): Set<Int>
    fun save(ids: Set<Int>)
}
