/*
 * Draws an interactive schematic map of state outlines with each load's origin as a dot or
 * numbered cluster pill, an arc for the selected load's lane and a ring around the searched
 * origin. All drawing and hit-testing share one transform: the scale is the base scale for the
 * measured size times the saved zoom, and the offset centres the scaled map and then adds the
 * saved pan. Pinch, single-finger drag, the mouse wheel, the region chips and the zoom buttons
 * write the same saved zoom state, which triggers a redraw. Taps are resolved in the helper
 * functions by rebuilding the transform from the latest zoom and size, so what is hit matches what
 * was drawn.
 */
package com.welrivel.app.ui

import android.graphics.Color as AndroidColor
import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrivel.app.R
import com.welrivel.app.data.GeoData
import com.welrivel.app.data.GeoIndex
import com.welrivel.app.data.Load
import com.welrivel.app.data.SchematicPoint
import com.welrivel.app.data.StateGeom
import com.welrivel.app.data.StateGeometry

/**
 * Loads the bundled state-outline geometry, remembered per context. A null
 * result makes the map show the unavailable notice.
 */
@Composable
fun rememberStateGeometry(): StateGeometry? {
    val context = LocalContext.current
    // Keyed on the context, so the assets are parsed again only when a different context is
    // supplied.
    return remember(context) { StateGeom.load(context.assets) }
}

/**
 * When the user taps a single dot, onSelect receives the load if it was given; otherwise onOpen
 * does. Tapping empty land inside a state passes that state's name to onFilterOrigin.
 */
@Composable
fun BoardMap(
    loads: List<Load>,
    geo: GeoData?,
    geometry: StateGeometry?,
    originText: String,
    originCount: Int,
    onOpen: (Load) -> Unit,
    onFilterOrigin: (String) -> Unit,
    modifier: Modifier = Modifier,
    selectedId: Int? = null,
    onSelect: ((Load) -> Unit)? = null,
    height: Dp = 300.dp,
) {
    // With no geometry, only the notice is composed, and none of the zoom, region or size state
    // below is created.
    if (geometry == null) {
        Text(
            stringResource(R.string.board_map_unavailable),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = modifier
                .padding(12.dp)
                .testTag("board_map_unavailable"),
        )
        return
    }

    // The state is saved as a three-float list of zoom, panX and panY. A list that cannot be read
    // back, such as a short one that makes indexing throw, falls back to the identity view instead
    // of failing the restore.
    val zoomStateHolder = rememberSaveable(
        stateSaver = listSaver<MapZoomState, Float>(
            save = { listOf(it.zoom, it.panX, it.panY) },
            restore = {
                runCatching { MapZoomState(it[0], it[1], it[2]) }.getOrDefault(MapZoom.identity())
            },
        ),
    ) { mutableStateOf(MapZoom.identity()) }
    var zoomState by zoomStateHolder
    // Holds only "US" or "Midwest", because applyRegion normalises every other name to "US".
    var region by rememberSaveable { mutableStateOf("US") }
    // Measured map size from onSizeChanged; gestures and the zoom buttons
    // use it to compute scale and origin. Zero until first measure.
    val mapSizeState = remember { mutableStateOf(IntSize.Zero) }
    var mapSize by mapSizeState
    // Neither pointer handler is keyed on the zoom, and the wheel handler never restarts, so they
    // read the current zoom through this State instead of a value captured when they started.
    val latestZoom = rememberUpdatedState(zoomState)
    // The callbacks are read the same way, so a tap calls the ones from the latest composition.
    val latestOnSelect by rememberUpdatedState(onSelect)
    val latestOnOpen by rememberUpdatedState(onOpen)
    val latestOnFilterOrigin by rememberUpdatedState(onFilterOrigin)

    // Reads mapSize when called, so a pinch uses the size from the latest measure.
    fun baseScale(): Float = MapZoom.baseScaleFor(mapSize.width.toFloat(), mapSize.height.toFloat())

    // The name is matched case-insensitively and any value other than Midwest becomes US. The
    // preset zoom and pan are then computed for the current measured size.
    fun applyRegion(name: String) {
        region = if (name.equals("Midwest", ignoreCase = true)) "Midwest" else "US"
        val w = mapSize.width.toFloat()
        val h = mapSize.height.toFloat()
        zoomState = MapZoom.regionPreset(region, w, h, MapZoom.baseScaleFor(w, h))
    }

    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .clipToBounds()
            .onSizeChanged { mapSize = it }
            .testTag("board_map"),
    ) {
        Canvas(
            Modifier
                .fillMaxSize()
                // Keyed on the inputs the tap hit-test reads, so the gesture
                // handler restarts when any of them changes.
                .pointerInput(
                    loads,
                    geo,
                    geometry,
                    originText,
                    originCount,
                    mapSize,
                ) {
                    // Each gesture starts at the first down. moved records whether a pinch or drag
                    // happened, and travelled adds up how far the first finger has gone while it
                    // is still within the slop.
                    awaitEachGesture {
                        val down = awaitFirstDown()
                        var moved = false
                        var travelled = 0f
                        do {
                            val event = awaitPointerEvent()
                            val pressed = event.changes.filter { it.pressed }
                            // Two or more pressed pointers count as a pinch even if the gesture
                            // began with one finger, and moved is set so that lifting afterwards
                            // is not treated as a tap.
                            if (pressed.size >= 2) {
                                // Two fingers: zoom around the centroid while
                                // panning with it.
                                moved = true
                                val z = latestZoom.value
                                val w = mapSize.width.toFloat()
                                val h = mapSize.height.toFloat()
                                val centroid = event.calculateCentroid()
                                val pan = event.calculatePan()
                                // The pan from the centroid's movement is added before zooming, so
                                // the map follows the fingers while it scales around their centre.
                                // calculateZoom gives 1 when the finger spacing did not change.
                                zoomState = MapZoom.zoomAt(
                                    centroid.x, centroid.y, w, h, baseScale(),
                                    zoom = z.zoom, factor = event.calculateZoom(),
                                    panX = z.panX + pan.x, panY = z.panY + pan.y,
                                )
                                event.changes.forEach { if (it.positionChanged()) it.consume() }
                            } else {
                                // Single-finger drag pans once it passes the
                                // touch slop.
                                val change = pressed.firstOrNull { it.id == down.id }
                                if (change != null && change.positionChanged()) {
                                    val delta = change.positionChange()
                                    travelled += delta.getDistance()
                                    // Movement inside the slop is counted but never applied. If
                                    // the slop were 8 px, moves of 3, 3 and 3 px would pan only by
                                    // the last 3 px, and every move after that would pan in full.
                                    if (moved || travelled > viewConfiguration.touchSlop) {
                                        moved = true
                                        panBy(latestZoom, mapSizeState, zoomStateHolder, delta.x, delta.y)
                                        change.consume()
                                    }
                                }
                            }
                        } while (pressed.isNotEmpty())
                        // A tap without pinch or drag resolves to a dot or a state.
                        if (!moved) applyTap(latestZoom, loads, latestOnSelect, latestOnOpen, geometry, latestOnFilterOrigin, mapSizeState, geo, zoomStateHolder, down.position)
                    }
                }
                .pointerInput(Unit) {
                    // This handler is keyed on Unit and loops for the modifier's whole lifetime,
                    // so it reads the size and zoom only through State objects.
                    awaitPointerEventScope {
                        // Mouse wheel zooms around the cursor.
                        while (true) {
                            val event = awaitPointerEvent()
                            // Non-scroll events are skipped without being consumed, so touch input
                            // still reaches the gesture handler above.
                            if (event.type != PointerEventType.Scroll) continue
                            val change = event.changes.firstOrNull() ?: continue
                            val centroid = change.position
                            applyWheel(latestZoom, mapSizeState, zoomStateHolder, centroid.x, centroid.y, change.scrollDelta.x, change.scrollDelta.y)
                            // Consuming the scroll stops any scrollable parent from scrolling
                            // while the map zooms.
                            event.changes.forEach { change -> change.consume() }
                        }
                    }
                },
        ) {
            val w = size.width
            val h = size.height
            val base = MapZoom.baseScaleFor(w, h)
            val s = base * zoomState.zoom
            // Nothing to draw until the map has a usable scale.
            if (!s.isFinite() || s <= 0f) return@Canvas
            // Centres the scaled map in the canvas and then shifts it by the pan. For example, an
            // 800 px wide scaled map in a 1000 px canvas with panX 0 gets ox = 100.
            val ox = (w - MapZoom.MAP_WIDTH * s) / 2f + zoomState.panX
            val oy = (h - MapZoom.MAP_HEIGHT * s) / 2f + zoomState.panY

            // Converts schematic coordinates to pixels. applyTap repeats the same formula, so the
            // two must stay in step.
            fun screen(p: SchematicPoint) = Offset(ox + p.x * s, oy + p.y * s)

            // Fills the background before the outlines so earlier frames never show through.
            drawRect(Color(0xFF081723))
            drawSchematic(geometry, s, ox, oy)

            // Ring around the searched origin, sized from the origin count.
            if (originText.isNotBlank() && originCount > 0) {
                GeoIndex.coords(geo, originText)?.let { c ->
                    val center = screen(StateGeom.project(c))
                    // The radius comes back in schematic units and is multiplied by the scale, so
                    // the ring grows and shrinks with zoom like the outlines do.
                    val r = StateGeom.radiusPixels(c.lat, originCount.toDouble()) * s
                    drawCircle(
                        Color(0xFFE7B75B),
                        radius = r,
                        center = center,
                        style = Stroke(width = 1.5.dp.toPx()),
                    )
                }
            }

            // If selectedId matches no load, or either endpoint has no coordinates, neither the
            // lane nor its end dots are drawn.
            val selected = loads.firstOrNull { it.id == selectedId }
            if (selected != null) {
                val origin = GeoIndex.coords(geo, selected.origin)?.let { point ->
                    screen(StateGeom.project(point))
                }
                val dest = GeoIndex.coords(geo, selected.dest)?.let { point ->
                    screen(StateGeom.project(point))
                }
                if (origin != null && dest != null) {
                    val path = Path().apply {
                        moveTo(origin.x, origin.y)
                        val d = dest - origin
                        val dist = d.getDistance()
                        // The bend is computed from the distance in schematic units and scaled
                        // back to pixels, so the curve keeps its shape at every zoom level.
                        val bend = laneArcBend(dist / s) * s
                        // (nx, ny) is the unit normal to the lane. The distance is floored at 1 so
                        // that identical endpoints give a zero normal instead of dividing by zero.
                        // For a lane from (0,0) to (100,0), the normal is (0,1) and the control
                        // point is (50, bend).
                        val nx = -d.y / dist.coerceAtLeast(1f)
                        val ny = d.x / dist.coerceAtLeast(1f)
                        val mid = Offset((origin.x + dest.x) / 2f + nx * bend, (origin.y + dest.y) / 2f + ny * bend)
                        quadraticTo(mid.x, mid.y, dest.x, dest.y)
                    }
                    drawPath(
                        path = path,
                        color = Color(0xFF3EE08A),
                        style = Stroke(width = 2.2.dp.toPx()),
                    )
                    // The end dots are drawn after the path so they sit on top of the line.
                    drawMapDot(origin, Color(0xFF1B7F4B))
                    drawMapDot(dest, Color(0xFFB23A48))
                }
            }

            // Clustered origin dots: near-overlapping loads collapse to a
            // numeric pill (which splits as you zoom in). A pill or dot that
            // holds the selected load uses the accent colour.
            val items = loads.mapNotNull { load ->
                GeoIndex.coords(geo, load.origin)?.let { c ->
                    StateGeom.project(c).let {
                        val p = screen(it)
                        ClusterItemView(load, p.x, p.y)
                    }
                }
            }
            val display = MapClusters.cluster(items.map { ClusterItem(it.load.id, it.x, it.y) })
            // The white colour set here is replaced by the dark pill text colour before each count
            // is drawn.
            val countPaint = Paint().apply {
                color = AndroidColor.WHITE
                textAlign = Paint.Align.CENTER
                textSize = 10.dp.toPx()
                isAntiAlias = true
            }
            for (cluster in display) {
                val isSelected = cluster.items.any { it.id == selectedId }
                if (cluster.count > 1) {
                    // The pill radius is given in dp and converted to pixels, so the pill size
                    // does not change with map zoom.
                    val r = MapClusters.pillRadius(cluster.count).dp.toPx()
                    drawCircle(
                        if (isSelected) Color(0xFFE7B75B) else Color(0xFF3E8FAE),
                        radius = r,
                        center = Offset(cluster.x, cluster.y),
                    )
                    drawCircle(
                        Color(0xFFD7F5FF),
                        radius = r,
                        center = Offset(cluster.x, cluster.y),
                        style = Stroke(width = 1.2.dp.toPx()),
                    )
                    countPaint.color = AndroidColor.rgb(8, 23, 35)
                    // The text is centred horizontally by the paint's alignment. Its baseline is
                    // set 3 dp below the pill centre so the digits sit roughly in the middle.
                    drawContext.canvas.nativeCanvas.drawText(
                        cluster.count.toString(),
                        cluster.x,
                        cluster.y + 3.dp.toPx(),
                        countPaint,
                    )
                } else {
                    // A single-load cluster is drawn as a plain dot at its item's position.
                    drawMapDot(Offset(cluster.x, cluster.y), if (isSelected) Color(0xFFE7B75B) else Color(0xFF4CCB86))
                }
            }
        }

        // Region presets.
        Row(
            Modifier
                .align(Alignment.TopStart)
                .padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FilterChip(
                selected = region == "US",
                onClick = { applyRegion("US") },
                label = { Text("US") },
            )
            FilterChip(
                selected = region == "Midwest",
                onClick = { applyRegion("Midwest") },
                label = { Text("Midwest") },
            )
        }

        // Zoom out, reset to the current region, zoom in.
        Row(
            Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Zooms out by one step around the canvas centre, using the size and zoom at the time
            // of the click.
            TextButton({
                val w = mapSize.width.toFloat()
                val h = mapSize.height.toFloat()
                zoomState = MapZoom.zoomAt(
                    w / 2f, h / 2f, w, h, MapZoom.baseScaleFor(w, h),
                    zoom = zoomState.zoom, factor = 1f / MapZoom.STEP, panX = zoomState.panX, panY = zoomState.panY,
                )
            }) { Text("-") }
            // Resets zoom and pan to the current region's preset. The label shows the zoom with
            // one decimal, so a zoom of 3 reads "3.0x".
            TextButton({
                applyRegion(region)
            }) {
                Text("%.1fx".format(zoomState.zoom), fontSize = 10.sp)
            }
            // Zooms in by one step around the canvas centre, mirroring the zoom-out button.
            TextButton({
                val w = mapSize.width.toFloat()
                val h = mapSize.height.toFloat()
                zoomState = MapZoom.zoomAt(
                    w / 2f, h / 2f, w, h, MapZoom.baseScaleFor(w, h),
                    zoom = zoomState.zoom, factor = MapZoom.STEP, panX = zoomState.panX, panY = zoomState.panY,
                )
            }) { Text("+") }
        }
    }
}

/**
 * Turns the wheel deltas into a zoom factor around the cursor. A factor of exactly 1, or one that
 * is not finite, leaves the state untouched.
 */
internal fun applyWheel(latestZoom: State<MapZoomState>, mapSize: MutableState<IntSize>, zoomState: MutableState<MapZoomState>, cx: Float, cy: Float, horizontal: Float, vertical: Float) {
    val z = latestZoom.value
    val w = mapSize.value.width.toFloat()
    val h = mapSize.value.height.toFloat()
    val delta = MapZoom.wheelFactor(horizontal, vertical)
    if (delta.isFinite() && delta != 1f) {
        zoomState.value = MapZoom.zoomAt(
            cx, cy, w, h, MapZoom.baseScaleFor(w, h),
            zoom = z.zoom, factor = delta, panX = z.panX, panY = z.panY,
        )
    }
}

/**
 * Rebuilds the drawing transform from the latest zoom and size and reclusters the origins the same
 * way the drawing does. A tap then resolves to a cluster within 24 px, which is a raw pixel radius
 * and not dp, or else to the state under the finger.
 */
internal fun applyTap(latestZoom: State<MapZoomState>, loads: List<Load>, onSelect: ((Load) -> Unit)?, onOpen: (Load) -> Unit, geometry: StateGeometry, onFilterOrigin: ((String) -> Unit)?, mapSize: MutableState<IntSize>, geo: GeoData?, zoomState: MutableState<MapZoomState>, tap: Offset) {
    val z = latestZoom.value
    val w = mapSize.value.width.toFloat()
    val h = mapSize.value.height.toFloat()
    val base = MapZoom.baseScaleFor(w, h)
    val s = z.zoom * base
    // Before the first measure the scale is zero, so taps do nothing.
    if (!s.isFinite() || s <= 0f) return
    val ox = (w - MapZoom.MAP_WIDTH * s) / 2f + z.panX
    val oy = (h - MapZoom.MAP_HEIGHT * s) / 2f + z.panY

    // Cluster near-overlapping origin dots, then open the pill under the
    // finger (zoom to split when zoomed out).
    val items = loads.mapNotNull { load ->
        GeoIndex.coords(geo, load.origin)?.let {
            StateGeom.project(it).let { p ->
                ClusterItemView(load, p.x * s + ox, p.y * s + oy)
            }
        }
    }
    val clusters = MapClusters.cluster(items.map { ClusterItem(it.load.id, it.x, it.y) })
    val hit = MapClusters.nearest(clusters, tap.x, tap.y, 24f)
    if (hit != null) {
        // At zoom 5.99 or above, a multi-load pill is no longer zoomed into; tapping it selects
        // its first item.
        if (hit.count <= 1 || z.zoom >= 5.99f) {
            val load = items.firstOrNull { it.load.id == hit.items.first().id }?.load
            // When no onSelect was passed, the tap opens the load directly.
            if (load != null) (onSelect ?: onOpen)(load)
        } else {
            // Zooms by 1.7 around the pill's centre, so repeated taps spread its members apart
            // until they split or the zoom threshold above is reached.
            zoomState.value = MapZoom.zoomAt(
                hit.x, hit.y, w, h, base,
                zoom = z.zoom, factor = 1.7f, panX = z.panX, panY = z.panY,
            )
        }
        return
    }
    // Otherwise filter the board to this state.
    val state = StateGeom.stateAt(geometry, (tap.x - ox) / s, (tap.y - oy) / s)
    if (state != null) onFilterOrigin?.invoke(state)
}

/**
 * Adds the drag delta to the latest pan, clamps the result for the current zoom and size, and
 * keeps the zoom unchanged.
 */
internal fun panBy(latestZoom: State<MapZoomState>, mapSize: MutableState<IntSize>, zoomState: MutableState<MapZoomState>, dx: Float, dy: Float) {
    val z = latestZoom.value
    val w = mapSize.value.width.toFloat()
    val h = mapSize.value.height.toFloat()
    val pan = MapZoom.clampPan(z.panX + dx, z.panY + dy, w, h, MapZoom.baseScaleFor(w, h), zoom = z.zoom)
    zoomState.value = z.copy(panX = pan.x, panY = pan.y)
}

/**
 * Fills and outlines every lake ring first and then every state polygon, using the caller's scale
 * and offset, so the outlines line up with the dots drawn using the same transform.
 */
fun DrawScope.drawSchematic(geometry: StateGeometry, scale: Float, dx: Float, dy: Float) {
    fun screen(p: SchematicPoint) = Offset(dx + p.x * scale, dy + p.y * scale)

    geometry.lakes.forEach { ring ->
        if (ring.size >= 3) {
            val path = Path().apply {
                moveTo(screen(ring.first()).x, screen(ring.first()).y)
                ring.drop(1).forEach { p ->
                    val o = screen(p)
                    lineTo(o.x, o.y)
                }
                close()
            }
            drawPath(path, Color(0xFF0E2B3A))
            // Lake edges use a fixed 1 px line, while state edges below scale with density.
            drawPath(path, Color(0xFF1D4A5B), style = Stroke(width = 1f))
        }
    }
    geometry.states.values.forEach { polygons ->
        polygons.forEach { ring ->
            if (ring.size >= 3) {
                val path = Path().apply {
                    val first = screen(ring.first())
                    moveTo(first.x, first.y)
                    ring.drop(1).forEach { p ->
                        val o = screen(p)
                        lineTo(o.x, o.y)
                    }
                    close()
                }
                drawPath(path, Color(0xFF173A48))
                // Round caps soften the joints where the many short segments of a state edge meet.
                drawPath(path, Color(0xFF557F8C), style = Stroke(width = 1.1.dp.toPx(), cap = StrokeCap.Round))
            }
        }
    }
}

/**
 * Draws a dark backing disc so the dot stands out against the outlines, then the coloured core,
 * then a translucent outer ring.
 */
private fun DrawScope.drawMapDot(point: Offset, color: Color) {
    drawCircle(Color(0xFF081723), 5.2.dp.toPx(), point)
    drawCircle(color, 3.6.dp.toPx(), point)
    drawCircle(color.copy(alpha = 0.55f), 6.4.dp.toPx(), point, style = Stroke(0.8.dp.toPx()))
}
