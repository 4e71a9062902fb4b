/*
 * Tests the SharedPreferences stores under Robolectric: saved load ids migrated from a legacy
 * string set, and cost settings with their defaults.
 */
package com.welrivel.app.data

import android.content.Context
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesStoresTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("tlc_saved_loads", Context.MODE_PRIVATE)

    @Test fun savedLoadsMigrateLegacySetSortedThenKeepSavedOrder() {
        prefs.edit().putStringSet("ids", setOf("30", "4", "12", "x")).commit()
        val store = SharedPreferencesSavedLoadsStore(context)
        // The legacy set has no order, so numeric ids are sorted ascending and the non-numeric "x"
        // is dropped.
        assertEquals(listOf(4, 12, 30), store.load().toList())
        store.save(linkedSetOf(30, 4, 99))
        // Saving removes the legacy key, and a legacy key written afterward is ignored, so the
        // saved order 30, 4, 99 is read back.
        assertFalse(prefs.contains("ids"))
        prefs.edit().putStringSet("ids", setOf("1")).commit()
        assertEquals(listOf(30, 4, 99), SharedPreferencesSavedLoadsStore(context).load().toList())
    }

    @Test fun savedLoadsKeepTheNewestHundred() {
        prefs.edit().putStringSet("ids", (1..150).map { it.toString() }.toSet()).commit()
        val store = SharedPreferencesSavedLoadsStore(context)
        // Of 150 legacy ids, the 100 highest remain; after a save, the last 100 in insertion order
        // remain.
        assertEquals((51..150).toList(), store.load().toList())
        store.save((1..120).toCollection(LinkedHashSet()))
        assertEquals((21..120).toList(), store.load().toList())
    }

    @Test fun costSettingsDefaultWhenAbsentAndSurviveARestart() {
        // With nothing stored, cost/mi defaults to 1.85 and fixed to "0", while mpg and diesel
        // stay blank.
        assertEquals(CostSettings(costMi = "1.85", mpg = "", diesel = "", fixedMi = "0"), SharedPreferencesCostSettingsStore(context).load())
        val s = CostSettings(costMi = "", mpg = "7.5", diesel = "4.10", fixedMi = "0.3")
        SharedPreferencesCostSettingsStore(context).save(s)
        assertEquals(s, SharedPreferencesCostSettingsStore(context).load())
    }
}
