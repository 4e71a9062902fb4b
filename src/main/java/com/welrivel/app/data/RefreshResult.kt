package com.welrivel.app.data

/**
 * Result of a network refresh pull. [count] is the number of loads the
 * server returned in this refresh and may be zero.
 * [at] is the refresh's timestamp, epoch milliseconds.
 */
data class RefreshResult(
    val count: Int,
    val at: Long,
)
