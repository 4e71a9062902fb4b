/*
 * Fits a fixed-size map into a viewport and computes zoom level and pan offsets for it.
 * baseScaleFor gives the scale at which the whole map fits, and wheelFactor turns wheel or
 * touchpad deltas into a zoom multiplier. zoomAt applies that multiplier within
 * MIN_ZOOM..MAX_ZOOM, and anchorPan keeps the map point under the cursor fixed. clampPan then
 * limits the pan so the map cannot be dragged past its edges. Bad geometry or non-finite input
 * returns the identity state rather than throwing, which keeps values valid for MapZoomState's
 * init checks.
 */
package com.welrivel.app.ui

import kotlin.math.min
import kotlin.math.pow

/** Zoom + strict pan clamping for the interactive US route map. */
object MapZoom {
    const val MAP_WIDTH = 960f
    const val MAP_HEIGHT = 520f
    const val MIN_ZOOM = 1f
    const val MAX_ZOOM = 6f
    const val STEP = 1.2f

    fun identity() = MapZoomState()
    fun identityPan() = MapPan(0f, 0f)

    /**
     * The map fits the viewport on its tighter side; for example, 480x520 gives min(0.5, 1.0) =
     * 0.5. A zero, negative or non-finite input returns 0, which validGeometry later rejects as a
     * base scale.
     */
    fun baseScaleFor(viewportW: Float, viewportH: Float, mapW: Float = MAP_WIDTH, mapH: Float = MAP_HEIGHT): Float {
        if (!viewportW.isFinite() || !viewportH.isFinite() || !mapW.isFinite() || !mapH.isFinite() ||
            viewportW <= 0f || viewportH <= 0f || mapW <= 0f || mapH <= 0f
        ) return 0f
        val s = min(viewportW / mapW, viewportH / mapH)
        return if (s.isFinite() && s > 0f) s else 0f
    }

    fun wheelFactor(angleDeltaY: Float, pixelDeltaY: Float): Float {
        val wheelY = if (angleDeltaY.isFinite()) angleDeltaY else 0f
        val scrollY = if (pixelDeltaY.isFinite()) pixelDeltaY else 0f
        // A wheel angle delta wins when it is present; pixel deltas are multiplied by 8, so 15 px
        // counts the same as one 120-unit notch.
        val deltaY = if (wheelY != 0f) wheelY else scrollY * 8f
        if (!deltaY.isFinite() || deltaY == 0f) return 1f
        // One notch of 120 equals one STEP; for example, 120 gives 1.2 and -240 gives 1.2^-2 ≈
        // 0.694. The clamp to ±4 bounds one event's factor to about 0.482..2.074.
        val normalized = (deltaY / 120f).coerceIn(-4f, 4f)
        return STEP.toDouble().pow(normalized.toDouble()).toFloat()
    }

    fun clampPan(
        panX: Float,
        panY: Float,
        viewportW: Float,
        viewportH: Float,
        baseScale: Float,
        mapW: Float = MAP_WIDTH,
        mapH: Float = MAP_HEIGHT,
        zoom: Float,
    ): MapPan {
        if (!panX.isFinite() || !panY.isFinite()) return identityPan()
        if (!validGeometry(viewportW, viewportH, baseScale, mapW, mapH)) return identityPan()
        if (!zoom.isFinite() || zoom < MIN_ZOOM) return identityPan()

        val scale = baseScale * zoom
        if (!scale.isFinite() || scale <= 0f) return identityPan()

        // Pan may move at most half the amount the scaled map overflows the viewport. With a
        // 960x520 viewport, base 1 and zoom 2, that gives maxX = (1920-960)/2 = 480 and maxY =
        // 260. At zoom 1 the bound is 0, so the pan snaps to centre.
        val maxX = ((mapW * scale - viewportW) / 2f).coerceAtLeast(0f)
        val maxY = ((mapH * scale - viewportH) / 2f).coerceAtLeast(0f)
        if (!maxX.isFinite() || !maxY.isFinite()) return identityPan()
        return MapPan(
            x = panX.coerceIn(-maxX, maxX),
            y = panY.coerceIn(-maxY, maxY),
        )
    }

    fun anchorPan(
        viewX: Float,
        viewY: Float,
        viewportW: Float,
        viewportH: Float,
        baseScale: Float,
        mapW: Float,
        mapH: Float,
        targetZoom: Float,
        currentZoom: Float,
        currentPanX: Float,
        currentPanY: Float,
    ): MapPan {
        if (!viewX.isFinite() || !viewY.isFinite() || !targetZoom.isFinite() || !currentZoom.isFinite() ||
            !currentPanX.isFinite() || !currentPanY.isFinite()
        ) {
            return identityPan()
        }
        if (!validGeometry(viewportW, viewportH, baseScale, mapW, mapH)) return identityPan()
        if (targetZoom < MIN_ZOOM || currentZoom < MIN_ZOOM) return identityPan()

        val oldScale = baseScale * currentZoom
        if (!oldScale.isFinite() || oldScale <= 0f) return identityPan()
        // Screen position of the map's top-left corner: the centring offset plus the current pan.
        // The next two lines invert it to find the map point under (viewX, viewY).
        val oldOx = (viewportW - mapW * oldScale) / 2f + currentPanX
        val oldOy = (viewportH - mapH * oldScale) / 2f + currentPanY
        val mapX = (viewX - oldOx) / oldScale
        val mapY = (viewY - oldOy) / oldScale
        val newScale = baseScale * targetZoom
        if (!newScale.isFinite() || newScale <= 0f) return identityPan()
        // Moves the origin so the same map point stays at viewX/viewY under the new scale, then
        // subtracts the new centring offset to get back a pan value.
        val newOx = viewX - mapX * newScale
        val newOy = viewY - mapY * newScale
        val rawPanX = newOx - (viewportW - mapW * newScale) / 2f
        val rawPanY = newOy - (viewportH - mapH * newScale) / 2f
        if (!rawPanX.isFinite() || !rawPanY.isFinite()) return identityPan()
        // Worked example: viewport 960x520, base 1, zoom 1→2, cursor (960,260), no pan. oldOx = 0,
        // mapX = 960, newOx = -960, so rawPanX = -960 + 480 = -480, which lies within ±480.
        return clampPan(rawPanX, rawPanY, viewportW, viewportH, baseScale, mapW, mapH, targetZoom)
    }

    fun zoomAt(
        px: Float,
        py: Float,
        width: Float,
        height: Float,
        baseScale: Float,
        mapW: Float = MAP_WIDTH,
        mapH: Float = MAP_HEIGHT,
        zoom: Float,
        factor: Float,
        panX: Float = 0f,
        panY: Float = 0f,
    ): MapZoomState {
        if (!px.isFinite() || !py.isFinite() || !zoom.isFinite() || !factor.isFinite() || factor <= 0f) {
            return identity()
        }
        if (!panX.isFinite() || !panY.isFinite()) return identity()
        if (!validGeometry(width, height, baseScale, mapW, mapH)) return identity()

        // zoom times factor is clamped, so repeated wheel events stop at 1 and 6. If the incoming
        // zoom is below 1, anchorPan rejects it and the pan resets.
        val next = (zoom * factor).coerceIn(MIN_ZOOM, MAX_ZOOM)
        if (!next.isFinite()) return identity()
        val pan = anchorPan(
            px, py, width, height, baseScale, mapW, mapH, next, zoom, panX, panY,
        )
        return MapZoomState(zoom = next, panX = pan.x, panY = pan.y)
    }

    /** "Zoom here": centre a named region; only the Midwest has a preset, anything else resets. */
    fun regionPreset(
        region: String,
        viewportW: Float,
        viewportH: Float,
        baseScale: Float,
        mapW: Float = MAP_WIDTH,
        mapH: Float = MAP_HEIGHT,
    ): MapZoomState {
        // "US" and any region other than "Midwest" (case-insensitive) return the unzoomed state.
        if (region.equals("US", true)) return identity()
        val (tx, ty) = when {
            region.equals("Midwest", true) -> 615f to 240f
            else -> return identity()
        }
        if (!validGeometry(viewportW, viewportH, baseScale, mapW, mapH)) return identity()
        val target = 2.4f
        val sc = baseScale * target
        // The pan is solved so that map point (tx, ty) lands at the viewport centre at zoom 2.4;
        // clampPan may then pull it back if that would expose space past a map edge.
        val pan = clampPan(
            panX = viewportW / 2f - tx * sc - (viewportW - mapW * sc) / 2f,
            panY = viewportH / 2f - ty * sc - (viewportH - mapH * sc) / 2f,
            viewportW = viewportW, viewportH = viewportH, baseScale = baseScale, mapW = mapW, mapH = mapH,
            zoom = target,
        )
        return MapZoomState(zoom = target, panX = pan.x, panY = pan.y)
    }

    /**
     * True only when every size and the base scale are finite and strictly positive.
     */
    private fun validGeometry(viewportW: Float, viewportH: Float, baseScale: Float, mapW: Float, mapH: Float): Boolean =
        viewportW.isFinite() && viewportH.isFinite() && baseScale.isFinite() && mapW.isFinite() && mapH.isFinite() &&
            viewportW > 0f && viewportH > 0f && baseScale > 0f && mapW > 0f && mapH > 0f
}
