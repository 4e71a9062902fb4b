/*
 * Tests the two-line share text for a load: a lane line "origin → dest" and a detail line joined
 * by " · ". Blank, zero or disallowed values are dropped or replaced by a "not shown" fallback.
 */
package com.welrivel.app.data

import org.junit.Assert.*
import org.junit.Test

class LoadShareTest {
    private val load = Load(origin = "Dallas, TX", dest = "Houston, TX", equip = "Box Truck", pickup = "Dec 18", miles = 240, rate = 720)

    @Test fun leadTextWithAllFields() {
        assertEquals("Dallas, TX → Houston, TX\nBox Truck · Pickup Dec 18 · 240 mi · \$720 posted", LoadShare.text(load))
        assertEquals(
            "Dallas, TX → Houston, TX\nBox Truck · Call for rate",
            LoadShare.text(load.copy(origin = "Dallas,\n TX", pickup = " ", miles = null, rate = 0, rateNote = "Call\tfor  rate")),
        )
    }

    @Test fun prohibitedOrBlankValuesCollapseToFallbacks() {
        assertEquals(
            "Lane not shown\nEquipment not shown · Rate not shown",
            LoadShare.text(Load(origin = "Acme Brokerage, TX", dest = "Houston, TX", miles = 0, pickup = "first load free")),
        )
        // A single disallowed place hides the whole lane line.
        assertEquals("Lane not shown", LoadShare.text(load.copy(dest = "Houston LLC, TX")).lines()[0])
        assertEquals(
            "Equipment not shown · Pickup Dec 18 · 240 mi · Rate not shown",
            LoadShare.text(load.copy(equip = "Escrow is live", rate = 0, rateNote = "Guaranteed \$900")).lines()[1],
        )
    }
}
