/*
 * Checks two link gates and the carrier lookup URL builder. factoring accepts one exact funding
 * address, and externalUrl accepts only https links on a given host. Every URL that
 * SaferLookup.url builds must also pass externalUrl with queries allowed.
 */
package com.welrivel.app.data

import org.junit.Assert.*
import org.junit.Test

class ApprovedLinksTest {
    @Test fun factoringAcceptsOnlyTheFundingRoot() {
        val f = "app.calocapital.io"
        // Surrounding whitespace is trimmed, and the "#/funding" fragment is accepted after either
        // an empty path or "/".
        assertEquals("https://$f/#/funding", ApprovedLinks.factoring("  https://$f/#/funding "))
        assertEquals("https://$f#/funding", ApprovedLinks.factoring("https://$f#/funding"))
        // Each rejected form differs from an accepted one in a single part: plain http, a longer
        // host, an extra path, a longer or percent-encoded fragment, any explicit port (even 443),
        // a query, or user info.
        listOf(
            null, " ", "not a url ::", "http://$f/#/funding", "https://$f.evil.example/#/funding", "https://$f/x#/funding",
            "https://$f/#/funding/x", "https://$f/#%2Ffunding", "https://$f:443/#/funding", "https://$f/?a=1#/funding",
            "https://u@$f/#/funding",
        ).forEach { assertNull(it, ApprovedLinks.factoring(it)) }
    }

    @Test fun externalUrlChecksSchemeAuthorityAndQuery() {
        val h = SaferLookup.HOST
        val q = "https://$h/query.asp?query_string=1"
        assertEquals(q, ApprovedLinks.externalUrl(q, h, allowQuery = true))
        // The same query URL is rejected when allowQuery is left at its default.
        assertNull(ApprovedLinks.externalUrl(q, h))
        assertEquals("https://$h/x", ApprovedLinks.externalUrl(" https://$h/x ", h))
        // An empty port after the colon is rejected just like a real one.
        listOf("http://$h/x", "https://$h:/x", "https://$h:8443/x", "https://u@$h/x", "https://$h.evil.example/x")
            .forEach { assertNull(it, ApprovedLinks.externalUrl(it, h, allowQuery = true)) }
    }

    @Test fun saferUrlPrefersDotThenMcThenName() {
        // Each case shows the preference order. A DOT number comes first, with its digits only
        // ("DOT 123-45" gives 12345), then brokerDot, then the MC digits, then brokerMc, then the
        // company's cleaned name. With none of these set, the result is GENERIC.
        val base = "https://safer.fmcsa.dot.gov/query.asp?searchtype=ANY&query_type=queryCarrierSnapshot&query_param="
        val cases = mapOf(
            Load(dot = "DOT 123-45", brokerDot = "9", mc = "7") to "${base}DOT_NBR&query_string=12345",
            Load(brokerDot = "777", mc = "7") to "${base}DOT_NBR&query_string=777",
            Load(mc = "MC-555", brokerMc = "1", company = "Acme") to "${base}MC_MX&query_string=555",
            Load(brokerMc = "42") to "${base}MC_MX&query_string=42",
            Load(originPoster = "(LLC)", company = "Acme & Sons (West) LLC", boardPoster = "Other") to
                "${base}NAME&query_string=Acme%20%26%20Sons",
            Load() to SaferLookup.GENERIC,
        )
        for ((load, url) in cases) {
            assertEquals(url, SaferLookup.url(load))
            assertEquals(url, ApprovedLinks.externalUrl(url, SaferLookup.HOST, allowQuery = true))
        }
        assertEquals("Acme Freight", SaferLookup.cleanName("Acme Freight (West) LLC"))
    }
}
