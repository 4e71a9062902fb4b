/*
 * Runs HttpLoadApi against a local mock server. A failed posts fetch must throw an IOException
 * that carries the board's reason, while route, rates and config failures come back as null. Each
 * reply is queued before the call that consumes it, so calls and replies pair up in order.
 */
package com.welrivel.app.data

import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: on the plain JVM a failure crossing withContext makes kotlinx.coroutines load android.os.Build,
// which then breaks every later Robolectric test in the same fork.
@RunWith(RobolectricTestRunner::class)
class HttpLoadApiTest {
    private val server = MockWebServer()
    private lateinit var api: HttpLoadApi

    @Before fun start() {
        server.start()
        // The base URL is passed without its trailing slash, and requests arrive at paths such as
        // /api/posts.
        api = HttpLoadApi(OkHttpClient(), server.url("/").toString().trimEnd('/'))
    }

    @After fun stop() = server.shutdown()

    private fun reply(code: Int, body: String) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))
    /**
     * The cast fails when the call succeeds, so every use also asserts that an IOException was
     * thrown. ResponseTooLargeException passes this cast, which shows it is one.
     */
    private fun postsFailure(): IOException = runBlocking { runCatching { api.fetchPosts() }.exceptionOrNull() as IOException }

    @Test fun fetchPostsThrowsWithTheBoardsReason() {
        // The snake_case broker_dot field fills brokerDot, and the unknown key is ignored.
        reply(200, """{"ok":true,"posts":[{"id":7,"broker_dot":"12","unknown":1}]}""")
        val posts = runBlocking { api.fetchPosts() }
        assertEquals("12", posts.single().brokerDot)
        assertEquals("/api/posts", server.takeRequest().path)
        reply(200, """{"ok":false,"error":"Board is down"}""")
        assertEquals("Board is down", postsFailure().message)
        // A blank error string is replaced by the generic message.
        reply(200, """{"ok":false,"error":" "}""")
        assertEquals("Board returned an error", postsFailure().message)
        // A non-200 status fails with its code even when the body says ok.
        reply(500, """{"ok":true,"posts":[]}""")
        assertEquals("HTTP 500", postsFailure().message)
        reply(200, " ".repeat((MAX_RESPONSE_BYTES + 1).toInt()))
        assertTrue(postsFailure() is ResponseTooLargeException)
    }

    @Test fun routeRatesAndConfigFailuresBecomeNull(): Unit = runBlocking {
        // ok=false gives null even though the body carries miles.
        reply(200, """{"ok":false,"error":"no route","miles":10.0}""")
        assertNull(api.fetchRoute("Dallas, TX", "Houston, TX", "Box Truck"))
        assertEquals("Dallas, TX", server.takeRequest().requestUrl!!.queryParameter("origin"))
        reply(200, """{"ok":true,"miles":240.5}""")
        assertEquals(240.5, api.fetchRoute("Dallas, TX", "Houston, TX", "Box Truck")!!.miles!!, 0.0)
        reply(200, """{"ok":false}""")
        assertNull(api.fetchRates("Dallas, TX", "Houston, TX", "All"))
        reply(200, "{not json")
        assertNull(api.fetchConfig())
        reply(503, "{}")
        assertNull(api.fetchConfig())
        reply(200, """{"factoringUrl":"https://app.calocapital.io/#/funding"}""")
        assertEquals("https://app.calocapital.io/#/funding", api.fetchConfig()!!.factoringUrl)
    }
}
