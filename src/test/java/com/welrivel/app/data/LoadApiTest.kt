/*
 * Tests the size-limited body reader and the route and rates URL builders.
 */
package com.welrivel.app.data

import okhttp3.HttpUrl.Companion.toHttpUrl
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test

class LoadApiTest {
    private fun src(n: Int) = Buffer().writeUtf8("x".repeat(n))

    @Test fun readBoundedBodyAllowsExactlyMaxBytes() {
        assertEquals("x".repeat(10), readBoundedBody(src(10), declaredLength = 10, maxBytes = 10))
        // The limit counts UTF-8 bytes, not characters: "é" is 2 bytes and "€" is 3, exactly 5.
        assertEquals("é€", readBoundedBody(Buffer().writeUtf8("é€"), maxBytes = 5))
        assertThrows(ResponseTooLargeException::class.java) { readBoundedBody(src(11), maxBytes = 10) }
        // The streamed read stops one byte past the cap instead of draining the body.
        val big = src(100)
        assertThrows(ResponseTooLargeException::class.java) { readBoundedBody(big, maxBytes = 10) }
        // Of 100 bytes, 11 are read (the cap of 10 plus one), which leaves 89 in the buffer.
        assertEquals(89L, big.size)
        // A declared length over the cap fails before reading.
        assertThrows(ResponseTooLargeException::class.java) { readBoundedBody(src(0), declaredLength = 11, maxBytes = 10) }
    }

    @Test fun urlsEncodeEachParameter() {
        // Values containing spaces, commas, "&" and "=" must come back unchanged, so each
        // parameter is encoded on its own.
        val route = buildRouteUrl("https://board.example", "Salt Lake City, UT", "A&B=C, NV", "Box Truck")
        val url = route.toHttpUrl()
        assertEquals("/api/route", url.encodedPath)
        // Parameter order is fixed as origin, dest, equipment.
        assertEquals(listOf("origin", "dest", "equipment"), url.queryParameterNames.toList())
        assertEquals("Salt Lake City, UT", url.queryParameter("origin"))
        assertEquals("A&B=C, NV", url.queryParameter("dest"))
        assertEquals("Box Truck", url.queryParameter("equipment"))
        val rates = buildRatesUrl("https://board.example", "A, TX", "B, TX", "All").toHttpUrl()
        assertEquals("/api/rates", rates.encodedPath)
        assertEquals("B, TX", rates.queryParameter("dest"))
    }
}
