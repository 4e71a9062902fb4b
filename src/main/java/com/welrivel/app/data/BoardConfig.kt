package com.welrivel.app.data

import kotlinx.serialization.Serializable

/** Board render config from `/api/config`; the factoring link is shown only if ApprovedLinks.factoring accepts it. */
@Serializable
data class BoardConfig(
    val factoringUrl: String? = null,
)
