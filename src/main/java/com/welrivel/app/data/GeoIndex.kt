/*
 * Loads a table of city and state coordinates from JSON in the app's assets, in a stream or in a
 * file, and turns free-text place names into points. The assets load is cached once it succeeds.
 * coords resolves a place string first against the city index and then against state points.
 * haversineMiles, estRoadMiles, deadheadMiles and milesFor then turn two resolved points into
 * straight-line or estimated road miles. The second geometry file only adds counts of its state
 * shapes and lakes.
 */
package com.welrivel.app.data

import android.content.Context
import android.content.res.AssetManager
import java.io.File
import java.io.InputStream
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object GeoIndex {

    const val CITIES_ASSET   = "geo/cities.json"
    const val GEOMETRY_ASSET = "geo/state-geom.json"

    const val EARTH_RADIUS_MILES = 3958.7613
    /**
     * Multiplier applied to straight-line miles to estimate road distance.
     */
    const val ROAD_FACTOR = 1.18

    /**
     * Matches a lowercased "name, xx" string, with the two-letter code in group 2 and spacing
     * after the comma optional.
     */
    private val placePattern = Regex("""^(.*),\s*([a-z]{2})$""")

    /**
     * Stays null until a load succeeds, so a failed load is retried on the next call.
     */
    private var cached: GeoData? = null

    /** Loads the data shipped in assets/. Cached in-process. */
    fun load(context: Context): GeoData? = load(context.assets)

    fun load(assets: AssetManager): GeoData? {
        // A successful result is returned on every later call, whichever AssetManager is passed.
        cached?.let { return it }
        // Any missing asset or parse failure makes the result null.
        val loaded = runCatching {
            val citiesJson   = assets.open(CITIES_ASSET).bufferedReader().use { it.readText() }
            val geometryJson = assets.open(GEOMETRY_ASSET).bufferedReader().use { it.readText() }
            fromJson(citiesJson, geometryJson)
        }.getOrNull()
        if (loaded != null) cached = loaded
        return loaded
    }

    /** Parses from streams / files. */
    fun fromStreams(cities: InputStream, geometry: InputStream? = null): GeoData? =
        runCatching {
            val citiesJson = cities.bufferedReader().use { it.readText() }
            val geometryJson = geometry?.bufferedReader()?.use { it.readText() }
            fromJson(citiesJson, geometryJson)
        }.getOrNull()

    fun fromFile(cities: File, geometry: File? = null): GeoData? =
        runCatching {
            // fromStreams closes the geometry stream through use once it has read it.
            cities.inputStream().use { fromStreams(it, geometry?.inputStream()) }
        }.getOrNull()

    fun fromJson(citiesJson: String, geometryJson: String? = null): GeoData? = runCatching {
        val citiesRoot = Json.parseToJsonElement(citiesJson).jsonObject
        // Each city value must be an array of at least two numbers, in the order [lat, lng].
        val cities = citiesRoot["cities"]?.jsonObject?.let { cityObj ->
            cityObj.mapValues { (_, value) ->
                val coords = value.jsonArray
                GeoPoint(
                    lat = coords[0].jsonPrimitive.double,
                    lng = coords[1].jsonPrimitive.double,
                )
            }
        } ?: return null
        val states = citiesRoot["states"]?.jsonObject?.let {
            parsePoints(it)
        } ?: return null
        var stateShapes = 0
        var lakes = 0
        // Geometry JSON only supplies the key counts of its "states" and "lakes" objects;
        // malformed geometry still fails the whole parse.
        if (geometryJson != null) {
                val geometryRoot = Json.parseToJsonElement(geometryJson).jsonObject
                stateShapes = geometryRoot["states"]?.jsonObject?.size ?: 0
                lakes = geometryRoot["lakes"]?.jsonObject?.size ?: 0
        }
        GeoData(
            cities = cities,
            states = states,
            statePolygonCount = stateShapes,
            lakeCount = lakes,
        )
    }.getOrNull()

    private fun parsePoints(objectValue: JsonObject): Map<String, GeoPoint> =
        buildMap {
            for ((key, value) in objectValue) {
                val coords = value.jsonArray
                put(
                    key,
                    GeoPoint(
                        lat = coords[0].jsonPrimitive.double,
                        lng = coords[1].jsonPrimitive.double,
                    ),
                )
            }
        }

    /** Resolve a string like "Dallas, TX" or "TX" to a coordinate. */
    fun coords(data: GeoData?, place: String): GeoPoint? {
        if (data == null) return null
        val lookup = place.trim().lowercase()
        if (lookup.isEmpty()) return null

        // A whole-string match in the city index wins before any pattern handling.
        data.cityIndex[lookup]?.let { return it }

        // For "Dallas,TX" the key is rebuilt as "dallas, tx" to normalise spacing, then the state
        // point for "TX" is tried.
        placePattern.matchEntire(lookup)?.let { match ->
            val abbr = match.groupValues[2].uppercase()
            data.cityIndex["${match.groupValues[1].trim()}, ${abbr.lowercase()}"]?.let { return it }
            data.stateIndex[abbr]?.let { return it }
        }

        // A bare code such as "tx" is looked up as "TX" in the state index.
        if (lookup.length == 2) data.stateIndex[lookup.uppercase()]?.let { return it }
        return null
    }

    /** Exact city-index lookup only; no pattern or state fallback. */
    fun exactCityCoords(data: GeoData?, place: String): GeoPoint? {
        if (data == null) return null
        val lookup = place.trim().lowercase()
        if (lookup.isEmpty()) return null
        return data.cityIndex[lookup]
    }

    /**
     * Yields null when data, lat or lon is null, or when the point is out of range or not finite.
     */
    fun coords(data: GeoData?, lat: Double?, lon: Double?): GeoPoint? =
        if (data == null || lat == null || lon == null) null
        else GeoPoint(lat, lon).takeIf(::isValidPoint)

    /** Finite coordinates within latitude/longitude range. */
    fun isValidPoint(point: GeoPoint): Boolean =
        point.lat.isFinite() &&
        point.lng.isFinite() &&
        point.lat in -90.0..90.0 &&
        point.lng in -180.0..180.0

    /**
     * Straight line great-circle miles (no road factor).
     *
     * Returns NaN for malformed input or unexpected numeric outputs.
     */
    fun haversineMiles(from: GeoPoint, to: GeoPoint): Double {
        if (!isValidPoint(from) || !isValidPoint(to)) return Double.NaN
        val dLat = Math.toRadians(to.lat - from.lat)
        val dLon = Math.toRadians(to.lng - from.lng)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(from.lat)) * cos(Math.toRadians(to.lat)) *
            sin(dLon / 2) * sin(dLon / 2)
        // Floating error can push a slightly past 1 for near-antipodal points, which would make
        // asin of its root NaN.
        val aClamped = max(0.0, min(1.0, a)) // guard tiny numerical drift
        if (!aClamped.isFinite()) return Double.NaN
        val c = 2 * asin(sqrt(aClamped))
        // For example, (0,0) to (0,1) gives c ≈ 0.017453 rad, about 69.09 miles.
        return EARTH_RADIUS_MILES * c
    }

    /** Estimated driving miles (haversine × road factor). Null if either end unresolvable. */
    fun estRoadMiles(from: GeoPoint?, to: GeoPoint?): Int? {
        if (from == null || to == null) return null
        val miles = haversineMiles(from, to)
        if (!miles.isFinite() || miles < 0.0) return null
        // Adding 0.5 before truncation rounds to the nearest mile, so 100 straight miles gives
        // 118.5 and then 118.
        return (miles * ROAD_FACTOR + 0.5).toInt()
    }

    /** Estimated empty (deadhead) miles between two place strings / states. */
    fun deadheadMiles(fromPlace: String, toPlace: String, data: GeoData?): Int? =
        estRoadMiles(coords(data, fromPlace), coords(data, toPlace))

    /** Real posted miles if present, else estimate between origin and dest. */
    fun milesFor(postedMiles: Int?, origin: String, dest: String, data: GeoData?): Int? {
        // Zero or negative posted miles count as missing, so the estimate is used instead.
        if (postedMiles != null && postedMiles > 0) return postedMiles
        return estRoadMiles(coords(data, origin), coords(data, dest))
    }

    /**
     * Substring match first, then exact match against the first two comma-separated parts.
     */
    fun placeMatches(text: String, query: String): Boolean {
        val lowerText = text.trim().lowercase()
        val lowerQuery = query.trim().lowercase()
        // An empty or blank query matches every text.
        if (lowerQuery.isEmpty()) return true
        if (lowerText.contains(lowerQuery)) return true
        // Compares the query with the trimmed first piece (city) and second piece (state code) of
        // the comma-separated text.
        val pieces = lowerText.split(",").map(String::trim)
        return pieces.firstOrNull() == lowerQuery || pieces.getOrNull(1).orEmpty() == lowerQuery
    }
}
