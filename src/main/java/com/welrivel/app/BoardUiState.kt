package com.welrivel.app

import com.welrivel.app.data.BoardConfig
import com.welrivel.app.data.CostSettings
import com.welrivel.app.data.Load
import com.welrivel.app.ui.EquipmentFilter
import com.welrivel.app.ui.LoadSizeFilter
import com.welrivel.app.ui.LoadSort
import com.welrivel.app.ui.PickupWindow

/**
 * State of the load board screen: all loads, the visible ones, and the current filter,
 * cost and sync fields.
 */
data class BoardUiState(
    val loads: List<Load> = emptyList(),
    val visible: List<Load> = emptyList(),

    // active filters
    val query: String = "",
    val equipment: EquipmentFilter = EquipmentFilter.ALL,
    val ratedOnly: Boolean = false,  // only loads with a known rate
    val savedOnly: Boolean = false,  // only saved loads
    val loadSize: LoadSizeFilter = LoadSizeFilter.ALL,
    val pickup: PickupWindow = PickupWindow.ALL,
    val maxLengthText: String = "53",
    val maxWeightText: String = "48000",
    val minRpmText: String = "",      // empty = off; minimum $/mi
    val originText: String = "",
    val originRadiusText: String = "",
    val destText: String = "",
    val destRadiusText: String = "",
    /** Number of loads hidden for a blank length/weight. */
    val blankLengthHidden: Int = 0,
    val blankWeightHidden: Int = 0,
    /** Saved/bookmarked load ids. */
    val savedIds: Set<Int> = emptySet(),
    /** Soft-hidden load ids. */
    val hiddenIds: Set<Int> = emptySet(),

    // cost-per-mile inputs
    val costMiText: String = "1.85",
    val mpgText: String = "",
    val dieselText: String = "",
    val fixedMiText: String = "0",

    val sort: LoadSort = LoadSort.NEWEST,

    // sync state
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val lastSyncAt: Long? = null,
    val stale: Boolean = false,
    val loadedOnce: Boolean = false,

    // shared config; null until loaded
    val configLoaded: Boolean = false,
    val config: BoardConfig? = null,
) {
    /** The cost fields as the settings CostModel reads. */
    fun costSettings() = CostSettings(costMi = costMiText, mpg = mpgText, diesel = dieselText, fixedMi = fixedMiText)
}
