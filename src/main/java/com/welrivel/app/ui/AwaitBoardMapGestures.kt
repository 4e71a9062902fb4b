/*
 * Tracks one pointer gesture on the board map from the first down until every pointer lifts, and
 * treats it as either pan/zoom or a tap. Once travel exceeds touch slop or a second pointer
 * appears, each event's pinch factor is applied around the centroid through MapZoom.zoomAt, its
 * pan is applied through panBy, and its changes are consumed. A gesture that never moved and
 * stayed single-pointer ends in applyTap at the original down position.
 */
package com.welrivel.app.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.IntSize
import com.welrivel.app.data.GeoData
import com.welrivel.app.data.Load
import com.welrivel.app.data.StateGeometry

/** Drag to pan, pinch to zoom; a gesture without movement or a second finger is handled as a tap. */
internal suspend fun AwaitPointerEventScope.awaitBoardMapGestures(latestZoom: State<MapZoomState>, zoomState: MutableState<MapZoomState>, mapSize: MutableState<IntSize>, loads: List<Load>, onSelect: (Load) -> Unit, onOpen: (Load) -> Unit, geometry: StateGeometry, onFilterOrigin: ((String) -> Unit)?, geo: GeoData) {
    // requireUnconsumed = false lets the gesture start even when the down was already consumed.
    val down = awaitFirstDown(requireUnconsumed = false)
    var fingers = 1
    var moved = false
    var travelled = 0f
    while (true) {
        val event = awaitPointerEvent()
        // fingers only ever rises, so lifting one finger of a pinch never turns the gesture into a
        // tap.
        if (event.changes.size > 1) fingers = event.changes.size
        val pan = event.calculatePan()
        val z = event.calculateZoom()
        // The path travelled so far is checked against touch slop, and moved stays true once set.
        travelled += pan.getDistance()
        if (travelled > viewConfiguration.touchSlop) moved = true
        if (moved || fingers > 1) {
            // Skips NaN, infinite or non-positive factors and the no-op factor 1.
            if (z.isFinite() && z > 0f && z != 1f) {
                val centroid = event.calculateCentroid()
                val w = size.width.toFloat()
                val h = size.height.toFloat()
                val cur = latestZoom.value
                val baseScale = MapZoom.baseScaleFor(w, h)
                zoomState.value = MapZoom.zoomAt(px = centroid.x, py = centroid.y, width = w, height = h, baseScale = baseScale, zoom = cur.zoom, factor = z, panX = cur.panX, panY = cur.panY)
            }
            if (pan.x.isFinite() && pan.y.isFinite()) {
                panBy(latestZoom, mapSize, zoomState, pan.x, pan.y)
            }
            event.changes.forEach { it.consume() }
        }
        // The loop ends only when no pointer is still pressed.
        if (event.changes.none { it.pressed }) break
    }
    if (!moved && fingers <= 1) {
        applyTap(latestZoom, loads, onSelect, onOpen, geometry, onFilterOrigin, mapSize, geo, zoomState, down.position)
    }
}
