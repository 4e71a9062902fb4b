/*
 * Checks MapClusters: grouping points into clusters by a radius and a running centroid, picking
 * the cluster nearest to a tap, and sizing a cluster's pill from its count.
 */
package com.welrivel.app.ui

import kotlin.math.ln
import org.junit.Assert.*
import org.junit.Test

class MapClustersTest {
    private fun item(id: Int, x: Float) = ClusterItem(id, x, 0f)
    private fun ids(c: List<LoadCluster>) = c.map { cl -> cl.items.map { it.id } }

    @Test fun clusterJoinsNearestWithinRadiusInIdOrder() {
        val items = listOf(item(1, 0f), item(2, 20f), item(3, 40f), item(4, 100f), item(5, Float.NaN))
        val c = MapClusters.cluster(items)
        // NaN points are dropped. Item 3 lies 30 from the centroid at 10, past the default radius,
        // which does admit 26.
        assertEquals(listOf(listOf(1, 2), listOf(3), listOf(4)), ids(c))
        assertEquals(10f, c[0].x, 1e-4f)
        assertEquals(2, c[0].count)
        // Points are processed in id order whatever the input order is, so reversing the list
        // changes nothing.
        assertEquals(c, MapClusters.cluster(items.reversed()))
        assertEquals(listOf(listOf(1, 2)), ids(MapClusters.cluster(listOf(item(1, 0f), item(2, 26f)))))
        // Item 3 at 24 joins the cluster at 40, 16 away, rather than the one at 0, 24 away.
        assertEquals(listOf(listOf(1), listOf(2, 3)), ids(MapClusters.cluster(listOf(item(1, 0f), item(2, 40f), item(3, 24f)))))
        // Running mean: centroid 10 over 2 items plus an item at 40 gives 20.
        assertEquals(20f, MapClusters.cluster(items.take(3), 35f).single().x, 1e-4f)
        // A zero radius yields no clusters, not even single points.
        assertTrue(MapClusters.cluster(items, 0f).isEmpty())
    }

    @Test fun nearestAndPillRadius() {
        val clusters = listOf(LoadCluster(0f, 0f, 1, emptyList()), LoadCluster(30f, 0f, 2, emptyList()))
        // The tap at (20,0) lies 10 from the second cluster. The tap at (0,15) lies exactly 15
        // from the first, so the radius is inclusive. The tap at (15,20) lies 25 from both.
        assertSame(clusters[1], MapClusters.nearest(clusters, 20f, 0f, 15f))
        assertSame(clusters[0], MapClusters.nearest(clusters, 0f, 15f, 15f))
        assertNull(MapClusters.nearest(clusters, 15f, 20f, 15f))
        assertNull(MapClusters.nearest(clusters, 5f, 0f, 0f))
        // A single point gets no pill. Larger counts follow 8 + 3·ln(n), so n = 10 gives 14.9,
        // capped at 20.
        assertEquals(0f, MapClusters.pillRadius(1), 0f)
        assertEquals(8f + 3f * ln(2f), MapClusters.pillRadius(2), 1e-4f)
        assertEquals(14.9f, MapClusters.pillRadius(10), 0.01f)
        assertEquals(20f, MapClusters.pillRadius(1000), 0f)
    }
}
