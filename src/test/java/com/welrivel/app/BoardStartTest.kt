/*
 * Covers the first sync into Room and how the board behaves on a refresh that fails or a
 * pull-to-refresh. Each test rewires FakeBoard's answer for /api/posts before triggering the
 * reload.
 */
package com.welrivel.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.welrivel.app.data.RoomLoadStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BoardStartTest : BoardUiTest() {
    @Test
    fun start_pullsLoadsIntoRoomAndListsThem() {
        waitForBoard()
        rule.onNodeWithText("Dallas, TX → Houston, TX").assertIsDisplayed()
        rule.onNodeWithTag("board_header").assertTextContains("3 of 3 loads · synced just now", substring = true)
        val app = rule.activity.application as WelriVelApp
        // Reads the Room table directly, so rows must be stored and not just shown; the store
        // returns them with the highest id first.
        assertEquals(listOf(3, 2, 1), runBlocking { RoomLoadStore(app.database).all() }.map { it.id })
    }

    @Test
    fun refresh_whenServerFails_showsBannerAndKeepsCachedRows() {
        waitForBoard()
        // Only the next fetch gets a 500. The banner must appear while the rows loaded earlier
        // stay on screen.
        FakeBoard.answer("/api/posts", 500, "")
        rule.onNodeWithText("Refresh").performClick()
        waitForText("Board unreachable (HTTP 500).")
        rule.onNodeWithText("Houston, TX → Chicago, IL").assertIsDisplayed()
        rule.onNodeWithText("Dallas, TX → Houston, TX").assertIsDisplayed()
    }

    @Test
    fun pullToRefresh_repullsTheBoard() {
        waitForBoard()
        // The new answer holds a single load with only an origin and a destination. The header's
        // "1 of 1" shows that the pull replaced the old rows instead of adding to them.
        FakeBoard.answer("/api/posts", 200, """{"ok": true, "posts": [{"id": 9, "origin": "Reno, NV", "dest": "Boise, ID"}]}""")
        rule.onNodeWithTag("pull_to_refresh").performTouchInput { swipeDown() }
        waitForText("Reno, NV → Boise, ID")
        rule.onNodeWithTag("board_header").assertTextContains("1 of 1 loads", substring = true)
    }
}
