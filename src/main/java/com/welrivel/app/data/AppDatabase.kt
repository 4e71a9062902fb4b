/*
 * Room database with one load table at schema version 1; Room generates the implementation behind
 * the DAO accessor.
 */
package com.welrivel.app.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [LoadEntity::class],
    version = 1,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun loadDao(): LoadDao
}
