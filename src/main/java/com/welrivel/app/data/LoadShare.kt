package com.welrivel.app.data

/** Conservative lead copy. Untrusted fields are sanitized so nothing looks broker- or platform-affiliated
 *  (no "LLC"/"broker", no "first load free", no guaranteed funds, no "escrow is live" wording), and a
 *  prohibited value collapses to the safe label rather than being forwarded. */
object LoadShare {
    private const val MAX_FIELD = 120
    private const val MAX_RATE_NOTE = 80

    // Every untrusted display string is collapsed to one safe line, bounded, and a value carrying a
    // prohibited phrase (case-insensitive, word-bounded) is dropped to the safe label.
    private val CONTROL = Regex("[\\u0000-\\u001F\\u007F]+")
    private val WHITESPACE = Regex("\\s+")
    private val PROHIBITED = Regex(
        "(?i)\\bllc\\b|l\\.l\\.c\\.|\\bbroker(?:s|age|ed|ing)?\\b|" +
            "\\bpromis(?:e|es|ed|ing)\\b|\\bguarante(?:e|es|ed|ing)\\b|" +
            "\\bescrow[\\s-]+(?:is[\\s-]+)?live\\b|\\blive[\\s-]+escrow\\b|" +
            "\\bfunds[\\s-]+held\\b|\\bfirst[\\s-]+load(?:[\\s-]+free)?\\b"
    )

    fun text(load: Load): String = buildString {
        // Both ends are checked as one lane, so a prohibited word in either drops the whole lane
        // to the fallback.
        append(safeField("${load.origin} → ${load.dest}", MAX_FIELD, "Lane not shown")); append('\n')
        append(safeField(load.equip, 40, "Equipment not shown"))
        // The empty fallback makes a missing or prohibited pickup skip the whole segment.
        val pickup = safeField(load.pickup, 40, "")
        if (pickup.isNotBlank()) append(" · Pickup ").append(pickup)
        // Null, zero or negative miles are left out.
        load.miles?.takeIf { it > 0 }?.let { append(" · ").append(it).append(" mi") }
        append(" · "); append(rateText(load))
    }

    internal fun rateText(load: Load): String {
        // A positive posted rate always wins over the note; rate 1500 gives "$1500 posted".
        if (load.rate > 0) return "$${load.rate} posted"
        val note = oneLine(load.rateNote, MAX_RATE_NOTE)
        return if (note.isBlank() || PROHIBITED.containsMatchIn(note)) "Rate not shown" else note
    }

    /** Collapse a display value to one safe line; empty or prohibited content yields [fallback], so the
     *  lead never forwards broker/platform-affiliated wording. */
    private fun safeField(value: String, maxLength: Int, fallback: String): String {
        val cleaned = oneLine(value, maxLength)
        return if (cleaned.isBlank() || PROHIBITED.containsMatchIn(cleaned)) fallback else cleaned
    }

    private fun oneLine(value: String, maxLength: Int): String =
        value.replace(CONTROL, " ").replace(WHITESPACE, " ").trim().take(maxLength)
}
