package com.welrivel.app

import android.os.Looper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf

/**
 * A local board server for the tests (okhttp3 mockwebserver). WelriVelApp reads its base URL from the
 * welrivel.baseUrl property, so [start] must run before the app is created (a @BeforeClass).
 */
object FakeBoard {
    private val server = MockWebServer()
    private val answers = mutableMapOf<String, MockResponse>()

    /** A pickup date [days] from today in New York, written as the board does ("Dec 18"). */
    fun pickupIn(days: Int): String = SimpleDateFormat("MMM d", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("America/New_York") }
        .format(Date(System.currentTimeMillis() + days * 86_400_000L))

    /** Two rated box-truck loads and an unrated hotshot with blank length and weight. */
    val LOADS = """[
      {"id": 1, "origin": "Dallas, TX", "dest": "Houston, TX", "miles": 240, "equip": "Box Truck", "rate": 720,
       "weight": "10,000 lbs", "truckLength": "26 ft", "pickup": "${pickupIn(2)}", "company": "Lone Star Freight",
       "commodity": "Paper", "brokerPhone": "555-0100", "notes": "Dock to dock", "escrow": true, "dot": "1234567",
       "postedMinutesAgo": 5, "created_at": "2026-12-16T10:00:00Z"},
      {"id": 2, "origin": "Houston, TX", "dest": "Chicago, IL", "miles": 1080, "equip": "Box Truck", "rate": 2700,
       "weight": "40000", "truckLength": "53 ft", "pickup": "${pickupIn(1)}", "company": "Gulf Haulers",
       "postedMinutesAgo": 30, "created_at": "2026-12-15T10:00:00Z"},
      {"id": 3, "origin": "Denver, CO", "dest": "Phoenix, AZ", "equip": "Hotshot", "rate": 0, "rateNote": "Call for rate",
       "weight": "", "truckLength": "", "company": "Mile High Loads", "postedMinutesAgo": 60}
    ]"""

    @JvmStatic
    fun start() {
        synchronized(this) {
            if (server.dispatcher !is BoardDispatcher) {
                server.dispatcher = BoardDispatcher
                server.start()
            }
        }
        System.setProperty("welrivel.baseUrl", server.url("/").toString().trimEnd('/'))
        reset()
    }

    /** The default answers: [LOADS], an empty config, and 404 for route and rates. */
    fun reset() = synchronized(answers) {
        answers.clear()
        answer("/api/posts", 200, """{"ok": true, "posts": $LOADS}""")
        answer("/api/config", 200, "{}")
    }

    fun answer(path: String, code: Int, body: String) = synchronized(answers) {
        answers[path] = MockResponse().setResponseCode(code).setBody(body)
    }

    private object BoardDispatcher : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = synchronized(answers) {
            answers[request.requestUrl?.encodedPath] ?: MockResponse().setResponseCode(404)
        }
    }
}

/** Leaves no queued main-looper work behind, so a later Compose test in this JVM doesn't wedge. */
fun drainMainLooper() = shadowOf(Looper.getMainLooper()).idle()
