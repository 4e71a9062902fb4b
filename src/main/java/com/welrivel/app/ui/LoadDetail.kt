/*
 * Shows one opened load and the tools around it. LoadDetail lists the load's non-blank fields,
 * then builds a net estimate from routed or stored miles, deadhead from the board's origin text,
 * and the cost settings. Share and outward-link buttons appear only when ApprovedLinks returns a
 * URL. Route and rate results arrive from the view model after a button tap and are drawn by
 * RouteSection and RatesSection only when they belong to this load. Backhaul candidates come from
 * the board's loads, either for this load or from a typed origin.
 */
package com.welrivel.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welrivel.app.BoardUiState
import com.welrivel.app.RatesUiState
import com.welrivel.app.RouteUiState
import com.welrivel.app.data.ApprovedLinks
import com.welrivel.app.data.BackhaulFinder
import com.welrivel.app.data.CostModel
import com.welrivel.app.data.EscrowCopy
import com.welrivel.app.data.GeoData
import com.welrivel.app.data.GeoIndex
import com.welrivel.app.data.Load
import com.welrivel.app.data.LoadShare
import com.welrivel.app.data.RateCalculator
import com.welrivel.app.data.RatesResult
import com.welrivel.app.data.RoutePresentation
import com.welrivel.app.data.RouteResult
import com.welrivel.app.data.SaferLookup
import com.welrivel.app.data.StateGeometry
import java.util.Locale

private const val OSM_HOST = "www.openstreetmap.org"

/** The opened load: its fields, net estimate, route, market rates, backhauls and the outward links. */
@Composable
fun LoadDetail(
    load: Load,
    state: BoardUiState,
    routeState: RouteUiState,
    ratesState: RatesUiState,
    geo: GeoData?,
    geometry: StateGeometry?,
    onClose: () -> Unit,
    onOpen: (Load) -> Unit,
    onToggleSaved: (Load) -> Unit,
    onHide: (Load) -> Unit,
    onRoute: (Load) -> Unit,
    onRates: (Load) -> Unit,
) {
    val context = LocalContext.current
    // Route and rates state is shared across loads; takeIf drops it unless its loadId is this
    // load's, so another load's result is never shown here.
    val route = routeState.takeIf { it.loadId == load.id }
    val rates = ratesState.takeIf { it.loadId == load.id }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("load_detail"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row {
            TextButton(onClick = onClose) { Text("Back") }
            TextButton(onClick = { onToggleSaved(load) }) { Text(if (load.id in state.savedIds) "Saved" else "Save") }
            TextButton(onClick = { onHide(load) }) { Text("Hide") }
        }
        Text(load.lane, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
        Text(load.rateLabel(), style = MaterialTheme.typography.titleMedium)
        // Blank values are dropped, so a load with no notes shows no Notes line.
        listOf(
            "Pickup" to load.pickup, "Equipment" to load.equip, "Weight" to load.weight, "Length" to load.truckLength,
            "Commodity" to load.commodity, "Company" to load.company, "Broker phone" to load.brokerPhone,
            "Broker email" to load.brokerEmail, "Notes" to load.notes,
        ).filter { it.second.isNotBlank() }.forEach { (name, value) -> Text("$name: $value") }
        // Escrow loads get a notice in the error colour.
        if (load.escrow) Text(EscrowCopy.NOT_LIVE, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("escrow_notice"))

        // Routed miles win when a route result exists, rounded to whole miles (412.6 becomes 413);
        // otherwise GeoIndex.milesFor supplies them from the load's stored miles, endpoints and
        // geo data.
        val miles = route?.result?.miles?.let { Math.round(it).toInt() } ?: GeoIndex.milesFor(load.miles, load.origin, load.dest, geo)
        // A missing deadhead figure counts as 0 miles.
        val deadhead = GeoIndex.deadheadMiles(state.originText, load.origin, geo) ?: 0
        // Cost per mile comes from the board's cost fields; a null estimate shows the fallback
        // line instead of figures.
        val estimate = RateCalculator.calculate(load.rate, miles, deadhead, CostModel.costPerMile(state.costSettings()))
        Text(
            estimate?.let {
                "Net ${RateCalculator.netText(it.net)} · ${RateCalculator.rpmText(it.rpm)} · ${it.linehaulMiles} mi + ${it.deadheadMiles} mi deadhead"
            } ?: "Net estimate needs a posted rate and miles.",
            modifier = Modifier.testTag("net_estimate"),
        )

        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            OutlinedButton(onClick = { share(context, load) }) { Text("Share") }
            // Each outward button appears only when ApprovedLinks returns a URL; the SAFER link is
            // allowed a query string.
            ApprovedLinks.externalUrl(SaferLookup.url(load), SaferLookup.HOST, allowQuery = true)?.let { url ->
                OutlinedButton(onClick = { view(context, url) }) { Text("SAFER") }
            }
            // The factoring button depends on the board config, which may be null, and on
            // ApprovedLinks accepting its URL.
            ApprovedLinks.factoring(state.config?.factoringUrl)?.let { url ->
                OutlinedButton(onClick = { view(context, url) }) { Text("Factoring") }
            }
        }

        OutlinedButton(onClick = { onRoute(load) }) { RouteEstimateButtonText(route?.result) }
        when {
            // Loading is checked before error and error before result, so a result is hidden while
            // loading is true.
            route?.loading == true -> Text("Estimating route…")
            route?.error != null -> Text(route.error)
            route?.result != null -> RouteSection(route.result, geometry, context)
        }

        OutlinedButton(onClick = { onRates(load) }) { RateEstimateButtonText(rates) }
        when {
            rates?.loading == true -> Text("Checking market rates…")
            rates?.error != null -> Text(rates.error)
            rates?.result != null -> RatesSection(rates.result)
        }

        Text("Backhauls near ${load.dest}", style = MaterialTheme.typography.titleSmall)
        Card(Modifier.fillMaxWidth().testTag("backhauls")) {
            // BackhaulFinder searches state.loads rather than state.visible.
            with(BackhaulCardContent(BackhaulFinder.find(load, state.loads, geo = geo), onOpen, load.origin)) { invoke() }
        }
        // These inputs are saveable, and because LoadDetail stays in composition when another load
        // is opened, their values carry over to that load.
        var customOrigin by rememberSaveable { mutableStateOf("") }
        var returnToward by rememberSaveable { mutableStateOf("") }
        var radius by rememberSaveable { mutableStateOf("100") }
        OutlinedTextField(customOrigin, { customOrigin = it }, Modifier.fillMaxWidth().testTag("custom_origin"), label = { Text("Backhaul from") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            OutlinedTextField(returnToward, { returnToward = it }, Modifier.weight(2f).testTag("return_toward"), label = { Text("Return toward") }, singleLine = true)
            // Radius keeps only digits, at most four: "1,250 mi" becomes "1250" and "12345"
            // becomes "1234".
            OutlinedTextField(radius, { radius = it.filter(Char::isDigit).take(4) }, Modifier.weight(1f), label = { Text("Radius mi") }, singleLine = true)
        }
        // The custom search runs only once an origin is typed.
        if (customOrigin.isNotBlank()) {
            // An empty radius parses to 0.0; returnToward is passed as typed and may be blank.
            val custom = BackhaulFinder.findCustom(customOrigin, returnToward, radius.toDoubleOrNull() ?: 0.0, load.equip, load.id, state.loads, geo)
            Card(Modifier.fillMaxWidth().testTag("custom_backhauls")) {
                with(BackhaulCardContent(custom, onOpen, returnToward)) { invoke() }
            }
        }
    }
}

@Composable
private fun RouteSection(result: RouteResult, geometry: StateGeometry?, context: Context) {
    Column(Modifier.testTag("route_result"), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Minutes split into hours and minutes: 135 gives " · 2 h 15 min drive", and a null time
        // adds nothing.
        val drive = result.driveMinutes?.let { " · ${it / 60} h ${it % 60} min drive" }.orEmpty()
        // %.0f rounds the miles, so 412.6 prints as "413 mi".
        Text(String.format(Locale.US, "%.0f mi", result.miles) + drive, fontWeight = FontWeight.SemiBold)
        Text(RoutePresentation.modeText(result))
        // Null profile, approximation and extract lines are skipped, and any toll lines follow
        // them.
        listOfNotNull(RoutePresentation.profileText(result), RoutePresentation.approxText(result), RoutePresentation.osmExtractText(result))
            .plus(RoutePresentation.tollLines(result).orEmpty())
            .forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
        RouteMap(result, geometry)
        Text(RoutePresentation.attribution(result), style = MaterialTheme.typography.labelSmall)
        ApprovedLinks.externalUrl(RoutePresentation.OSM_URL, OSM_HOST)?.let { url ->
            TextButton(onClick = { view(context, url) }) { Text("OpenStreetMap copyright") }
        }
    }
}

@Composable
private fun RatesSection(result: RatesResult) {
    Column(Modifier.testTag("rates_result"), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text("${result.n} posted loads on this lane", fontWeight = FontWeight.SemiBold)
        // The range line needs all three of min, median and max.
        if (result.min != null && result.median != null && result.max != null) {
            Text("Min ${money(result.min)} · Median ${money(result.median)} · Max ${money(result.max)}")
        }
        // The $/mi line shows only when rpm exists with at least one sample.
        result.rpm?.takeIf { it.n > 0 }?.let { Text("\$/mi: min ${it.min} · median ${it.median} · max ${it.max} (n=${it.n})") }
        // Trend weeks without a median rate are skipped.
        result.trend.forEach { point -> point.medianRate?.let { Text("${point.week}: ${money(it)}", style = MaterialTheme.typography.bodySmall) } }
        listOf(result.message, result.disclaimer).filter { it.isNotBlank() }.forEach { Text(it, style = MaterialTheme.typography.labelSmall) }
    }
}

/**
 * Rounds half up to whole dollars before formatting: 2349.5 becomes 2350.
 */
private fun money(value: Double) = TimeFormat.money(Math.round(value).toInt())

/**
 * Sends the share text as plain text through a chooser, so the user picks the target app each
 * time.
 */
private fun share(context: Context, load: Load) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, LoadShare.text(load))
    context.startActivity(Intent.createChooser(send, "Share load"))
}

/**
 * Opens the URL in whichever app handles ACTION_VIEW for it.
 */
private fun view(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
