/*
 * Draws a route as a polyline over an optional state schematic on a 170 dp canvas, or shows a text
 * message when fewer than two valid points exist. MapViewport.forSize supplies one scale and
 * offset. The schematic and the route points both use it, so they line up. The route is stroked
 * twice, and its two ends get marker dots.
 */
package com.welrivel.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.welrivel.app.data.RoutePresentation
import com.welrivel.app.data.RouteResult
import com.welrivel.app.data.SchematicPoint
import com.welrivel.app.data.StateGeometry

@Composable
fun RouteMap(result: RouteResult, geometry: StateGeometry?, modifier: Modifier = Modifier) {
    val pts = RoutePresentation.validPoints(result)
    // A path needs at least two points, so anything shorter shows the unavailable message instead
    // of an empty canvas.
    if (pts.size < 2) {
        Text(
            RoutePresentation.MAP_UNAVAILABLE,
            modifier = modifier.testTag("route_map_unavailable"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        return
    }

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(170.dp)
            .testTag("route_map"),
    ) {
        // When forSize returns null, the lambda returns early and nothing is drawn, not even the
        // background.
        val viewport = MapViewport.forSize(size.width, size.height) ?: return@Canvas
        val scale = viewport.scale
        val dx = viewport.dx
        val dy = viewport.dy

        // Background panel.
        drawRect(Color(0xFF081723))

        // Schematic reference underneath the route.
        geometry?.let { drawSchematic(it, scale, dx, dy) }

        // Maps schematic coordinates to canvas pixels with the shared scale and offset, the same
        // ones passed to drawSchematic.
        fun screen(p: SchematicPoint) = Offset(dx + p.x * scale, dy + p.y * scale)

        val screenPts = pts.map { (x, y) -> screen(SchematicPoint(x.toFloat(), y.toFloat())) }

        // Halo route (darker, wider) then accent route (brighter, narrower).
        val path = Path().apply {
            moveTo(screenPts.first().x, screenPts.first().y)
            for (p in screenPts.drop(1)) lineTo(p.x, p.y)
        }
        // Drawn first, so the narrower accent stroke below paints over its centre and leaves a
        // darker border.
        drawPath(
            path = path,
            color = Color(0xFF0B3D2E).copy(alpha = 0.65f),
            style = Stroke(width = 7.dp.toPx(), cap = StrokeCap.Round),
        )
        drawPath(
            path = path,
            color = Color(0xFF3EE08A),
            style = Stroke(width = 3.5.dp.toPx(), cap = StrokeCap.Round),
        )

        fun drawEndpoint(p: Offset, color: Color) {
            // A background-coloured disc 2 dp wider than the dot gives each endpoint a separating
            // ring.
            drawCircle(color = Color(0xFF081723), radius = 6.2.dp.toPx(), center = p)
            drawCircle(color = color, radius = 4.2.dp.toPx(), center = p)
        }

        // The first and last points get different colours, so the two ends can be told apart.
        drawEndpoint(screenPts.first(), Color(0xFF1B7F4B))
        drawEndpoint(screenPts.last(), Color(0xFFB23A48))
    }
}
