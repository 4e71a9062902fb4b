/*
 * Checks the last-sync label from TimeFormat.ago and the stale flag from CacheFreshness against a
 * fixed now.
 */
package com.welrivel.app.ui

import com.welrivel.app.data.CacheFreshness
import org.junit.Assert.*
import org.junit.Test

/** The header's last-sync label and stale mark. */
class TimeFormatTest {
    @Test fun agoBoundariesAndStaleMark() {
        val now = 10_000_000_000L
        val min = 60_000L
        assertEquals("never", TimeFormat.ago(null, now))
        // Ages under a minute, including future ones, read "just now". Minutes and hours round
        // down, so 59 minutes 59.999 seconds is "59 min ago". Hours start at 60 minutes and days
        // at 1,440.
        val labels = mapOf(
            59_999L to "just now", -5 * min to "just now", min to "1 min ago", 59 * min + 59_999 to "59 min ago",
            60 * min to "1 h ago", 119 * min to "1 h ago", 1439 * min to "23 h ago",
            1440 * min to "1 d ago", 2 * 1440 * min + 5 to "2 d ago",
        )
        for ((age, label) in labels) assertEquals(label, TimeFormat.ago(now - age, now))
        assertFalse(CacheFreshness.isStale(null, now))
        // Data turns stale only once it is more than 30 minutes old, and a missing sync time never
        // counts as stale.
        assertFalse(CacheFreshness.isStale(now - 30 * min, now))
        assertTrue(CacheFreshness.isStale(now - 30 * min - 1, now))
    }
}
