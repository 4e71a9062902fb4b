/*
 * Reads and writes the four cost settings as strings in a private SharedPreferences file, one key
 * each.
 */
package com.welrivel.app.data

import android.content.Context
import android.content.SharedPreferences

/** `tlc-loads-cost` SharedPreferences file under `v5.` keys. */
class SharedPreferencesCostSettingsStore(context: Context) : CostSettingsStore {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("tlc-loads-cost", Context.MODE_PRIVATE)

    /**
     * Missing keys fall back to "1.85" for costMi, "0" for fixedMi and empty strings for mpg and
     * diesel.
     */
    override fun load() = CostSettings(
        costMi = prefs.getString("v5.costMi", "1.85") ?: "1.85",
        mpg = prefs.getString("v5.mpg", "") ?: "",
        diesel = prefs.getString("v5.diesel", "") ?: "",
        fixedMi = prefs.getString("v5.fixedMi", "0") ?: "0",
    )

    override fun save(settings: CostSettings) {
        // All four keys go in one edit, and apply() commits it to disk in the background.
        prefs.edit()
            .putString("v5.costMi", settings.costMi)
            .putString("v5.mpg", settings.mpg)
            .putString("v5.diesel", settings.diesel)
            .putString("v5.fixedMi", settings.fixedMi)
            .apply()
    }
}
