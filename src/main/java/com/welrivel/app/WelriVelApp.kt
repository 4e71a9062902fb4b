/*
 * Application subclass that builds the app-wide objects once, in onCreate: a Room database, a
 * repository joining an HTTP API with a Room-backed load store, and a saved-loads store on shared
 * preferences. Other code reaches them through the application instance, and their setters are
 * private. Reading any of them before onCreate runs throws, since they are lateinit.
 */
package com.welrivel.app

import android.app.Application
import androidx.room.Room
import com.welrivel.app.data.AppDatabase
import com.welrivel.app.data.HttpLoadApi
import com.welrivel.app.data.LoadRepository
import com.welrivel.app.data.RoomLoadStore
import com.welrivel.app.data.SavedLoadsStore
import com.welrivel.app.data.SharedPreferencesSavedLoadsStore

class WelriVelApp : Application() {
    lateinit var database: AppDatabase
        private set

    lateinit var repository: LoadRepository
        private set
    lateinit var savedLoads: SavedLoadsStore
        private set

    override fun onCreate() {
        super.onCreate()
        // With destructive fallback, a schema version change without a migration drops and
        // recreates the tables, losing cached loads.
        database = Room.databaseBuilder(
            this,
            AppDatabase::class.java,
            DATABASE_NAME
        ).fallbackToDestructiveMigration().build()
        // The system property wins when set; otherwise the API's default base URL is used.
        repository = LoadRepository(
            HttpLoadApi(baseUrl = System.getProperty(BASE_URL_PROPERTY) ?: HttpLoadApi.DEFAULT_BASE_URL),
            RoomLoadStore(database)
        )
        savedLoads = SharedPreferencesSavedLoadsStore(this)
    }

    companion object {
        private const val DATABASE_NAME = "tlc-loads.db"

        /** System property naming the board server's base URL, so a run can point at a local one. */
        const val BASE_URL_PROPERTY = "welrivel.baseUrl"
    }
}
