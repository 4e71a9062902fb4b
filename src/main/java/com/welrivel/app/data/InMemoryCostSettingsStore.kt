/*
 * Keeps cost settings in a single field: load returns whatever save last stored, and nothing
 * outlives the instance.
 */
package com.welrivel.app.data

/** Volatile [CostSettingsStore], mirroring [InMemorySavedLoadsStore]. */
class InMemoryCostSettingsStore(
    private var settings: CostSettings = CostSettings(),
) : CostSettingsStore {
    override fun load(): CostSettings = settings
    override fun save(settings: CostSettings) {
        this.settings = settings
    }
}
