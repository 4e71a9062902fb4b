/*
 * Fetches the board's posts, config, route and rate data over HTTP and decodes the JSON replies.
 * Each public method switches to the IO dispatcher and calls fetch, which sends a GET with the
 * user agent and a JSON Accept header, rejects non-2xx statuses and reads the body under
 * readBoundedBody's size cap. fetchPosts throws on any failure or on a reply whose ok flag is
 * false. The other three methods return null in those cases.
 */
package com.welrivel.app.data

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Live network [LoadApi] backed by OkHttp + kotlinx.serialization against the
 * board's `/api/posts`, `/api/config`, `/api/route` and `/api/rates` endpoints.
 */
class HttpLoadApi(
    private val client: OkHttpClient = defaultClient(),
    private val baseUrl: String = DEFAULT_BASE_URL,
    private val userAgent: String = defaultUserAgent(),
) : LoadApi {

    override suspend fun fetchPosts(): List<Load> = withContext(Dispatchers.IO) {
        val response = json.decodeFromString<PostsResponse>(fetch("$baseUrl/api/posts"))
        if (!response.ok) {
            // A missing or blank error text falls back to the generic message, so the thrown
            // exception never carries an empty message.
            throw IOException(response.error?.takeIf { it.isNotBlank() } ?: "Board returned an error")
        }
        response.posts
    }

    override suspend fun fetchConfig(): BoardConfig? = withContext(Dispatchers.IO) {
        // runCatching turns transport, size and decode failures alike into null.
        runCatching { json.decodeFromString<BoardConfig>(fetch("$baseUrl/api/config")) }
            .getOrNull()
    }

    override suspend fun fetchRoute(
        origin: String,
        dest: String,
        equipment: String,
    ): RouteResult? = withContext(Dispatchers.IO) {
        runCatching {
            val url = buildRouteUrl(baseUrl, origin, dest, equipment)
            val resp = json.decodeFromString<RouteResult>(fetch(url))
            // A reply that parses but reports ok false is treated the same as a failed call.
            if (!resp.ok) null else resp
        }.getOrNull()
    }

    override suspend fun fetchRates(
        origin: String,
        dest: String,
        equipment: String,
    ): RatesResult? = withContext(Dispatchers.IO) {
        runCatching {
            val url = buildRatesUrl(baseUrl, origin, dest, equipment)
            val resp = json.decodeFromString<RatesResult>(fetch(url))
            if (!resp.ok) null else resp
        }.getOrNull()
    }

    private fun fetch(url: String): String {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", userAgent)
            .header("Accept", "application/json")
            .get()
            .build()
        // use closes the response on both the return path and the throw paths, which releases the
        // connection.
        client.newCall(request).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            val body = r.body ?: throw IOException("Empty response")
            // contentLength is -1 when the length is unknown, and that value skips the early
            // header check in readBoundedBody.
            return readBoundedBody(body.source(), body.contentLength())
        }
    }

    companion object {
        const val DEFAULT_BASE_URL = "https://loadboard.example"

        val json = Json {
            ignoreUnknownKeys = true // board may add fields; never crash the feed
            // With explicitNulls off, a nullable field that is missing from the reply decodes as
            // null.
            explicitNulls = false
        }

        fun defaultUserAgent(): String =
            "LoadBoard-Android/0.3.0 (com.welrivel.app)"

        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }
}
