package com.welrivel.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertTextContains
import com.welrivel.app.data.RoomLoadStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BoardStartTest {
    companion object {
        @JvmStatic @BeforeClass fun server() = FakeBoard.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() {
        FakeBoard.reset()
        drainMainLooper()
    }

    private fun waitForText(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun start_pullsLoadsIntoRoomAndListsThem() {
        waitForText("Houston, TX → Chicago, IL")
        rule.onNodeWithText("Dallas, TX → Houston, TX").assertIsDisplayed()
        rule.onNodeWithTag("board_header").assertTextContains("3 of 3 loads · synced just now")
        val app = rule.activity.application as WelriVelApp
        assertEquals(listOf(3, 2, 1), runBlocking { RoomLoadStore(app.database).all() }.map { it.id })
    }

    @Test
    fun refresh_whenServerFails_showsBannerAndKeepsCachedRows() {
        waitForText("Houston, TX → Chicago, IL")
        FakeBoard.answer("/api/posts", 500, "")
        rule.onNodeWithText("Refresh").performClick()
        waitForText("Board unreachable (HTTP 500).")
        rule.onNodeWithText("Houston, TX → Chicago, IL").assertIsDisplayed()
        rule.onNodeWithText("Dallas, TX → Houston, TX").assertIsDisplayed()
    }
}
