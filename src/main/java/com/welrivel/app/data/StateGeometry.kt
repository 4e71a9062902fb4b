package com.welrivel.app.data

/**
 * Projected state and lake rings in the schematic viewBox (960x520, pad 22).
 *
 * Coordinates are viewBox pixels (x right, y down), not geographic — use
 * [StateGeom.project] to bring [GeoPoint] data into the same space.
 */
data class StateGeometry(
    /** USPS code -> rings; each ring is a closed outer boundary of x,y points. */
    val states: Map<String, List<List<SchematicPoint>>>,
    /** Lake rings. */
    val lakes: List<List<SchematicPoint>>,
) {
    /**
     * This counts states, not rings. A state with several rings counts once.
     */
    val stateCount: Int get() = states.size
    /**
     * This counts lake rings. There are no lake names.
     */
    val lakeCount: Int get() = lakes.size
}
