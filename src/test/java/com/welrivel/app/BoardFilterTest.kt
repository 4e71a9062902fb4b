/*
 * Drives the board's filter panel, search, sort, save, hide, cost fields and view toggle through
 * the helpers in BoardUiTest. Every test runs against FakeBoard's default answer: loads 1 and 2
 * are rated box trucks, and load 3 is an unrated hotshot with no miles, pickup, length or weight.
 * Most tests go through filtered(). Filter state persists across its calls within a test, so each
 * call builds on the settings left by the one before.
 */
package com.welrivel.app

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.welrivel.app.data.SharedPreferencesCostSettingsStore
import com.welrivel.app.data.SharedPreferencesSavedLoadsStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The board's search, filters, sort, reset, save, hide, cost fields and view mode, used as a person would. */
@RunWith(RobolectricTestRunner::class)
class BoardFilterTest : BoardUiTest() {
    /**
     * The cast is used to reach the app's repository and context, so the test can build a second
     * view model and preference stores directly.
     */
    private val app get() = rule.activity.application as WelriVelApp

    /**
     * Settings are not cleared between calls. originAndDestinationRadius depends on this: its
     * radius step reuses the origin typed one call earlier.
     */
    private fun filtered(vararg steps: () -> Unit): List<Int> {
        waitForBoard()
        openFilters()
        steps.forEach { it() }
        closeFilters()
        return cardIds()
    }

    @Test
    fun search_matchesEveryToken_andClearRestoresTheList() {
        waitForBoard()
        rule.onNodeWithTag("search").performTextInput("gulf haulers")
        assertEquals(listOf(2), cardIds())
        rule.onNodeWithTag("search").performTextInput(" zzz")
        rule.onNodeWithTag("empty_reason").assertTextContains("No loads match your filters.")
        rule.onNodeWithText("Clear").performClick()
        assertEquals(listOf(1, 2, 3), cardIds())
    }

    @Test
    fun equipmentRatedAndLoadSizeFilters() {
        // Load 3 is the only hotshot, and loads 1 and 2 are the rated box trucks. TL keeps only
        // load 2, the 53 ft, 40000 lb load.
        assertEquals(listOf(3), filtered({ click("Hotshot") }))
        assertEquals(listOf(1, 2), filtered({ click("Box Truck") }, { click("Rated only") }))
        assertEquals(listOf(2), filtered({ click("TL") }))
    }

    @Test
    fun pickupWindow_keepsUnparsedPickups() {
        // Load 2 picks up tomorrow, load 1 in two days, and load 3 has no pickup. The date-less
        // load survives both windows, so Today keeps only load 3.
        assertEquals(listOf(2, 3), filtered({ click("Tomorrow") }))
        assertEquals(listOf(3), filtered({ click("Today") }))
    }

    @Test
    fun maxLengthAndWeight_dropBlankRowsAndDiscloseThem() {
        // A 40 ft limit keeps load 1 (26 ft) and drops load 2 (53 ft), and load 3's blank length
        // is counted in the footer. In the second call, 53 ft admits load 2, but 20000 lbs rejects
        // its 40000.
        assertEquals(listOf(1), filtered({ type("Max length ft", "40") }))
        rule.onNodeWithText("1 hidden for a blank length").assertExists()
        assertEquals(listOf(1), filtered({ type("Max length ft", "53") }, { type("Max weight lbs", "20000") }))
        rule.onNodeWithText("1 hidden for a blank weight").assertExists()
    }

    @Test
    fun minimumRatePerMile() {
        // Rates per mile are 720/240 = 3.00 for load 1 and 2700/1080 = 2.50 for load 2; load 3 has
        // no rate, so a 2.8 floor keeps load 1.
        assertEquals(listOf(1), filtered({ type("Min \$/mi", "2.8") }))
    }

    @Test
    fun originAndDestinationRadius() {
        // With no radius, no load starts at Fort Worth. A 60 mi radius then takes in Dallas.
        // Clearing the origin and asking for loads within 200 mi of Austin keeps only the load
        // bound for Houston.
        assertEquals(emptyList<Int>(), filtered({ type("origin", "Fort Worth, TX") }))
        assertEquals(listOf(1), filtered({ type("Origin radius mi", "60") }))
        assertEquals(listOf(1), filtered({ type("origin", "") }, { type("dest", "Austin, TX") }, { type("Destination radius mi", "200") }))
    }

    @Test
    fun sort_eachOrderPutsItsLoadFirst() {
        // A 999 mi radius around Oklahoma City keeps all three loads before the sorts run.
        // Expected leaders: load 2 has the top rate ($2700) and the soonest pickup (tomorrow),
        // while load 1 has the best $/mi (3.00), the shortest haul (240 mi) and the newest post (5
        // min).
        assertEquals(listOf(1, 2, 3), filtered({ type("origin", "Oklahoma City, OK") }, { type("Origin radius mi", "999") }))
        mapOf("Highest Rate" to 2, "Best \$/mi" to 1, "Pickup Soonest" to 2, "Shortest Haul" to 1, "Shortest Deadhead" to 1, "Newest" to 1)
            .forEach { (label, first) -> assertEquals(label, first, filtered({ click(label) }).first()) }
    }

    @Test
    fun reset_clearsFiltersAndSort() {
        // Reset must undo the equipment, sort and origin together, returning all three loads in
        // default order.
        assertEquals(listOf(3), filtered({ click("Hotshot") }, { click("Highest Rate") }, { type("origin", "Denver") }))
        assertEquals(listOf(1, 2, 3), filtered({ click("Reset filters") }))
    }

    @Test
    fun save_marksTheCard_filtersSavedOnly_andSurvivesARestart() {
        waitForBoard()
        // Every card has its own Save button, so the match is scoped to the button inside card 2.
        rule.onNode(hasText("Save") and hasAnyAncestor(hasTestTag("load_card_2"))).performClick()
        rule.onNode(hasText("Saved") and hasAnyAncestor(hasTestTag("load_card_2"))).assertExists()
        assertEquals(listOf(2), filtered({ click("Saved only") }))
        // A fresh view model over the same SharedPreferences store stands in for a restart and
        // must read back id 2.
        val restarted = BoardViewModel(app.repository, SharedPreferencesSavedLoadsStore(app))
        assertEquals(setOf(2), restarted.state.value.savedIds)
    }

    @Test
    fun hide_fromTheDetail_dropsTheLoadForTheSession() {
        waitForBoard()
        rule.onNodeWithText("Dallas, TX → Houston, TX").performClick()
        rule.onNodeWithText("Hide").performClick()
        // A hidden load still counts in the header total, which is why it reads 2 of 3.
        rule.onNodeWithTag("board_header").assertTextContains("2 of 3 loads", substring = true)
        assertEquals(listOf(2, 3), cardIds())
    }

    @Test
    fun costSettings_changeTheCardsNet_andArePersisted() {
        waitForBoard()
        // The card shows the net from the default costs. Clearing Cost $/mi makes the fields below
        // apply: 240 mi / 8 mpg = 30 gal × $4 = $120 fuel, plus 0.5 × 240 = $120 fixed, and 720 −
        // 240 gives +$480.
        rule.onNodeWithText("240 mi · \$3.00/mi · Net +\$276").assertExists()
        filtered({ type("Cost \$/mi", "") }, { type("MPG", "8") }, { type("Diesel \$/gal", "4") }, { type("Fixed \$/mi", "0.5") })
        rule.onNodeWithText("240 mi · \$3.00/mi · Net +\$480").assertExists()
        assertEquals("8", SharedPreferencesCostSettingsStore(app).load().mpg)
    }

    @Test
    fun tableView_togglesWithCards() {
        waitForBoard()
        // Table mode replaces the cards with tagged rows, and switching back to Cards brings back
        // all three cards in order.
        rule.onNodeWithText("Table").performClick()
        rule.onNodeWithTag("load_table_header").assertExists()
        rule.onNodeWithTag("load_row_2").assertExists()
        rule.onNodeWithText("Cards").performClick()
        assertEquals(listOf(1, 2, 3), cardIds())
    }
}
