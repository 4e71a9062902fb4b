/*
 * Loops for as long as the pointer scope runs. For each scroll event, it sends the first change to
 * applyWheel with its position, a horizontal delta of 0 and its vertical scroll delta, then
 * consumes it.
 */
package com.welrivel.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.IntSize

/** Zooms the map on mouse wheel scroll events. */
internal suspend fun AwaitPointerEventScope.awaitBoardMapWheel(latestZoom: State<MapZoomState>, mapSize: MutableState<IntSize>, zoomState: MutableState<MapZoomState>) {
    while (true) {
        val event = awaitPointerEvent()
        // Other event types pass through unconsumed.
        if (event.type == PointerEventType.Scroll) {
            val first = event.changes.firstOrNull()
            if (first != null) {
                applyWheel(latestZoom, mapSize, zoomState, first.position.x, first.position.y, 0f, first.scrollDelta.y)
                first.consume()
            }
        }
    }
}
