package com.welrivel.app.data

/**
 * Cache/ index key for a lane. Trimmed, lowercased, single-spaced,
 * comma+space "new york, ny|newark, nj|reefer".
 */
object RouteKey {
    /**
     * Whitespace collapses before the comma pass, so "A ,  B" becomes "a, b".
     */
    fun normalize(value: String): String =
        value.trim().lowercase()
            .replace(Regex("\\s+"), " ")
            .replace(Regex("\\s*,\\s*"), ", ")
            .trim()

    /**
     * Each part is normalized separately, then joined with "|".
     */
    fun of(origin: String, dest: String, equipment: String): String =
        listOf(origin, dest, equipment).joinToString("|") { normalize(it) }
}
