package com.welrivel.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.welrivel.app.data.CacheFreshness
import com.welrivel.app.data.CostSettingsStore
import com.welrivel.app.data.GeoData
import com.welrivel.app.data.InMemoryCostSettingsStore
import com.welrivel.app.data.InMemorySavedLoadsStore
import com.welrivel.app.data.Load
import com.welrivel.app.data.LoadRepository
import com.welrivel.app.data.SavedLoadsStore
import com.welrivel.app.ui.EquipmentFilter
import com.welrivel.app.ui.LoadFilter
import com.welrivel.app.ui.LoadSizeFilter
import com.welrivel.app.ui.LoadSort
import com.welrivel.app.ui.PickupWindow
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BoardViewModel(
    private val repository: LoadRepository,
    private val savedStore: SavedLoadsStore = InMemorySavedLoadsStore(),
    private val now: () -> Long = { System.currentTimeMillis() },
    private val geo: GeoData? = null,
    private val costStore: CostSettingsStore = InMemoryCostSettingsStore(),
) : ViewModel() {

    // Read once at construction; later edits reach the store through updateCost.
    private val initialCost = costStore.load()

    private val _state = MutableStateFlow(
        BoardUiState(
            savedIds = savedStore.load(),
            // Cost fields start from the persisted settings.
            costMiText = initialCost.costMi,
            mpgText = initialCost.mpg,
            dieselText = initialCost.diesel,
            fixedMiText = initialCost.fixedMi,
        ),
    )
    val state: StateFlow<BoardUiState> = _state.asStateFlow()

    private val _routeState = MutableStateFlow(RouteUiState())
    val routeState: StateFlow<RouteUiState> = _routeState.asStateFlow()

    private val _ratesState = MutableStateFlow(RatesUiState())
    val ratesState: StateFlow<RatesUiState> = _ratesState.asStateFlow()

    val geoData: GeoData?
        get() = geo

    /** At most one in-flight config refresh; a second call while one runs is skipped. */
    private var configJob: Job? = null

    /** In-flight route request; cancelled when a new one starts or on [clearRoute]. */
    private var routeJob: Job? = null

    /** In-flight observed-rates request; same lifecycle as [routeJob]. */
    private var ratesJob: Job? = null

    /** In-flight board refresh; a second [refresh] while it runs is skipped. */
    private var refreshJob: Job? = null

    init {
        viewModelScope.launch {
            // Every emission, including an empty list, sets loadedOnce and recomputes
            // staleness against the current time.
            repository.observe().collect { loads ->
                val syncedAt = repository.lastSyncAt()
                _state.update {
                    it.copy(
                        loads = loads,
                        lastSyncAt = syncedAt,
                        stale = CacheFreshness.isStale(syncedAt, now()),
                        loadedOnce = true,
                    ).withVisible()
                }
            }
        }
        // Started after the collector is launched, so rows from the store show while the network
        // pull runs.
        refresh()
    }

    fun onQueryChange(query: String) = update { it.copy(query = query) }
    fun clearQuery() = update { it.copy(query = "") }
    fun onEquipmentChange(equipment: EquipmentFilter) = update { it.copy(equipment = equipment) }
    fun onRatedOnlyChange(ratedOnly: Boolean) = update { it.copy(ratedOnly = ratedOnly) }
    fun onSavedOnlyChange(savedOnly: Boolean) = update { it.copy(savedOnly = savedOnly) }
    fun onLoadSizeChange(loadSize: LoadSizeFilter) = update { it.copy(loadSize = loadSize) }
    fun onPickupChange(pickup: PickupWindow) = update { it.copy(pickup = pickup) }

    // numbers only, capped to 3 digits
    fun onMaxLengthChange(value: String) =
        update { it.copy(maxLengthText = value.filter { c -> c.isDigit() }.take(3)) }

    // Digits only, up to six, so "48,000" becomes "48000".
    fun onMaxWeightChange(value: String) =
        update { it.copy(maxWeightText = value.filter { c -> c.isDigit() }.take(6)) }

    // Minimum rate per mile; digits and dots only, capped, blank = no minimum.
    fun onMinRpmChange(value: String) =
        update { it.copy(minRpmText = value.filter { c -> c.isDigit() || c == '.' }.take(6)) }

    // Origin + destination screen: free text plus a radius in digits.
    fun onOriginChange(value: String) = update { it.copy(originText = value.take(80)) }
    fun onOriginRadiusChange(value: String) =
        update { it.copy(originRadiusText = value.filter { c -> c.isDigit() }.take(3)) }
    fun onDestChange(value: String) = update { it.copy(destText = value.take(80)) }
    fun onDestRadiusChange(value: String) =
        update { it.copy(destRadiusText = value.filter { c -> c.isDigit() }.take(3)) }
    fun resetFilters() = update {
        it.copy(
            query = "",
            equipment = EquipmentFilter.ALL,
            ratedOnly = false,
            savedOnly = false,
            loadSize = LoadSizeFilter.ALL,
            pickup = PickupWindow.ALL,
            maxLengthText = "53",
            maxWeightText = "48000",
            minRpmText = "",
            originText = "",
            originRadiusText = "",
            destText = "",
            destRadiusText = "",
            sort = LoadSort.NEWEST, // the safe default ordering and the Reset semantic
        )
    }

    fun toggleSaved(load: Load) {
        // A copy of the current set, so state only changes through the update call below.
        val saved = _state.value.savedIds.toMutableSet()
        // add returns false when the id is already present, so the call flips membership: saved
        // becomes unsaved and the reverse.
        if (!saved.add(load.id)) saved.remove(load.id)
        // Persisted before the state change. The saved set is a fresh copy, so the previous
        // state's set is never changed.
        savedStore.save(saved)
        update { it.copy(savedIds = saved) }
    }

    fun onSortChange(sort: LoadSort) = update { it.copy(sort = sort) }

    /** Hide one load for this session only; not a permanent delete. */
    fun hideLoad(load: Load) {
        // Ids of zero or below are never hidden. Hiding a row that is already hidden returns early
        // and skips the list rebuild.
        if (load.id <= 0 || load.id in _state.value.hiddenIds) return
        _state.update { s -> s.copy(hiddenIds = s.hiddenIds + load.id).withVisible() }
    }

    /** Saved throughput settings persist across restarts so you enter your assumptions once. */
    fun onCostMiChange(value: String) =
        updateCost { it.copy(costMiText = value) }
    fun onMpgChange(value: String) =
        updateCost { it.copy(mpgText = value) }
    fun onDieselChange(value: String) =
        updateCost { it.copy(dieselText = value) }
    fun onFixedMiChange(value: String) =
        updateCost { it.copy(fixedMiText = value) }

    private fun updateCost(transform: (BoardUiState) -> BoardUiState) {
        _state.update { transform(it).withVisible() }
        // Reads the state after the update, so the store gets the edited text. The raw,
        // unvalidated text is saved on every change.
        costStore.save(_state.value.costSettings())
    }

    /**
     * Fetch the routed estimate for the row the user opened. Skipped when a result for the same load
     * id is already held. A failed or empty lookup falls back to the posted miles; a
     * CancellationException is NOT swallowed.
     */
    fun requestRoute(load: Load) {
        // Only a successful result is memoized; a failed lookup is fetched again on the next request.
        if (load.id == _routeState.value.loadId && _routeState.value.result != null) return
        // Cancel before launching so a slower lookup for an earlier row can't finish later and
        // overwrite this row's state.
        routeJob?.cancel()
        routeJob = viewModelScope.launch {
            // Set inside the coroutine, so the loading state always belongs to the job that will
            // fill it.
            _routeState.value = RouteUiState(loadId = load.id, loading = true)
            try {
                val result = repository.route(load)
                // A result with null miles counts as unavailable, so the posted miles stay in use.
                _routeState.value = if (result != null && result.miles != null) {
                    RouteUiState(loadId = load.id, result = result)
                } else {
                    RouteUiState(loadId = load.id, error = "Route estimate unavailable; showing posted miles.")
                }
            } catch (c: CancellationException) {
                // kotlinx's CancellationException is this same JVM type, so rethrowing it lets a
                // cancelled request end quietly. Without it, the Exception branch below would
                // write an error state for a request that was cancelled on purpose.
                throw c // structured concurrency flow
            } catch (_: Exception) {
                _routeState.value = RouteUiState(loadId = load.id, error = "Route estimate unavailable; showing posted miles.")
            }
        }
    }

    /**
     * Clear the route estimate and cancel any in-flight request, so a stale result can't land after
     * the estimate was dismissed.
     */
    fun clearRoute() {
        routeJob?.cancel()
        _routeState.value = RouteUiState()
    }

    /**
     * Fetch the observed rates for the row the user opened — the same lifecycle as [requestRoute]
     * (skipped while a result for the same load id is held, cancelled via [clearRates],
     * CancellationException NOT swallowed). A null result or a failure shows the "unavailable" line.
     */
    fun requestRates(load: Load) {
        // Same per-load memo as requestRoute above: only a successful result is kept.
        if (load.id == _ratesState.value.loadId && _ratesState.value.result != null) return
        ratesJob?.cancel()
        ratesJob = viewModelScope.launch {
            _ratesState.value = RatesUiState(loadId = load.id, loading = true)
            try {
                val result = repository.rates(load)
                _ratesState.value = if (result != null) {
                    RatesUiState(loadId = load.id, result = result)
                } else {
                    RatesUiState(loadId = load.id, error = "Observed rates unavailable; using the local estimate.")
                }
            } catch (c: CancellationException) {
                throw c // structured concurrency flow
            } catch (_: Exception) {
                _ratesState.value = RatesUiState(loadId = load.id, error = "Observed rates unavailable; using the local estimate.")
            }
        }
    }

    /** Clear the observed-rates estimate (and cancel any in-flight request). */
    fun clearRates() {
        ratesJob?.cancel()
        _ratesState.value = RatesUiState()
    }

    /**
     * Re-pull the load board from the repository. Failure degrades gracefully: the cached rows (if
     * any) stay on screen and a banner explains why. Guarded against overlap so repeated calls can't
     * stack in-flight requests.
     */
    fun refresh() {
        // Only a running job blocks a new refresh; a completed or cancelled job lets the next call
        // start.
        if (refreshJob?.isActive == true) return

        refreshJob = viewModelScope.launch {
            _state.update { it.copy(isRefreshing = true, error = null) }
            try {
                val refreshResult = repository.refresh()
                _state.update {
                    it.copy(
                        isRefreshing = false,
                        error = null,
                        // repaint the sync time immediately instead of waiting on the collector.
                        lastSyncAt = refreshResult.at,
                        stale = CacheFreshness.isStale(refreshResult.at, now()),
                    ).withVisible()
                }
            } catch (cause: CancellationException) {
                // Rethrown so a cancelled refresh doesn't show a failure banner; the finally block
                // still runs.
                throw cause
            } catch (cause: Exception) {
                // No withVisible here: the rows are unchanged, so the visible list stays as it
                // was. Staleness is recomputed from the last good sync time.
                _state.update {
                    it.copy(
                        isRefreshing = false,
                        error = messageFor(cause),
                        stale = CacheFreshness.isStale(it.lastSyncAt, now()),
                    )
                }
            } finally {
                // Refresh the config whether or not the board refresh succeeded.
                refreshConfig()
            }
        }
    }

    /**
     * Re-pull the board config. Best-effort: a null result or a failure leaves the current config in
     * place. [configJob] keeps repeated calls from stacking requests.
     */
    private fun refreshConfig() {
        // Same guard as refresh: while a config pull runs, the call made in refresh's finally
        // block is dropped.
        if (configJob?.isActive == true) return
        configJob = viewModelScope.launch {
            try {
                // A null result leaves configLoaded and config untouched.
                repository.refreshConfig()?.let { fresh ->
                    _state.update { it.copy(configLoaded = true, config = fresh) }
                }
            } catch (e: CancellationException) {
                throw e // structured concurrency: never swallow cancellation
            } catch (_: Exception) {
                // Best-effort: keep the current config.
            }
        }
    }

    // ── internals ───────────────────────────────────────────────────────────

    private fun update(transform: (BoardUiState) -> BoardUiState) {
        _state.update { transform(it).withVisible() }
    }

    /**
     * Rebuild the visible list: drop hidden rows, keep only saved rows when [BoardUiState.savedOnly]
     * is set, then apply the filters. Report how many numeric-blank rows were hidden so the board can
     * show a disclosure.
     */
    private fun BoardUiState.withVisible(): BoardUiState {
        // Hidden and saved-only rows are removed before LoadFilter, so its blank-length and
        // blank-weight counts cover only rows that passed those two steps.
        val preFiltered = loads
            .asSequence()
            .filter { it.id !in hiddenIds } // per-session dismiss
            .filter { !savedOnly || it.id in savedIds }
            .toList()
        val result = LoadFilter.applyWithStats(
            preFiltered,
            LoadFilter.FilterOptions(
                query = query,
                equipment = equipment,
                ratedOnly = ratedOnly,
                loadSize = loadSize,
                pickup = pickup,
                maxLengthFt = maxLengthText.toIntOrNull() ?: LoadFilter.DEFAULT_MAX_LENGTH_FT,
                maxWeightLbs = maxWeightText.toIntOrNull() ?: LoadFilter.DEFAULT_MAX_WEIGHT_LBS,
                sort = sort,
                todayIso = LoadFilter.todayIsoNy(now()), // NY calendar day
                geo = geo,
                origin = originText,                     // origin screen
                originRadiusMiles = originRadiusText.toIntOrNull() ?: 0,
                dest = destText,                  // destination screen
                destRadiusMiles = destRadiusText.toIntOrNull() ?: 0,
                minRpm = minRpmText.toDoubleOrNull(),    // rate-per-mile floor (blank = off)
            ),
        )
        return copy(
            visible = result.loads,
            blankLengthHidden = result.stats.blankLengthHidden,
            blankWeightHidden = result.stats.blankWeightHidden,
        )
    }

    /**
     * Map a [refresh] failure to the banner text. Connection failures and I/O errors without an HTTP
     * status read as "no connection"; HTTP errors show their message.
     */
    private fun messageFor(cause: Exception): String = when (cause) {
        is UnknownHostException, is ConnectException, is SocketTimeoutException ->
            "No connection — showing saved loads."
        is IOException ->
            cause.message?.takeIf { it.startsWith("HTTP") }?.let { "Board unreachable (${cause.message})." }
                ?: "No connection — showing saved loads."
        else -> "Could not refresh. Showing saved loads."
    }

    companion object {
        /**
         * These overloads pass the constructor defaults for anything they don't take: in-memory
         * stores and no geo data.
         */
        fun factory(repository: LoadRepository): ViewModelProvider.Factory =
            viewModelFactory { initializer { BoardViewModel(repository) } }

        fun factory(repository: LoadRepository, savedStore: SavedLoadsStore): ViewModelProvider.Factory =
            viewModelFactory { initializer { BoardViewModel(repository, savedStore) } }

        /** Seeds the geographic filter with the given geo data. */
        fun factory(
            repository: LoadRepository,
            savedStore: SavedLoadsStore,
            geo: GeoData?,
        ): ViewModelProvider.Factory =
            viewModelFactory { initializer { BoardViewModel(repository, savedStore, geo = geo) } }

        /** Also persists profitability/throughput settings across restarts. */
        fun factory(
            repository: LoadRepository,
            savedStore: SavedLoadsStore,
            geo: GeoData?,
            costStore: CostSettingsStore,
        ): ViewModelProvider.Factory =
            viewModelFactory { initializer { BoardViewModel(repository, savedStore, geo = geo, costStore = costStore) } }
    }
}
