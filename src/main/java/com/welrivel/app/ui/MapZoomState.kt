package com.welrivel.app.ui

/** Pure zoom/pan state for the interactive US route map. */
data class MapZoomState(
    val zoom: Float = 1f,
    val panX: Float = 0f,
    val panY: Float = 0f,
) {
    /**
     * Throws IllegalArgumentException for zoom below 1, non-finite zoom or non-finite pan.
     */
    init {
        require(zoom.isFinite() && zoom >= 1f) { "zoom out of range" }
        require(panX.isFinite() && panY.isFinite()) { "pan must be finite" }
    }
}
