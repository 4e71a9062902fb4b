/*
 * Checks LoadFilter's text helpers: search tokens, equipment matching, parsing of length, weight
 * and pickup date strings, the TL/LTL size label, and pickup window visibility relative to a fixed
 * today.
 */
package com.welrivel.app.ui

import com.welrivel.app.data.Load
import com.welrivel.app.ui.LoadFilter.parseLengthFt
import com.welrivel.app.ui.LoadFilter.parsePickupIso
import com.welrivel.app.ui.LoadFilter.parseWeightLbs
import org.junit.Assert.*
import org.junit.Test

class LoadFilterParseTest {
    @Test fun tokensAndEquipment() {
        assertTrue(LoadFilter.tokens("   ").isEmpty())
        val load = Load(id = 4711, origin = "Dallas, TX", equip = "Dry_Van", company = "Acme", truckLength = "53 ft")
        // Tokens match without regard to case, across origin, company, id and truck length. Every
        // token has to match, so adding "reefer" fails the load.
        assertTrue(LoadFilter.matches(load, LoadFilter.tokens("  DALLAS \t acme 4711 53 ")))
        assertFalse(LoadFilter.matches(load, LoadFilter.tokens("dallas reefer")))
        // Case, padding, underscores, hyphens and repeated spaces all compare as equal.
        for (e in listOf("Dry_Van", " dry-van ", "DRY  VAN")) assertTrue(LoadFilter.equipmentMatches(load.copy(equip = e), EquipmentFilter.DRY_VAN))
        assertFalse(LoadFilter.equipmentMatches(load, EquipmentFilter.REEFER))
    }

    @Test fun lengthWeightAndSize() {
        // A range yields its upper bound, inches are divided by 12 (960 in becomes 80 ft), and
        // 52.96 rounds to 53.
        val feet = mapOf("48-53 ft" to 53.0, "26'" to 26.0, "120 in" to 10.0, "960 inches" to 80.0, "52.96 ft" to 53.0)
        for ((text, ft) in feet) assertEquals(text, ft, parseLengthFt(text))
        // Zero, negative, bare-unit and over-80 ft values give null.
        for (bad in listOf(null, "", "-5 ft", "81 ft", "ft", "0")) assertEquals(bad, null, parseLengthFt(bad))
        // "k" multiplies by 1,000, commas are dropped, and a ton counts as 2,000 lbs.
        val lbs = mapOf("42.5k" to 42_500, "45,000 lbs" to 45_000, "20 tons" to 40_000, "1 ton" to 2_000)
        for ((text, w) in lbs) assertEquals(text, w, parseWeightLbs(text))
        for (bad in listOf(null, "", "-100", "lbs", "0")) assertEquals(bad, null, parseWeightLbs(bad))
        // Explicit truckload wording decides first. Otherwise 35,000 lbs or a 53 ft length makes
        // TL, while a light dry van, a 26 ft truck or a box truck makes LTL. A load with no data
        // gets an empty label.
        val size = mapOf(
            Load(notes = "Less than truckload") to "LTL", Load(commodity = "Paper, full truckload") to "TL",
            Load(weight = "35,000 lbs", truckLength = "20 ft") to "TL", Load(weight = "12,000 lbs", truckLength = "53 ft") to "TL",
            Load(equip = "Dry Van", weight = "12,000") to "LTL", Load(truckLength = "26 ft") to "LTL",
            Load(equip = "Box_Truck") to "LTL", Load(equip = "Power Only") to "TL", Load() to "",
        )
        for ((load, label) in size) assertEquals(load.toString(), label, LoadFilter.classifyLoadSize(load))
    }

    @Test fun pickupDatesAndWindows() {
        val today = "2026-12-17"
        // A month and day without a year roll into 2027 when they fall after Dec 17, and Jun 20
        // and Jun 16 bracket how far back such a date may stay in 2026. A named weekday has to
        // match the date: Jan 2, 2027 is a Saturday. Feb 29 needs a leap year given explicitly.
        val dates = mapOf(
            "Dec 18" to "2026-12-18", "Jan 2" to "2027-01-02", "Sat Jan 2" to "2027-01-02", "Fri Jan 2" to null,
            "Jan 2, 2020" to "2020-01-02", "Jun 20" to "2026-06-20", "Jun 16" to null, "Feb 29" to null,
            "Feb 29 2024" to "2024-02-29", "Feb 30 2024" to null, "6/3" to null, "ASAP" to null, "" to null,
        )
        for ((text, iso) in dates) assertEquals(text, iso, parsePickupIso(text, today))
        val days = listOf("Dec 17", "Dec 18", "Dec 19", "Dec 20", "ASAP")
        fun visible(w: PickupWindow) = days.map { LoadFilter.pickupVisible(Load(pickup = it), w, today) }
        // ASAP shows in every window. NEXT_3_DAYS covers Dec 17 through Dec 19.
        assertEquals(listOf(true, false, false, false, true), visible(PickupWindow.TODAY))
        assertEquals(listOf(false, true, false, false, true), visible(PickupWindow.TOMORROW))
        assertEquals(listOf(true, true, true, false, true), visible(PickupWindow.NEXT_3_DAYS))
        assertEquals(listOf(true, true, true, true, true), visible(PickupWindow.ALL))
    }
}
