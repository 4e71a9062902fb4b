package com.welrivel.app.data

import android.content.Context

/**
 * `tlc_saved_loads` SharedPreferences file.
 *
 * Persists an ordered id list, oldest first. Legacy string-set saves migrate
 * on first read (sorted by id, i.e. oldest-first, so the bounding below trims
 * from the oldest end exactly like the ordered list does).
 */
class SharedPreferencesSavedLoadsStore(context: Context) : SavedLoadsStore {
    private val prefs =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    override fun load(): Set<Int> {
        // If ORDER is present, the data is already migrated and the legacy set is ignored.
        val ordered = prefs.getString(ORDER, null)
        val ids = if (ordered != null) {
            // Entries that are not integers are dropped silently.
            ordered.split(',').mapNotNull { it.trim().toIntOrNull() }
        } else {
            // Migrate the legacy unordered string-set (oldest-first by id).
            (prefs.getStringSet(KEYS, emptySet()) ?: emptySet())
                .mapNotNull(String::toIntOrNull)
                .sorted()
        }
        // LinkedHashSet keeps the stored oldest-first order for callers.
        return LinkedHashSet(SavedIds.bounded(ids))
    }

    override fun save(ids: Set<Int>) {
        val bounded = SavedIds.bounded(ids)
        // Writing ORDER and removing KEYS in one edit means later loads never migrate again.
        prefs.edit()
            .putString(ORDER, bounded.joinToString(","))
            .remove(KEYS)
            .apply()
    }

    private companion object {
        const val FILE = "tlc_saved_loads"
        const val KEYS = "ids"
        const val ORDER = "ids_ordered"
    }
}
