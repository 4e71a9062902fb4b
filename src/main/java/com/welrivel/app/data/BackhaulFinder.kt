/*
 * Selects and orders backhaul candidates from a list of loads, either around a seed load's
 * destination or around a typed origin with an optional place to head back toward. Both entry
 * points drop the source load and mismatched equipment, then measure a haversine distance when
 * both ends resolve to coordinates. When a distance can't be measured, they fall back to matching
 * the origin state, and they finish with a multi-key sort. Places are read as "City, ST" by cityOf
 * and stateOf. Pickup text such as "Mar 5" goes through one shared regex and month table, which
 * yields a date for the pickup window and a month-and-day rank for ordering.
 */
package com.welrivel.app.data

import java.util.Calendar
import java.util.Locale

/** Finds and ranks backhaul loads near a lane's destination or near a custom origin. */
object BackhaulFinder {
        const val FALLBACK_LABEL = "same-state fallback; coordinates unavailable."
        /**
         * Number of days after today that a parsed pickup may fall; find adds it to a copy of
         * today to get the latest allowed pickup.
         */
        const val DEFAULT_WINDOW_DAYS = 7L

        /**
         * Returns matches for loads leaving near the seed's destination. A load is kept when it
         * lies within radiusMiles, or when it starts in the destination state and its distance
         * can't be measured. Loads whose pickup text doesn't parse are kept rather than dropped.
         */
        fun find(
                seed: Load,
                loads: List<Load>,
                today: Calendar = Calendar.getInstance(),
                windowDays: Long = DEFAULT_WINDOW_DAYS,
                radiusMiles: Double = 100.0,
                geo: GeoData? = null
        ): List<BackhaulMatch> {
                // A destination without a "City, ST" shape yields no matches; for example "Dallas"
                // has no comma, so stateOf gives "" and the function returns an empty list.
                val city = cityOf(seed.dest).ifBlank { return emptyList() }
                val state = stateOf(seed.dest).ifBlank { return emptyList() }
                // A NaN, infinite, zero or negative radius turns distance off entirely, so both
                // points stay null and only same-state loads survive, each with a null distance.
                val hasRadius = radiusMiles.isFinite() && radiusMiles > 0.0
                val destinationPoint =
                        if (!hasRadius) {
                                null
                        } else {
                                // The seed's stored coordinates win when both are present and
                                // valid; otherwise the raw destination string is looked up as a
                                // city.
                                point(seed.destLat, seed.destLng)
                                        ?: GeoIndex.exactCityCoords(geo, seed.dest)
                        }
                val latestPickup =
                        (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, windowDays.toInt()) }
                // Survivors are sorted with measured distances first, nearest first. Ties go to
                // exact origin city, then earlier pickup rank, then higher rate.
                return loads.asSequence()
                        .filterNot { it.id == seed.id }
                        .filter {
                                // A blank seed equipment accepts every load; otherwise names must
                                // match ignoring case.
                                seed.equip.isBlank() || it.equip.equals(seed.equip, ignoreCase = true)
                        }
                        .mapNotNull { load ->
                                val exact =
                                        cityOf(load.origin).equals(city, ignoreCase = true) &&
                                                stateOf(load.origin).equals(state, ignoreCase = true)
                                // Loads starting in the destination state qualify even without a
                                // measured distance.
                                val sameState = stateOf(load.origin).equals(state, ignoreCase = true)
                                val originPoint =
                                        if (hasRadius) {
                                                point(load.originLat, load.originLng)
                                                        ?: GeoIndex.exactCityCoords(geo, load.origin)
                                        } else {
                                                null
                                        }
                                val distanceMiles =
                                        when {
                                                // A missing point makes the distance unknown rather
                                                // than rejecting the load; the same-state check
                                                // below decides.
                                                destinationPoint == null || originPoint == null -> null
                                                else -> {
                                                        val miles =
                                                                GeoMath.haversineMiles(
                                                                        destinationPoint,
                                                                        originPoint
                                                                )
                                                        when {
                                                                // A non-finite result is treated as unknown, so the
                                                                // load can still pass on state alone.
                                                                !miles.isFinite() -> null
                                                                // Being out of radius rejects the load even when it
                                                                // starts in the same state; with a radius of 100, a
                                                                // load 140 miles away is dropped.
                                                                miles > radiusMiles -> return@mapNotNull null
                                                                else -> miles
                                                        }
                                                }
                                        }
                                // Unknown distance is acceptable only when the origin state
                                // matches the destination state.
                                if (distanceMiles == null && !sameState) return@mapNotNull null
                                val pickup = pickupDate(load.pickup, today)
                                // The parsed pickup is midnight while latestPickup keeps today's
                                // time of day, so a pickup on the last window day still passes.
                                if (pickup != null && pickup.after(latestPickup)) return@mapNotNull null
                                // The distance is rounded to one decimal: 12.345 becomes 123.45,
                                // rounds to 123, and gives 12.3. The final flag marks an unknown
                                // distance.
                                BackhaulMatch(
                                        load,
                                        exact,
                                        sameState,
                                        pickup != null,
                                        distanceMiles?.let { Math.round(it * 10.0) / 10.0 },
                                        distanceMiles == null
                                )
                        }
                        .sortedWith(
                                compareBy<BackhaulMatch> { it.distanceMiles == null }
                                        .thenBy { it.distanceMiles ?: Double.MAX_VALUE }
                                        // At equal proximity, prefer the exact origin city.
                                        .thenByDescending { it.exactCity }
                                        .thenBy { pickupRank(it.load.pickup) }
                                        .thenByDescending { it.load.rate }
                        )
                        .toList()
        }

        /**
         * Ranks loads picking up near a custom [origin]. Loads whose delivery ends clearly closer to
         * [returnToward] than their pickup are marked as heading back and ranked first. Without
         * coordinates for the origin or the load, only loads from the same state are kept.
         */
        fun findCustom(
                origin: String,
                returnToward: String,
                radiusMiles: Double,
                equipment: String,
                sourceId: Int,
                loads: List<Load>,
                geo: GeoData? = null
        ): List<BackhaulMatch> {
                // A blank city part means there is nothing to match against.
                val city = cityOf(origin).ifBlank { return emptyList() }
                val state =
                        stateOf(origin).ifBlank {
                                // With no comma, a bare two-letter origin such as "tx" is used as
                                // the state "TX"; any other comma-less text leaves the state null.
                                origin.trim().takeIf { value -> value.length == 2 }?.uppercase(Locale.ROOT)
                        }
                if (city.isBlank() || state.isNullOrBlank()) return emptyList()
                // Spacing around commas is normalized before the lookup so that "Austin ,TX" and
                // "Austin, TX" resolve alike.
                val targetPoint = GeoIndex.exactCityCoords(geo, normalizePlace(origin))
                // A blank returnToward leaves returnPoint null, and then no load is marked as
                // heading back.
                val returnPoint =
                        returnToward.trim().takeIf { it.isNotBlank() }?.let {
                                GeoIndex.exactCityCoords(geo, normalizePlace(it))
                        }
                val hasRadius = radiusMiles.isFinite() && radiusMiles > 0.0
                val equipmentName = equipment.trim()
                // "All" in any case, or a blank name, accepts every load; any other name must
                // match exactly, case included.
                val anyEquipment = equipmentName.equals("All", ignoreCase = true)
                // Loads heading back sort first, then nearest, with unknown distances last, then
                // higher rate.
                return loads.asSequence()
                        .filterNot { it.id == sourceId }
                        .filter { anyEquipment || equipmentName.isBlank() || it.equip == equipmentName }
                        .mapNotNull { load ->
                                val loadOrigin = GeoIndex.exactCityCoords(geo, normalizePlace(load.origin))
                                if (targetPoint != null && loadOrigin != null) {
                                        val miles = GeoMath.haversineMiles(targetPoint, loadOrigin)
                                        // Once both points are known, there is no state fallback:
                                        // a non-finite distance, a disabled radius or an
                                        // out-of-radius load is dropped.
                                        if (!miles.isFinite() || !hasRadius || miles > radiusMiles) {
                                                return@mapNotNull null
                                        }
                                        // Heads back when the delivery ends more than 10 miles closer
                                        // to the return point than the pickup.
                                        var headsBack = false
                                        if (returnPoint != null) {
                                                val scannedDelivery =
                                                        GeoIndex.exactCityCoords(geo, normalizePlace(load.dest))
                                                if (scannedDelivery != null) {
                                                        val beforeDelivery =
                                                                GeoMath.haversineMiles(loadOrigin, returnPoint)
                                                        val afterDelivery =
                                                                GeoMath.haversineMiles(scannedDelivery, returnPoint)
                                                        if (
                                                                beforeDelivery.isFinite() &&
                                                                        afterDelivery.isFinite() &&
                                                                        afterDelivery + 10.0 < beforeDelivery
                                                        ) {
                                                                // For example, a pickup 200 miles from the return
                                                                // point with a delivery 185 miles away passes, since
                                                                // 195 is less than 200; a delivery 192 miles away
                                                                // fails.
                                                                headsBack = true
                                                        }
                                                }
                                        }
                                        // Here the distance is rounded to whole miles, so 42.6
                                        // becomes 43.0.
                                        BackhaulMatch(
                                                load,
                                                true,
                                                false,
                                                false,
                                                Math.round(miles).toDouble(),
                                                false,
                                                headsBack
                                        )
                                } else {
                                        // Without both coordinates, fall back to matching the
                                        // origin state only.
                                        if (stateOf(load.origin).uppercase(Locale.ROOT) != state) {
                                                // Both sides are uppercase, because stateOf and the
                                                // two-letter path each uppercase the state.
                                                return@mapNotNull null
                                        }
                                        // A fallback match carries a null distance, is flagged as
                                        // unknown distance, and is never heading back.
                                        BackhaulMatch(load, false, true, false, null, true, false)
                                }
                        }
                        .sortedWith(
                                compareByDescending<BackhaulMatch> { it.headsBack }
                                        .thenBy { it.distanceMiles ?: Double.MAX_VALUE }
                                        .thenByDescending { it.load.rate }
                        )
                        .toList()
        }

        /**
         * Only the spacing around commas changes; "Austin ,TX" becomes "Austin, TX".
         */
        private fun normalizePlace(value: String): String =
                value.trim().replace(Regex("""\s*,\s*"""), ", ")

        /**
         * Takes the text before the first comma, or the whole trimmed string when there is no
         * comma.
         */
        fun cityOf(place: String): String = place.substringBefore(',').trim()

        fun stateOf(place: String): String {
                // The text after the last comma is the state, so "Austin, tx" gives "TX".
                val comma = place.lastIndexOf(',')
                if (comma < 0) return ""
                return place.substring(comma + 1).trim().uppercase(Locale.ROOT)
        }

        /**
         * Matches three letters, whitespace, then one or two digits, each on word boundaries; the
         * first such match in the string is used, so "Pickup Mar 5" yields "Mar" and "5".
         */
        private val PICKUP = Regex("""\b([A-Za-z]{3})\s+(\d{1,2})\b""")
        /**
         * Keys are lowercase, and callers lowercase the capture, so "MAR" and "mar" both map to 3;
         * unknown words such as "Tue" give null.
         */
        private val MONTHS =
                mapOf(
                        "jan" to 1,
                        "feb" to 2,
                        "mar" to 3,
                        "apr" to 4,
                        "may" to 5,
                        "jun" to 6,
                        "jul" to 7,
                        "aug" to 8,
                        "sep" to 9,
                        "oct" to 10,
                        "nov" to 11,
                        "dec" to 12
                )

        /**
         * Both coordinates must be present and pass GeoMath.isValidPoint, or the result is null.
         */
        private fun point(lat: Double?, lng: Double?): GeoPoint? =
                lat?.let { latitude -> lng?.let { longitude -> GeoPoint(latitude, longitude) } }
                        ?.takeIf(GeoMath::isValidPoint)

        /**
         * Builds a midnight date in today's year, or returns null when the text doesn't parse.
         */
        fun pickupDate(value: String, today: Calendar): Calendar? {
                val match = PICKUP.find(value) ?: return null
                val month = MONTHS[match.groupValues[1].lowercase(Locale.ROOT)] ?: return null
                val day = match.groupValues[2].toIntOrNull() ?: return null
                val year = today.get(Calendar.YEAR)
                return Calendar.getInstance()
                        .apply {
                                set(year, month - 1, day, 0, 0, 0)
                                set(Calendar.MILLISECOND, 0)
                        }
                        .takeIf {
                                // A lenient Calendar rolls impossible dates forward, so "Feb 30"
                                // would land in March; this check turns such dates into null.
                                it.get(Calendar.YEAR) == year &&
                                        it.get(Calendar.MONTH) == month - 1 &&
                                        it.get(Calendar.DAY_OF_MONTH) == day
                        }
        }

        /**
         * Gives a sort key with no calendar check: "Mar 5" is 305 and "Dec 31" is 1231.
         * Unparseable text ranks Int.MAX_VALUE and sorts last.
         */
        internal fun pickupRank(value: String): Int {
                val match = PICKUP.find(value) ?: return Int.MAX_VALUE
                val month = MONTHS[match.groupValues[1].lowercase(Locale.ROOT)] ?: return Int.MAX_VALUE
                val day = match.groupValues[2].toIntOrNull() ?: return Int.MAX_VALUE
                return month * 100 + day
        }
}
