/*
 * Builds a SAFER carrier-snapshot query URL for a load. It tries a DOT number first, then an MC
 * number, then the first non-blank cleaned name, and otherwise returns the generic snapshot page.
 * Each number prefers the load's own field over its broker field.
 */
package com.welrivel.app.data

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object SaferLookup {
    const val HOST = "safer.fmcsa.dot.gov"
    const val GENERIC = "https://$HOST/CompanySnapshot.aspx"
    private const val BASE = "https://$HOST/query.asp"

    fun url(load: Load): String {
        // Non-digits are stripped, so "DOT 12-34" queries 1234, and a field with no digits counts
        // as absent.
        val dot = digits(load.dot.ifBlank { load.brokerDot }) // poster DOT first
        if (dot.isNotBlank()) {
            return "$BASE?searchtype=ANY&query_type=queryCarrierSnapshot&query_param=DOT_NBR&query_string=$dot"
        }

        val mc = digits(load.mc.ifBlank { load.brokerMc })
        if (mc.isNotBlank()) {
            return "$BASE?searchtype=ANY&query_type=queryCarrierSnapshot&query_param=MC_MX&query_string=$mc"
        }

        val name = listOf(load.originPoster, load.company, load.boardPoster).asSequence()
            .map(::cleanName)
            .firstOrNull(String::isNotBlank)
        if (name != null) {
            // Spaces are sent as %20 rather than +.
            val query = URLEncoder.encode(name, StandardCharsets.UTF_8.name())
                .replace("+", "%20")
            return "$BASE?searchtype=ANY&query_type=queryCarrierSnapshot&query_param=NAME&query_string=$query"
        }
        return GENERIC
    }

    /**
     * Drops parenthesised text and one trailing company suffix, so "Acme Freight, LLC" becomes
     * "Acme Freight".
     */
    fun cleanName(value: String): String =
        value.replace(Regex("\\([^)]*\\)"), " ")
            .replace(
                Regex("""(?i)\b(?:l\.?\s*l\.?\s*c\.?|llc|inc|incorporated|corp|corporation|co|company)\.?\s*$"""),
                " ",
            )
            .replace(Regex("[^A-Za-z0-9 &.'-]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()

    private fun digits(value: String) = value.replace(Regex("[^0-9]"), "")
}
