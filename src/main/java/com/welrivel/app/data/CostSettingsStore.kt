/*
 * Loads and saves CostSettings; implementations decide where they are kept.
 */
package com.welrivel.app.data

interface CostSettingsStore {
    fun load(): CostSettings
    fun save(settings: CostSettings)
}
