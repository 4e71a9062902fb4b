/*
 * Labels the route button with the refresh string once the route result has mileage; a null result
 * or null miles gives the plain route action string.
 */
package com.welrivel.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.welrivel.app.R
import com.welrivel.app.data.RouteResult

@Composable
fun RowScope.RouteEstimateButtonText(result: RouteResult?) {
    Text(if (result?.miles != null) stringResource(R.string.route_refresh) else stringResource(R.string.action_route))
}
