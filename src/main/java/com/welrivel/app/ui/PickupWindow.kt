package com.welrivel.app.ui

/** Pickup date window presets, each with its display label. */
enum class PickupWindow(val label: String) {
    /**
     * Declaration order is the order entries and values() return.
     */
    ALL("All"),
    TODAY("Today"),
    TOMORROW("Tomorrow"),
    NEXT_3_DAYS("Next 3 Days"),
}
