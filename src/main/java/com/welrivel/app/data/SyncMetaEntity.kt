/*
 * Records when the last sync happened, stored under a default id of 1.
 */
package com.welrivel.app.data

data class SyncMetaEntity(
    val id: Int = 1,
    val lastSyncAt: Long
)
