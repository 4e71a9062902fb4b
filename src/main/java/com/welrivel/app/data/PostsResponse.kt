package com.welrivel.app.data

import kotlinx.serialization.Serializable

/** Response envelope carrying a list of loads. */
@Serializable
data class PostsResponse(
    val ok: Boolean = false,
    val posts: List<Load> = emptyList(),
    val error: String? = null,
)
