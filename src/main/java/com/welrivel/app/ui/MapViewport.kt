/*
 * Converts between canonical map coordinates and screen pixels using one uniform scale plus
 * offsets. forSize fits and centers the map in a view. laneArcBend grows arc bend with distance,
 * so a distance of 100 gives 18 and any distance of 500 or more gives 90.
 */
package com.welrivel.app.ui

/** Canonical map coordinates are 960x520. */
data class MapViewport(
    val scale: Float,
    val dx: Float,
    val dy: Float,
    val width: Float,
    val height: Float,
) {
    init {
        require(width.isFinite() && width > 0f) { "width must be finite and positive" }
        require(height.isFinite() && height > 0f) { "height must be finite and positive" }
        // A positive scale keeps mapX and mapY from dividing by zero.
        require(scale.isFinite() && scale > 0f) { "scale must be finite and positive" }
    }
    fun screenX(mapX: Float) = dx + mapX * scale
    fun screenY(mapY: Float) = dy + mapY * scale
    fun mapX(screenX: Float) = (screenX - dx) / scale
    fun mapY(screenY: Float) = (screenY - dy) / scale

    companion object {
        /**
         * Fits the map by the tighter of the two axis ratios and splits the leftover space equally
         * on both sides. It returns null instead of throwing when the size is invalid.
         */
        fun forSize(width: Float, height: Float): MapViewport? {
            if (!width.isFinite() || !height.isFinite() || width <= 0f || height <= 0f) return null
            val scale = minOf(width / MapZoom.MAP_WIDTH, height / MapZoom.MAP_HEIGHT)
            if (!scale.isFinite() || scale <= 0f) return null
            return MapViewport(
                scale = scale,
                dx = (width - MapZoom.MAP_WIDTH * scale) / 2f,
                dy = (height - MapZoom.MAP_HEIGHT * scale) / 2f,
                width = width,
                height = height,
            )
        }
    }
}

/**
 * Arcs bend 0.18 map units per canonical unit of distance, capped at 90 map units.
 */
fun laneArcBend(distanceCanonical: Float): Float =
    minOf(90f, distanceCanonical * 0.18f)
