/*
 * Drives the board map's gesture code using real city coordinates and state outlines loaded from
 * the test assets. One test changes a callback after the first composition and checks that a tap
 * on Denver reaches the new callback, not the one present at start. The other calls
 * awaitBoardMapGestures directly inside a bare pointerInput and checks that many small moves still
 * pan the map.
 */
package com.welrivel.app.ui

import android.content.Context
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.welrivel.app.data.GeoIndex
import com.welrivel.app.data.Load
import com.welrivel.app.data.StateGeom
import com.welrivel.app.mapOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The map's gesture handlers on their own: callbacks that change after the first composition, and slow drags. */
@RunWith(RobolectricTestRunner::class)
class BoardMapGesturesTest {
    @get:Rule
    val rule = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val geo = GeoIndex.load(context)!!
    private val geometry = StateGeom.load(context.assets)!!
    private val denver = Load(id = 3, origin = "Denver, CO", dest = "Phoenix, AZ")

    @Test
    fun tapCallsTheCallbacksOfTheLatestComposition() {
        var onSelect by mutableStateOf<((Load) -> Unit)?>(null)
        var opened: Load? = null
        var selected: Load? = null
        // onSelect starts as null, so the first tap goes to onOpen.
        rule.setContent { BoardMap(listOf(denver), geo, geometry, "", 0, onOpen = { opened = it }, onFilterOrigin = {}, onSelect = onSelect) }
        val size = rule.onNodeWithTag("board_map").fetchSemanticsNode().size
        val c = GeoIndex.coords(geo, denver.origin)!!
        // mapOffset turns Denver's latitude and longitude into a pixel offset within the map
        // node's size, so the click lands on Denver's position.
        val tapDenver = { rule.onNodeWithTag("board_map").performTouchInput { click(mapOffset(size, c.lat, c.lng)) } }
        tapDenver()
        assertEquals(denver, opened)
        opened = null
        // waitForIdle lets the new onSelect recompose before the next tap. That tap must then
        // reach onSelect and leave onOpen uncalled.
        onSelect = { selected = it }
        rule.waitForIdle()
        tapDenver()
        assertEquals(denver, selected)
        assertNull(opened)
    }

    @Test
    fun slowDragPansAndIsNoTap() {
        // The map starts at zoom 2 with no pan.
        val zoom = mutableStateOf(MapZoomState(2f, 0f, 0f))
        val mapSize = mutableStateOf(IntSize.Zero)
        var tapped: Any? = null
        rule.setContent {
            // All three tap callbacks write to tapped, so any tap during the drag would show up.
            Box(
                Modifier.fillMaxWidth().height(300.dp).onSizeChanged { mapSize.value = it }.testTag("map")
                    .pointerInput(Unit) { awaitEachGesture { awaitBoardMapGestures(zoom, zoom, mapSize, listOf(denver), { tapped = it }, { tapped = it }, geometry, { tapped = it }, geo) } },
            )
        }
        // Each step stays well under the touch slop; together they cross it.
        rule.onNodeWithTag("map").performTouchInput { down(center); repeat(20) { moveBy(Offset(-3f, 0f)) }; up() }
        rule.waitForIdle()
        // Twenty moves of 3 px make a 60 px drag to the left, which must leave panX below zero.
        assertTrue("panned: ${zoom.value}", zoom.value.panX < 0f)
        assertNull(tapped)
    }
}
