package com.welrivel.app.data

data class GeoData(
    val cities: Map<String, GeoPoint>,
    val states: Map<String, GeoPoint>,
    val statePolygonCount: Int = 0,
    val lakeCount: Int = 0,
) {
    /** Keys trimmed and lower-cased; a later duplicate replaces an earlier one. */
    val cityIndex: Map<String, GeoPoint> by lazy {
        buildMap {
            for ((key, point) in cities) {
                // Keys such as "Dallas" and " dallas " collide; whichever the map iterates last
                // wins.
                val name = key.trim().lowercase()
                put(name, point)
            }
        }
    }

    /** Keys trimmed and upper-cased. */
    val stateIndex: Map<String, GeoPoint> by lazy {
        buildMap {
            // State codes that match after normalization likewise keep the last one.
            for ((st, point) in states) put(st.trim().uppercase(), point)
        }
    }
}
