/*
 * Formats dollar amounts, per-mile rates and coarse elapsed-time labels using the US locale.
 */
package com.welrivel.app.ui

import java.util.Locale
import java.util.concurrent.TimeUnit

/** Small formatting helpers. */
object TimeFormat {

    /**
     * Groups thousands, so 1234567 gives $1,234,567.
     */
    fun money(dollars: Int): String = "$%,d".format(Locale.US, dollars)

    fun perMile(value: Double?): String? =
        value?.let { "$%.2f/mi".format(Locale.US, it) }

    /** Coarse "time since" label for a last-sync epoch (millis), or `never`. */
    fun ago(lastSyncAt: Long?, now: Long): String {
        if (lastSyncAt == null) return "never"
        // A sync time later than now is clamped to zero and reads just now.
        val minutes = TimeUnit.MILLISECONDS.toMinutes((now - lastSyncAt).coerceAtLeast(0))
        return when {
            minutes < 1 -> "just now"
            minutes < 60 -> "$minutes min ago"
            // Integer division truncates, so 150 minutes gives 2 h ago.
            minutes < 60 * 24 -> "${minutes / 60} h ago"
            else -> "${minutes / (60 * 24)} d ago"
        }
    }
}
