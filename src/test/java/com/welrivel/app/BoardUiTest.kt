/*
 * The shared base for the screen tests: it starts FakeBoard once per class, launches MainActivity
 * through a Compose rule, and after each test resets the server answers and drains the main
 * looper. Subclasses build on the waits, card-id lookup and field helpers here.
 */
package com.welrivel.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule

/** MainActivity against [FakeBoard], with the waits and look-ups the screen tests share. */
abstract class BoardUiTest {
    companion object {
        /**
         * Must run before the rule creates the activity, because the app reads the server URL from
         * a system property at creation.
         */
        @JvmStatic @BeforeClass fun server() = FakeBoard.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() {
        // Restores the default answers so one test's overrides, such as a 500, do not leak into
        // the next.
        FakeBoard.reset()
        drainMainLooper()
    }

    fun waitForText(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A substring match, so it is satisfied by "3 of 3" as well as by any filtered count over
     * three loads.
     */
    fun waitForBoard() = waitForText("of 3 loads")

    /** Ids of the listed load cards, top to bottom. */
    fun cardIds(): List<Int> {
        rule.waitForIdle()
        // Picks every node whose test tag starts with "load_card_", sorts them by top edge to get
        // on-screen order, and parses the id from the suffix.
        return rule.onAllNodes(SemanticsMatcher("load card") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("load_card_") == true })
            .fetchSemanticsNodes()
            .sortedBy { it.boundsInRoot.top }
            .map { it.config[SemanticsProperties.TestTag].removePrefix("load_card_").toInt() }
    }

    fun openFilters() = rule.onNodeWithText("Filters").performClick()

    fun closeFilters() = rule.onNodeWithText("Hide filters").performClick()

    /** Replaces the text of the field labelled [tag] (NumberField tags fields with their label). */
    fun type(tag: String, text: String) = rule.onNodeWithTag(tag).performScrollTo().performTextReplacement(text)

    fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
}
