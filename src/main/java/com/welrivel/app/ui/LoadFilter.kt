/*
 * Narrows and orders a list of loads for display. `applyWithStats` runs each load through a fixed
 * chain of checks (text, equipment, rate, size class, origin, destination, length, weight, RPM,
 * pickup window) and stops at the first that fails. It then sorts the survivors and returns them
 * with counts of loads dropped for unreadable length or weight. Pickup dates are turned into
 * zero-padded yyyy-MM-dd strings, so plain string comparison gives date order. Calendar work goes
 * through `java.util.Calendar` with months counted from 0.
 */
package com.welrivel.app.ui

import com.welrivel.app.data.GeoData
import com.welrivel.app.data.GeoIndex
import com.welrivel.app.data.Load
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.floor

/**
 * Client-side query + secondary filter + sort logic:
 *  - query: tokens split by whitespace; every token must appear in the lowercased
 *    haystack of origin, dest, equip, company, commodity, length, status and id.
 *  - equipment filter: case-insensitive normalized equipment equality.
 *  - rated-only: only loads whose rate is shown.
 *  - max length/weight: conservative parsing; while a cap is active, loads with an
 *    unparseable value are counted and dropped.
 *  - min RPM: rate > 0 AND miles known AND rpm >= min threshold.
 *  - sort: NEWEST (postedMinutesAgo ascending; unknown/-1 sinks to end),
 *    HIGHEST_RATE (rate desc), BEST_RPM (rpm desc, unknown ranks last),
 *    PICKUP_SOONEST (strict calendar pickup ISO asc, unparsed last),
 *    SHORTEST_HAUL (GeoIndex-estimated loaded haul asc),
 *    SHORTEST_DEADHEAD (estimated empty miles asc).
 *  - Strict pickup render window (TODAY/TOMORROW/NEXT_3_DAYS). Loads whose pickup
 *    cannot be parsed stay visible in every window.
 *  - Deterministic load-size classification from equipment/load/length/weight.
 */
object LoadFilter {

    /**
     * `applyWithStats` treats the length cap as active only when it is strictly below this value,
     * so 53 or more means no length filtering.
     */
    const val DEFAULT_MAX_LENGTH_FT = 53
    /**
     * The weight cap, like the length cap, turns on only when set strictly below this default.
     */
    const val DEFAULT_MAX_WEIGHT_LBS = 48_000
    /**
     * Time zone used to decide "today" and to check weekdays.
     */
    const val NY_ZONE = "America/New_York"

    /**
     * `todayIso` defaults to the New York date at the moment each instance is built. A blank
     * origin or dest turns that place filter off. A radius of 0 means the origin filter accepts
     * only a direct place match.
     */
    data class FilterOptions(
        val query: String = "",
        val equipment: EquipmentFilter = EquipmentFilter.ALL,
        val ratedOnly: Boolean = false,
        val loadSize: LoadSizeFilter = LoadSizeFilter.ALL,
        val pickup: PickupWindow = PickupWindow.ALL,
        val maxLengthFt: Int = DEFAULT_MAX_LENGTH_FT,
        val maxWeightLbs: Int = DEFAULT_MAX_WEIGHT_LBS,
        val minRpm: Double? = null,
        val sort: LoadSort = LoadSort.NEWEST,
        val todayIso: String = todayIsoNy(),
        val geo: GeoData? = null,
        val origin: String = "",
        val originRadiusMiles: Int = 0,
        val dest: String = "",
        val destRadiusMiles: Int = 0,
    )

    /**
     * A blank query splits into one empty string, which the blank filter removes, so the result is
     * empty and `matches` accepts every load.
     */
    fun tokens(query: String): List<String> =
        query.trim().lowercase().split(Regex("\\s+")).filter { it.isNotBlank() }

    /**
     * Fields are joined by single spaces. Query tokens never contain whitespace, so a token cannot
     * match across two fields.
     */
    fun haystack(load: Load): String = buildString {
        append(load.origin).append(' ')
        append(load.dest).append(' ')
        append(load.equip).append(' ')
        append(load.company).append(' ')
        append(load.commodity).append(' ')
        append(load.truckLength).append(' ')
        append(load.status).append(' ')
        append(load.id)
    }.lowercase()

    /**
     * Matching is substring-based, so the token "dal" matches an origin of "Dallas, TX".
     */
    fun matches(load: Load, tokens: List<String>): Boolean {
        if (tokens.isEmpty()) return true
        val hay = haystack(load)
        return tokens.all { hay.contains(it) }
    }

    /**
     * Underscores, hyphens and repeated spaces become one space, so "Dry_Van" and "dry--van" both
     * normalize to "dry van".
     */
    fun normalizeEquipment(value: String): String =
        value.trim().lowercase()
            .replace(Regex("[_-]+"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()

    /**
     * Both sides are normalized, so a filter matches regardless of how its label is cased or
     * separated.
     */
    fun equipmentMatches(load: Load, filter: EquipmentFilter): Boolean {
        if (filter == EquipmentFilter.ALL) return true
        return normalizeEquipment(load.equip) == normalizeEquipment(filter.label)
    }

    fun count(loads: List<Load>, filter: EquipmentFilter): Int =
        loads.count { equipmentMatches(it, filter) }

    /**
     * Takes the largest number in the text, so a range such as "48-53 ft" reads as 53. That hyphen
     * follows a digit, so the negative-value check below does not reject it.
     */
    fun parseLengthFt(value: String?): Double? {
        val s = value?.lowercase()?.replace(",", " ")?.replace(Regex("\\s+"), " ")?.trim().orEmpty()
        // A minus sign at the start, or after a space, comma or parenthesis, directly before a
        // digit marks a negative value, and the method returns null.
        if (s.isEmpty() || Regex("(^|[\\s,(])-\\s*\\d").containsMatchIn(s)) return null
        val largest = Regex("\\d+(?:\\.\\d+)?").findAll(s)
            .mapNotNull { it.value.toDoubleOrNull() }
            .maxOrNull() ?: return null
        if (!largest.isFinite() || largest <= 0) return null
        var feet = largest
        // A bare inch unit (without any feet marker) means the value is in inches.
        if (Regex("\\bin(?:ch(?:es)?)?\\b").containsMatchIn(s)
            && !Regex("\\bft\\b|'").containsMatchIn(s)
        ) feet /= 12.0
        // The 80 ft limit is applied after the inch conversion, so "960 in" (80.0 ft) passes but
        // "972 in" is rejected.
        if (feet > 80) return null
        // Rounds half up to one decimal: 52.96 becomes 53.0.
        return floor(feet * 10 + 0.5) / 10.0
    }

    /**
     * Commas are removed, unlike in `parseLengthFt`, so "45,000 lbs" reads as 45000. Only the
     * first number counts, not the largest.
     */
    fun parseWeightLbs(value: String?): Int? {
        val s = value?.lowercase()?.replace(",", "")?.replace(Regex("\\s+"), " ")?.trim().orEmpty()
        if (s.isEmpty() || Regex("(^|[\\s,(])-\\s*\\d").containsMatchIn(s)) return null

        var raw: Double
        // A number followed by "k" is read as thousands: "42k" gives 42000.
        val kv = Regex("(\\d+(?:\\.\\d+)?)\\s*k\\b").find(s)
        if (kv != null) {
            raw = kv.groupValues[1].toDoubleOrNull()?.times(1000) ?: return null
        } else {
            val num = Regex("\\d+(?:\\.\\d+)?").find(s) ?: return null
            raw = num.value.toDoubleOrNull() ?: return null
        }
        if (!raw.isFinite() || raw <= 0) return null
        // Tons are multiplied by 2000 after the k-scaling, so "22 tons" gives 44000.
        if (Regex("\\btons?\\b").containsMatchIn(s)) raw *= 2000
        if (!raw.isFinite()) return null
        // Rounds half up. Kotlin's `toInt` clamps values beyond the Int range to `Int.MAX_VALUE`.
        return floor(raw + 0.5).toInt()
    }

    /**
     * The order of checks decides the result. Explicit keywords win over numbers, and LTL keywords
     * are checked first, so "partial truckload" gives LTL. Among numbers, length ≥ 48 is tested
     * before weight ≤ 15000, so a 12,000 lb load on 53 ft gives TL. Loads between 15000 and 30000
     * lb and between 26 and 48 ft fall through to equipment. An empty string means nothing decided
     * the class.
     */
    fun classifyLoadSize(load: Load): String {
        val text = listOf(load.notes, load.commodity, load.equip, load.truckLength, load.weight)
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .lowercase()
        if (Regex("\\b(ltl|partial|less\\s+than\\s+(?:a\\s+)?truckload)\\b").containsMatchIn(text)) return "LTL"
        if (Regex("\\b(ftl|full\\s+truckload|full\\s+load|truckload|tl)\\b").containsMatchIn(text)) return "TL"
        val lbs = parseWeightLbs(load.weight)
        val ft = parseLengthFt(load.truckLength)
        if (lbs != null && lbs >= 30000) return "TL"
        if (ft != null && ft >= 48) return "TL"
        if (lbs != null && lbs <= 15000) return "LTL"
        if (ft != null && ft <= 26) return "LTL"
        val equip = normalizeEquipment(load.equip)
        if (Regex("\\b(box truck|hotshot)\\b").containsMatchIn(equip)) return "LTL"
        if (Regex("\\b(dry van|reefer|flatbed|power only)\\b").containsMatchIn(equip)) return "TL"
        return ""
    }

    /**
     * `Calendar.MONTH` is 0-based, and `formatIso` adds 1 when writing.
     */
    fun todayIsoNy(nowMillis: Long = System.currentTimeMillis()): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone(NY_ZONE), Locale.US)
        cal.timeInMillis = nowMillis
        return formatIso(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * Needs a month name plus a day number of 1–31, with an optional weekday and a trailing year.
     * Without a year, it tries neighbouring years and keeps only those within about 180 days of
     * `todayIso`. Returns null when it cannot fix a single date.
     */
    fun parsePickupIso(input: String?, todayIso: String): String? {
        val raw = input?.trim().orEmpty()
        if (raw.isEmpty()) return null

        var working = raw
        var explicitYear: Int? = null
        // A trailing 19xx or 20xx year, with an optional leading comma, is taken out before
        // tokenizing, and it alone then sets the candidate year.
        val yearMatch = Regex(",?\\s*\\b((?:19|20)\\d{2})\\b\\s*$").find(working)
        if (yearMatch != null) {
            explicitYear = yearMatch.groupValues[1].toIntOrNull()
            working = working.removeRange(yearMatch.range)
        }

        // Every punctuation mark except commas becomes a space. Months are matched only by name,
        // so a purely numeric form like "3/14" finds no month and returns null.
        val normalized = working.lowercase().replace(Regex("[^a-z0-9\\s,]"), " ").trim()
        if (normalized.isEmpty()) return null
        val tokens = normalized.split(Regex("[\\s,]+")).filter { it.isNotBlank() }
        var weekday: Int? = null
        var month: Int? = null
        var day: Int? = null
        // Only the first weekday, the first month and the first one- or two-digit day in range are
        // kept. Later tokens of the same kind are ignored.
        for (token in tokens) {
            if (weekday == null && WEEKDAY.containsKey(token)) {
                weekday = WEEKDAY[token]
                continue
            }
            if (month == null && MONTH.containsKey(token)) {
                month = MONTH[token]
                continue
            }
            if (day == null && token.length in 1..2) {
                val parsed = token.toIntOrNull()
                if (parsed != null && parsed in 1..31) day = parsed
            }
        }

        val resolvedMonth = month ?: return null
        val resolvedDay = day ?: return null
        // Validity is checked against the leap year 2000, so Feb 29 passes here and is then
        // checked per candidate year below.
        if (!validDate(2000, resolvedMonth, resolvedDay)) return null
        val nowYear = todayIso.take(4).toIntOrNull() ?: return null
        val years = explicitYear?.let { listOf(it) }
            ?: listOf(nowYear - 1, nowYear, nowYear + 1, nowYear + 2)

        val candidates = years.mapNotNull { year ->
            if (!validDate(year, resolvedMonth, resolvedDay)) return@mapNotNull null
            // A given weekday rules out every year in which that month and day fall on a different
            // weekday.
            if (weekday != null && weekdayOf(year, resolvedMonth, resolvedDay) != weekday) return@mapNotNull null
            formatIso(year, resolvedMonth, resolvedDay)
        }
        if (candidates.isEmpty()) return null
        if (explicitYear != null) return candidates.first()

        // Without an explicit year, only accept dates within about half a year of today,
        // preferring the nearest upcoming one.
        val floor = shiftIso(todayIso, -180)
        val ceiling = shiftIso(todayIso, 180)
        // The ISO strings are fixed-width and zero-padded, so string range checks compare them as
        // dates.
        val valid = candidates.filter { it in floor..ceiling }
        if (valid.isEmpty()) return null
        val future = valid.filter { it >= todayIso }
        // Prefers the earliest date on or after today. If none exists, it takes the latest past
        // date in the window.
        return future.minOrNull() ?: valid.maxOrNull()
    }

    /**
     * Both ends of the window are inclusive. NEXT_3_DAYS covers today, today+1 and today+2. The
     * ALL branches in the `when` expressions below can't be reached, because the first line
     * already returns for ALL.
     */
    fun pickupVisible(load: Load, window: PickupWindow, todayIso: String): Boolean {
        if (window == PickupWindow.ALL) return true
        val iso = parsePickupIso(load.pickup, todayIso) ?: return true
        val start = when (window) {
            PickupWindow.TOMORROW -> shiftIso(todayIso, 1)
            PickupWindow.TODAY, PickupWindow.NEXT_3_DAYS, PickupWindow.ALL -> todayIso
        }
        val end = when (window) {
            PickupWindow.TODAY, PickupWindow.ALL -> todayIso
            PickupWindow.TOMORROW -> shiftIso(todayIso, 1)
            PickupWindow.NEXT_3_DAYS -> shiftIso(todayIso, 2)
        }
        return iso >= start && iso <= end
    }

    fun milesFor(load: Load, geo: GeoData? = null): Int? =
        GeoIndex.milesFor(load.miles, load.origin, load.dest, geo)

    /**
     * An unknown deadhead counts as 0 miles, so under SHORTEST_DEADHEAD such loads sort ahead of
     * any load with a positive estimate.
     */
    fun deadheadSortValue(load: Load, origin: String, geo: GeoData?): Int =
        GeoIndex.deadheadMiles(origin, load.origin, geo) ?: 0

    /**
     * Rate divided by known miles: a rate of 2500 over 1000 miles gives 2.5.
     */
    fun rpm(load: Load, geo: GeoData? = null): Double? {
        if (load.rate <= 0) return null
        val miles = milesFor(load, geo) ?: return null
        if (miles <= 0) return null
        val value = load.rate.toDouble() / miles
        return value.takeIf { it.isFinite() && it > 0 }
    }

    /**
     * Uses defaults: no equipment filter, no rated-only check, newest first.
     */
    fun apply(loads: List<Load>, query: String): List<Load> =
        apply(loads, query, EquipmentFilter.ALL, false, LoadSort.NEWEST)

    fun apply(
        loads: List<Load>,
        query: String,
        equipment: EquipmentFilter,
        ratedOnly: Boolean,
        sort: LoadSort,
    ): List<Load> =
        applyWithStats(
            loads,
            FilterOptions(query = query, equipment = equipment, ratedOnly = ratedOnly, sort = sort),
        ).loads

    /**
     * Cheap text and equipment checks run first. `noLength` counts only loads that reached the
     * length check, and `noWeight` counts only loads that also passed it.
     */
    fun applyWithStats(loads: List<Load>, options: FilterOptions): FilterResult {
        val activeLength = options.maxLengthFt < DEFAULT_MAX_LENGTH_FT
        val activeWeight = options.maxWeightLbs < DEFAULT_MAX_WEIGHT_LBS
        // A NaN, infinite, zero or negative minimum turns off the RPM filter.
        val minRpm = options.minRpm?.takeIf { it.isFinite() && it > 0 }
        val tokens = tokens(options.query)
        var noLength = 0
        var noWeight = 0

        val kept = loads.filter { load ->
            if (!matches(load, tokens) || !equipmentMatches(load, options.equipment)) return@filter false
            if (options.ratedOnly && !load.isRateShown) return@filter false
            if (options.loadSize != LoadSizeFilter.ALL &&
                classifyLoadSize(load) != options.loadSize.label
            ) return@filter false
            // A direct place match always passes. Otherwise the load needs a positive radius,
            // known coordinates for both places, and an estimated road distance within the radius.
            if (options.origin.isNotBlank()) {
                val directOrigin = GeoIndex.placeMatches(load.origin, options.origin)
                if (!directOrigin && options.originRadiusMiles <= 0) return@filter false
                if (!directOrigin) {
                    val originPoint = GeoIndex.coords(options.geo, options.origin)
                    val loadPoint = GeoIndex.coords(options.geo, load.origin)
                    val pickupMiles = if (originPoint == null || loadPoint == null) {
                        null
                    } else {
                        GeoIndex.estRoadMiles(originPoint, loadPoint)
                    }
                    if (pickupMiles == null || pickupMiles > options.originRadiusMiles) return@filter false
                }
            }
            if (options.dest.isNotBlank()) {
                val directDest = GeoIndex.placeMatches(load.dest, options.dest)
                val radius = options.destRadiusMiles
                // With a radius and both coordinates known, the straight-line distance decides
                // even when the name matches, and a non-finite distance keeps the load. If either
                // coordinate is missing, it falls back to the name match.
                if (radius > 0) {
                    val destinationPoint = GeoIndex.coords(options.geo, options.dest)
                    val loadDestinationPoint = GeoIndex.coords(options.geo, load.dest)
                    if (destinationPoint != null && loadDestinationPoint != null) {
                        val distance = GeoIndex.haversineMiles(destinationPoint, loadDestinationPoint)
                        if (distance.isFinite() && distance > radius) return@filter false
                    } else if (!directDest) {
                        return@filter false
                    }
                } else if (!directDest) {
                    return@filter false
                }
            }
            if (activeLength) {
                val length = parseLengthFt(load.truckLength)
                if (length == null) {
                    noLength++
                    return@filter false
                }
                if (length > options.maxLengthFt) return@filter false
            }
            if (activeWeight) {
                val weight = parseWeightLbs(load.weight)
                if (weight == null) {
                    noWeight++
                    return@filter false
                }
                if (weight > options.maxWeightLbs) return@filter false
            }
            if (minRpm != null) {
                val perMile = rpm(load, options.geo) ?: return@filter false
                if (perMile < minRpm) return@filter false
            }
            // The pickup window is the last check, and its result decides whether the load is
            // kept.
            pickupVisible(load, options.pickup, options.todayIso)
        }

        val sorted = when (options.sort) {
            // Unknown ages (negative values) are mapped to `Int.MAX_VALUE` so they sink to the
            // end. `sortedBy` is stable, so ties keep their input order.
            LoadSort.NEWEST -> kept.sortedBy { if (it.postedMinutesAgo >= 0) it.postedMinutesAgo else Int.MAX_VALUE }
            LoadSort.HIGHEST_RATE -> kept.sortedByDescending { it.rate }
            // Loads with no RPM sort as negative infinity, which puts them after every computed
            // value.
            LoadSort.BEST_RPM -> kept.sortedByDescending { rpm(it, options.geo) ?: Double.NEGATIVE_INFINITY }
            // The fallback key compares after every digit-led ISO date, so unparsed pickups sort
            // last.
            LoadSort.PICKUP_SOONEST -> kept.sortedBy { parsePickupIso(it.pickup, options.todayIso) ?: "\uFFFF" }
            // Unknown miles count as 0, so such loads sort first.
            LoadSort.SHORTEST_HAUL -> kept.sortedBy { milesFor(it, options.geo) ?: 0 }
            LoadSort.SHORTEST_DEADHEAD -> kept.sortedBy { deadheadSortValue(it, options.origin, options.geo) }
        }
        return FilterResult(sorted, FilterStats(noLength, noWeight))
    }

    /**
     * Numbers run from 0 for Sunday, matching `DAY_OF_WEEK - 1` in `weekdayOf`.
     */
    private val WEEKDAY = mapOf(
        "sun" to 0, "sunday" to 0, "mon" to 1, "monday" to 1,
        "tue" to 2, "tues" to 2, "tuesday" to 2, "wed" to 3, "weds" to 3,
        "wednesday" to 3, "thu" to 4, "thur" to 4, "thurs" to 4,
        "thursday" to 4, "fri" to 5, "friday" to 5, "sat" to 6,
        "saturday" to 6,
    )

    /**
     * Months are 0-based, matching `Calendar.MONTH`.
     */
    private val MONTH = mapOf(
        "jan" to 0, "january" to 0, "feb" to 1, "february" to 1,
        "mar" to 2, "march" to 2, "apr" to 3, "april" to 3,
        "may" to 4, "jun" to 5, "june" to 5, "jul" to 6,
        "july" to 6, "aug" to 7, "august" to 7, "sep" to 8,
        "sept" to 8, "september" to 8, "oct" to 9, "october" to 9,
        "nov" to 10, "november" to 10, "dec" to 11, "december" to 11,
    )

    /**
     * A non-lenient Calendar throws when it reads the time for an out-of-range field, such as day
     * 31 of April. `runCatching` turns that into false.
     */
    private fun validDate(year: Int, month: Int, day: Int): Boolean {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US)
        calendar.clear()
        calendar.isLenient = false
        return runCatching {
            calendar.set(year, month, day, 12, 0, 0)
            calendar.timeInMillis
            true
        }.getOrDefault(false)
    }

    /**
     * Noon in New York fixes the weekday. An invalid date gives null instead of throwing.
     */
    private fun weekdayOf(year: Int, month: Int, day: Int): Int? {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(NY_ZONE), Locale.US)
        calendar.clear()
        calendar.isLenient = false
        return runCatching {
            calendar.set(year, month, day, 12, 0, 0)
            calendar.get(Calendar.DAY_OF_WEEK) - 1
        }.getOrNull()
    }

    private fun formatIso(year: Int, month: Int, day: Int) =
        String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)

    /**
     * Returns the input unchanged if it lacks three numeric parts. `add` carries across month and
     * year ends, so the last day of a year plus 1 gives the first day of the next.
     */
    private fun shiftIso(iso: String, days: Int): String {
        val parts = iso.split("-")
        if (parts.size != 3) return iso
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US)
        calendar.clear()
        calendar.isLenient = false
        calendar.set(
            parts[0].toIntOrNull() ?: return iso,
            (parts[1].toIntOrNull() ?: return iso) - 1,
            parts[2].toIntOrNull() ?: return iso,
            12,
            0,
            0,
        )
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return formatIso(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }

    private fun normalize(value: String) = value.trim().lowercase()
}
