package com.welrivel.app.ui

/** Equipment types the board can be filtered by, with their display labels. */
enum class EquipmentFilter(val label: String) {
    /**
     * Declaration order sets ordinals and `entries`, so ALL comes first.
     */
    ALL("All"),
    BOX_TRUCK("Box Truck"),
    POWER_ONLY("Power Only"),
    DRY_VAN("Dry Van"),
    REEFER("Reefer"),
    FLATBED("Flatbed"),
    HOTSHOT("Hotshot")
}
