/*
 * Opens a load's detail from the board and checks its fields, the net estimate, the route and
 * market-rate lookups, backhauls and the intents it starts. Server-backed sections are first
 * checked against FakeBoard's default 404 to see their failure lines. The test then sets an
 * answer, goes back and opens a load again to see the success path. Started intents are read from
 * the Robolectric activity shadow.
 */
package com.welrivel.app

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.welrivel.app.data.EscrowCopy
import com.welrivel.app.data.RoutePresentation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The load detail: fields, net estimate, route, market rates, backhauls, share, SAFER and factoring. */
@RunWith(RobolectricTestRunner::class)
class LoadDetailTest : BoardUiTest() {
    private fun open(lane: String) {
        waitForBoard()
        rule.onNodeWithText(lane).performClick()
        rule.onNodeWithTag("load_detail").assertExists()
    }

    private fun back() = rule.onNodeWithText("Back").performClick()

    /**
     * Scrolls before asserting, since most detail lines sit below the first screen.
     */
    private fun detailText(text: String) = rule.onNodeWithText(text, substring = true).performScrollTo().assertIsDisplayed()

    /**
     * Each call takes the next intent the activity started, so the calls must follow the same
     * order as the clicks.
     */
    private fun nextIntent(): Intent = shadowOf(rule.activity).nextStartedActivity

    @Test
    fun fieldsEscrowNotice_andNetEstimateWithDeadheadFromTheOrigin() {
        open("Dallas, TX → Houston, TX")
        // With no origin filter, deadhead is 0 mi and $/mi is 720/240 = 3.00. Setting origin TX
        // then makes deadhead a positive number, and the net's sign is left open.
        listOf("Equipment: Box Truck", "Weight: 10,000 lbs", "Length: 26 ft", "Commodity: Paper", "Company: Lone Star Freight",
            "Broker phone: 555-0100", "Notes: Dock to dock", EscrowCopy.NOT_LIVE, "Net +\$276 · \$3.00/mi · 240 mi + 0 mi deadhead")
            .forEach { detailText(it) }
        back()
        openFilters()
        type("origin", "TX")
        closeFilters()
        rule.onNodeWithText("Dallas, TX → Houston, TX").performClick()
        val net = rule.onNodeWithTag("net_estimate").fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        assertTrue(net, Regex("""Net [+-]\$\d+ · \$3\.00/mi · 240 mi \+ [1-9]\d* mi deadhead""").matches(net))
        back()
        rule.onNodeWithText("Houston, TX → Chicago, IL").performClick()
        // Load 1 posts with escrow and load 2 without, so the notice must be absent here.
        rule.onNodeWithTag("escrow_notice").assertDoesNotExist()
    }

    @Test
    fun routeEstimate_showsTheRoute_orTheFailureLine() {
        open("Houston, TX → Chicago, IL")
        // /api/route answers 404 by default, so the failure line appears and the posted miles
        // remain.
        rule.onNodeWithText("Check Route Estimate").performScrollTo().performClick()
        waitForText("Route estimate unavailable; showing posted miles.")
        back()
        FakeBoard.answer(
            "/api/route", 200,
            """{"ok": true, "mode": "fallback_estimate", "miles": 265.3, "driveMinutes": 318, "hasTolls": true, "tollMiles": 12.34,
               "originApprox": true, "osmExtractDate": "2026-11-30", "truckProfile": {"description": "26 ft box truck"},
               "pointsXY": [[463, 340], [475, 370], [486, 398]]}""",
        )
        rule.onNodeWithText("Dallas, TX → Houston, TX").performClick()
        rule.onNodeWithText("Check Route Estimate").performScrollTo().performClick()
        // 265.3 mi shows as 265, 318 minutes as 5 h 18 min, and 12.34 toll miles as 12.3. The net
        // and $/mi are recomputed on the routed miles: 720/265 ≈ 2.72.
        waitForText("265 mi · 5 h 18 min drive")
        listOf(RoutePresentation.FALLBACK_MODE, "26 ft box truck", "State-center estimate: origin is not in the local city index.",
            RoutePresentation.TOLL_LABEL, "≈ 12.3 mi on toll roads", "Map data extract: 2026-11-30", RoutePresentation.ATTRIBUTION,
            "Refresh Route Estimate", "Net +\$230 · \$2.72/mi · 265 mi + 0 mi deadhead").forEach { detailText(it) }
        rule.onNodeWithTag("route_map").assertExists()
        rule.onNodeWithText("OpenStreetMap copyright").performScrollTo().performClick()
        assertEquals(RoutePresentation.OSM_URL, nextIntent().dataString)
    }

    @Test
    fun marketRates_showTheStats_orTheFailureLine() {
        open("Denver, CO → Phoenix, AZ")
        // Market rates also fail on the default 404 and fall back to the local estimate.
        rule.onNodeWithText("Check Market Rates").performScrollTo().performClick()
        waitForText("Observed rates unavailable; using the local estimate.")
        back()
        FakeBoard.answer(
            "/api/rates", 200,
            """{"ok": true, "n": 3, "sufficient": true, "min": 600, "median": 650, "max": 700,
               "rpm": {"n": 2, "min": "2.72", "median": "2.82", "max": "2.93"},
               "trend": [{"week": "2026-W50", "medianRate": 700}], "message": "Few observations.", "disclaimer": "Board posts only."}""",
        )
        rule.onNodeWithText("Dallas, TX → Houston, TX").performClick()
        rule.onNodeWithText("Check Market Rates").performScrollTo().performClick()
        waitForText("3 posted loads on this lane")
        // The lines mirror the answer's fields: n, the rate min/median/max, the separate $/mi
        // stats with their own n of 2, and each trend week.
        listOf("Min \$600 · Median \$650 · Max \$700", "\$/mi: min 2.72 · median 2.82 · max 2.93 (n=2)", "2026-W50: \$700",
            "Few observations.", "Board posts only.", "Refresh Market Rates").forEach { detailText(it) }
    }

    @Test
    fun backhauls_nearTheDestination_andFromACustomOrigin_openTheMatch() {
        open("Dallas, TX → Houston, TX")
        rule.onNodeWithTag("backhauls").performScrollTo()
        // Load 2 starts in Houston, load 1's destination, so it is the one backhaul found.
        detailText("1 matching open loads")
        rule.onNodeWithTag("custom_origin").performScrollTo().performTextReplacement("Dallas, TX")
        rule.onNodeWithTag("return_toward").performScrollTo().performTextReplacement("Chicago, IL")
        rule.onNodeWithText("Radius mi").performScrollTo().performTextReplacement("300")
        detailText("Heads back toward Chicago, IL")
        // Clicking the backhaul line must open load 2's detail, which the company line confirms.
        rule.onNodeWithText("Houston, TX → Chicago, IL · \$2700 posted · ~0 mi deadhead (est.)").performScrollTo().performClick()
        detailText("Company: Gulf Haulers")
    }

    @Test
    fun shareSaferAndFactoring_startTheirIntents() {
        open("Dallas, TX → Houston, TX")
        // The default config has no factoring URL, so the button is absent.
        rule.onNodeWithText("Factoring").assertDoesNotExist()
        rule.onNodeWithText("Share").performScrollTo().performClick()
        val chooser = nextIntent()
        // Share wraps an ACTION_SEND intent inside a chooser, and its text starts with the lane
        // and then the equipment and pickup.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Dallas, TX → Houston, TX\nBox Truck · Pickup "))
        rule.onNodeWithText("SAFER").performScrollTo().performClick()
        // The SAFER lookup searches by company name, with spaces encoded as %20.
        assertEquals(
            "https://safer.fmcsa.dot.gov/query.asp?searchtype=ANY&query_type=queryCarrierSnapshot&query_param=NAME&query_string=Lone%20Star%20Freight",
            nextIntent().dataString,
        )
        back()
        // The config is fetched again only on Refresh, and only after that does the Factoring
        // button appear and open the configured URL.
        FakeBoard.answer("/api/config", 200, """{"factoringUrl": "https://app.calocapital.io/#/funding"}""")
        rule.onNodeWithText("Refresh").performClick()
        rule.onNodeWithText("Dallas, TX → Houston, TX").performClick()
        waitForText("Factoring")
        rule.onNodeWithText("Factoring").performScrollTo().performClick()
        assertEquals("https://app.calocapital.io/#/funding", nextIntent().dataString)
    }
}
