package com.welrivel.app.data

import okhttp3.HttpUrl.Companion.toHttpUrl
import okio.Buffer
import okio.BufferedSource

/**
 * Contract for fetching the public board feed.
 *
 * Production wiring passes [HttpLoadApi].
 */
interface LoadApi {
    /** Load all currently-listed posts. Throws on transport/decode failure. */
    suspend fun fetchPosts(): List<Load>

    /** Load the live board render config. Null on failure. */
    suspend fun fetchConfig(): BoardConfig?

    /**
     * Fetch route and rate data for an origin/dest/equipment triple; null when
     * unavailable. Defaulted to null so implementations may omit them.
     */
    suspend fun fetchRoute(origin: String, dest: String, equipment: String): RouteResult? = null
    /**
     * The default null lets callers treat an unimplemented lookup the same as unavailable data.
     */
    suspend fun fetchRates(origin: String, dest: String, equipment: String): RatesResult? = null
}

/**
 * Hard ceiling on the board response we will buffer. Stops a hostile/misfiring
 * endpoint from exhausting memory via an unbounded `bytes()`.
 */
const val MAX_RESPONSE_BYTES: Long = 2L * 1024 * 1024 // 2 MiB

/**
 * Read at most [maxBytes] from [source], failing fast when it is exceeded.
 *
 * The declared `Content-Length` is checked first (cheap reject); the streamed
 * count is the authoritative guard for chunked/absent headers.
 */
internal fun readBoundedBody(
    source: BufferedSource,
    declaredLength: Long = -1L,
    maxBytes: Long = MAX_RESPONSE_BYTES,
): String {
    // An unknown length (-1) never triggers this early reject.
    if (declaredLength > maxBytes) throw ResponseTooLargeException()
    val buffer = Buffer()
    // Stream in bounded increments so we can abort the moment we cross the
    // ceiling instead of buffering the whole (possibly hostile) entity.
    while (buffer.size <= maxBytes) {
        // Ask for one byte past the ceiling so an oversize body shows up without reading further.
        // With a 2 MiB ceiling and 2 MiB − 10 bytes buffered, want is 11.
        val want = maxBytes + 1 - buffer.size
        // read returns -1 at end of stream, which ends the loop.
        if (want <= 0L || source.read(buffer, want) <= 0L) break
    }
    // A body of exactly maxBytes passes; maxBytes + 1 is rejected.
    if (buffer.size > maxBytes) throw ResponseTooLargeException()
    // Decoded as UTF-8 whatever charset the response declares.
    return buffer.readUtf8()
}

/**
 * Build the `/api/route` URL with all three params percent-encoded via
 * HttpUrl's `addQueryParameter`. A free-typed `origin` like
 * "Salt Lake City UT" contains spaces/commas that, interpolated raw, corrupt
 * the query string.
 */
fun buildRouteUrl(baseUrl: String, origin: String, dest: String, equipment: String): String =
    "$baseUrl/api/route".toHttpUrl().newBuilder()
        .addQueryParameter("origin", origin)
        .addQueryParameter("dest", dest)
        .addQueryParameter("equipment", equipment)
        .build()
        .toString()

/** Build the `/api/rates` URL; params encoded as in [buildRouteUrl]. */
fun buildRatesUrl(baseUrl: String, origin: String, dest: String, equipment: String): String =
    "$baseUrl/api/rates".toHttpUrl().newBuilder()
        .addQueryParameter("origin", origin)
        .addQueryParameter("dest", dest)
        .addQueryParameter("equipment", equipment)
        .build()
        .toString()
