/*
 * Checks URLs before they are opened, returning the trimmed string only when it parses and passes
 * strict https host rules, and null otherwise.
 */
package com.welrivel.app.data

import java.net.URI

object ApprovedLinks {
    const val FACTORING_HOST = "app.calocapital.io"
    const val FACTORING_FRAGMENT = "/funding"

    fun factoring(url: String?): String? {
        val candidate = url?.trim()?.takeIf(String::isNotEmpty) ?: return null
        val uri = runCatching { URI(candidate) }.getOrNull() ?: return null
        if (uri.scheme != "https" || uri.host != FACTORING_HOST) return null
        if (uri.path.isNotEmpty() && uri.path != "/") return null
        if (uri.rawFragment != FACTORING_FRAGMENT) return null
        if (uri.port != -1 || uri.userInfo != null || uri.rawQuery != null) return null
        return candidate
    }

    fun externalUrl(url: String?, allowedHost: String, allowQuery: Boolean = false): String? {
        val candidate = url?.trim()?.takeIf(String::isNotEmpty) ?: return null
        val uri = runCatching { URI(candidate) }.getOrNull() ?: return null
        if (uri.scheme != "https") return null
        if (uri.host != allowedHost) return null
        // Comparing the raw authority also rejects forms the parsed fields miss, such as a
        // trailing colon with no port number.
        if (uri.rawAuthority != allowedHost) return null
        if (uri.userInfo != null || uri.port != -1) return null
        if (!allowQuery && uri.rawQuery != null) return null
        return candidate
    }
}
