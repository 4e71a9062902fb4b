/*
 * Hosts the themed load board screen, backed by one view model built from the app's repository,
 * saved loads, geo index and cost settings.
 */
package com.welrivel.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.welrivel.app.data.GeoIndex
import com.welrivel.app.data.SharedPreferencesCostSettingsStore
import com.welrivel.app.ui.BoardScreen
import com.welrivel.app.ui.WelriVelTheme

/** Opens the load board. */
class MainActivity : ComponentActivity() {
    /**
     * The viewModels factory runs only when no view model exists in the activity's store yet, so
     * rotation reuses the existing one instead of rebuilding it.
     */
    private val viewModel: BoardViewModel by viewModels {
        val app = application as WelriVelApp
        BoardViewModel.factory(app.repository, app.savedLoads, GeoIndex.load(this), SharedPreferencesCostSettingsStore(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { WelriVelTheme { BoardScreen(viewModel) } }
    }
}
