package com.welrivel.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric, its host here, for the README's start command (tools/start.sh runs it
 * with -Dwelrivel.baseUrl pointing at the board server stand-in). Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BoardLauncher {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitUntil(60_000) {
            rule.onAllNodes(hasTestTag("board_header") and !hasText("synced never", substring = true)).fetchSemanticsNodes().isNotEmpty() ||
                rule.onAllNodesWithTag("error_banner").fetchSemanticsNodes().isNotEmpty()
        }
        rule.waitForIdle()
        println("== The board screen shows ==")
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .forEach { node -> println(node.config[SemanticsProperties.Text].joinToString(" ")) }
        saveScreenshot(rule.activity, "board")
        println("== Screenshot: target/screenshots/board.png ==")
    }
}
