/*
 * Lists the sort orders for loads, each paired with the label shown to users.
 */
package com.welrivel.app.ui

enum class LoadSort(val label: String) {
    NEWEST("Newest"),
    HIGHEST_RATE("Highest Rate"),
    BEST_RPM("Best \$/mi"),
    PICKUP_SOONEST("Pickup Soonest"),
    SHORTEST_HAUL("Shortest Haul"),
    SHORTEST_DEADHEAD("Shortest Deadhead"),
}
