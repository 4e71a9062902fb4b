/*
 * Exercises the board map card under native graphics, so screenshots hold real pixels that can be
 * counted and compared. Taps are placed with mapOffset, which repeats the map's projection at its
 * initial view. Zoom state is read back through the zoom label, such as "1.2x". The US chip resets
 * the view between gestures that need the initial zoom.
 */
package com.welrivel.app

import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.unit.IntSize
import com.welrivel.app.data.GeoIndex
import com.welrivel.app.data.StateGeom
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The board map card: drawing, taps on dots and states, zoom buttons, region chips, pinch, wheel and drag. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BoardMapTest : BoardUiTest() {
    /**
     * The exact colour that state shapes are drawn in. Both pixel tests compare screenshot pixels
     * against it.
     */
    private val STATE_FILL = Color.rgb(0x17, 0x3A, 0x48)

    /**
     * The toggle's label changing to "Hide map" confirms the map opened.
     */
    private fun showMap() {
        waitForBoard()
        rule.onNodeWithText("Show map").performClick()
        rule.onNodeWithText("Hide map").assertIsDisplayed()
    }

    /**
     * Reads the live size of the "board_map" node, so taps land right whatever size the map is
     * laid out at.
     */
    private fun mapOffset(lat: Double, lng: Double) = mapOffset(rule.onNodeWithTag("board_map").fetchSemanticsNode().size, lat, lng)

    @Test
    fun map_drawsStatesAndLoadDots() {
        showMap()
        rule.waitForIdle()
        val bitmap = saveScreenshot(rule.activity, "board-map")
        var stateFill = 0
        var dots = 0
        // Samples every second pixel in both directions, so the counts are about a quarter of the
        // true pixel totals and the thresholds are set low to match.
        for (y in 0 until bitmap.height step 2) for (x in 0 until bitmap.width step 2) {
            when (bitmap.getPixel(x, y)) {
                STATE_FILL -> stateFill++
                Color.rgb(0x4C, 0xCB, 0x86), Color.rgb(0x3E, 0x8F, 0xAE) -> dots++
            }
        }
        assertTrue("states drawn: $stateFill", stateFill > 1000)
        assertTrue("load dots drawn: $dots", dots > 10)
    }

    @Test
    fun tapOnTexas_setsTheOriginFilter() {
        showMap()
        // This point falls in Texas. Loads 1 and 2 start in Texas, which gives "2 of 3 loads", and
        // the filter panel then shows TX as the origin.
        rule.onNodeWithTag("board_map").performTouchInput { click(mapOffset(31.0, -100.5)) }
        waitForText("2 of 3 loads")
        openFilters()
        rule.onNodeWithText("TX").assertExists()
    }

    @Test
    fun tapOnDot_opensThatLoad() {
        showMap()
        // Uses the app's own geo index, so the tap lands on the dot the map draws for load 3's
        // origin.
        val denver = GeoIndex.coords(GeoIndex.load(rule.activity), "Denver, CO")!!
        rule.onNodeWithTag("board_map").performTouchInput { click(mapOffset(denver.lat, denver.lng)) }
        rule.onNodeWithTag("load_detail").assertExists()
        rule.onNodeWithText("Denver, CO → Phoenix, AZ").assertIsDisplayed()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun zoomButtonsRegionsPinchWheelAndDrag() {
        showMap()
        // One "+" step goes from 1.0x to 1.2x, and "-" steps back before the region chip sets its
        // own zoom.
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("1.2x").assertExists()
        rule.onNodeWithText("-").performClick()
        rule.onNodeWithText("Midwest").performClick()
        rule.onNodeWithText("2.4x").assertExists()
        val before = saveScreenshot(rule.activity, "map-before-drag")
        val mapTop = rule.onNodeWithTag("board_map").fetchSemanticsNode().boundsInRoot.top.toInt()
        // Scans column x = 200 above the map's top edge for the state fill, checking that zoomed
        // drawing is clipped to the card.
        assertTrue("the zoomed map stays inside its card", (0 until mapTop).none { y -> before.getPixel(200, y) == STATE_FILL })
        // A 200 px horizontal swipe must change the picture; comparing two screenshots detects the
        // pan.
        rule.onNodeWithTag("board_map").performTouchInput { swipeLeft(startX = centerX + 100f, endX = centerX - 100f) }
        rule.waitForIdle()
        assertFalse("a drag pans the map", before.sameAs(saveScreenshot(rule.activity, "map-after-drag")))
        rule.onNodeWithText("US").performClick()
        rule.onNodeWithText("1.0x").assertExists()
        val map = rule.onNodeWithTag("board_map")
        // The pointers start 40 px apart and end 120 px apart, and from 1.0x that spread ratio
        // gives 3.0x.
        map.performTouchInput { down(0, center - Offset(20f, 0f)); down(1, center + Offset(20f, 0f)) }
        map.performTouchInput { updatePointerTo(0, center - Offset(60f, 0f)); updatePointerTo(1, center + Offset(60f, 0f)); move() }
        map.performTouchInput { up(0); up(1) }
        rule.onNodeWithText("3.0x").assertExists()
        rule.onNodeWithText("US").performClick()
        // After a reset to 1.0x, one wheel scroll at the centre zooms a single step, to 1.2x.
        rule.onNodeWithTag("board_map").performMouseInput { moveTo(center); scroll(15f) }
        rule.onNodeWithText("1.2x").assertExists()
    }
}

/** Where a map of [size], at its initial view, draws the point [lat], [lng]: the same transform as BoardMap's Canvas. */
fun mapOffset(size: IntSize, lat: Double, lng: Double): Offset {
    // Fits the 960 × 520 projection inside the node while keeping its aspect ratio, then centres
    // it. For a 480 × 520 node, s = min(0.5, 1.0) = 0.5, the x margin is 0 and the y margin is
    // (520 − 260) / 2 = 130.
    val s = minOf(size.width / 960f, size.height / 520f)
    val p = StateGeom.project(lat, lng)
    return Offset((size.width - 960f * s) / 2f + p.x * s, (size.height - 520f * s) / 2f + p.y * s)
}
