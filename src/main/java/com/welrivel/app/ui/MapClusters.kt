/*
 * Groups map markers and answers lookups on the groups. cluster builds each group as a private
 * MutableCluster whose centroid shifts as items join, then freezes it into a LoadCluster. nearest,
 * selected and pillRadius only read finished clusters and keep no state between calls.
 */
package com.welrivel.app.ui

import kotlin.math.ln
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Greedy clustering of map markers. [cluster] takes the items in id order and
 * adds each one to the nearest cluster whose centroid lies within [radiusPx],
 * or starts a new cluster.
 */
object MapClusters {

    /** Default clustering radius in pixels. */
    const val RADIUS_PX = 26f

    fun cluster(items: List<ClusterItem>, radiusPx: Float = RADIUS_PX): List<LoadCluster> {
        // A non-finite or non-positive radius yields no clusters at all, even when items are
        // given.
        if (!radiusPx.isFinite() || radiusPx <= 0f) return emptyList()
        val finite = items.filter { it.x.isFinite() && it.y.isFinite() }
        // Sorting by id makes the result independent of input order, and items sharing an id keep
        // their input order.
        val ordered = finite.sortedBy { it.id }
        if (ordered.isEmpty()) return emptyList()
        val clusters = mutableListOf<MutableCluster>()
        for (item in ordered) {
            // Starting at the radius means only clusters within it can win, and with <= a later
            // cluster at an equal distance replaces an earlier one.
            var bestDist = radiusPx
            var bestCluster: MutableCluster? = null
            for (cluster in clusters) {
                val dx = item.x - cluster.x
                val dy = item.y - cluster.y
                val d = sqrt(dx * dx + dy * dy)
                if (d <= bestDist) {
                    bestDist = d
                    bestCluster = cluster
                }
            }
            // A new cluster starts at the item's own point, so the add below leaves its centroid
            // there.
            val cluster = bestCluster ?: MutableCluster(item.x, item.y).also { clusters.add(it) }
            cluster.add(item)
        }
        return clusters.map { it.freeze() }
    }

    /**
     * Returns the closest finite cluster within maxDistancePx, or null if none is that close or
     * the inputs are invalid.
     */
    fun nearest(clusters: List<LoadCluster>, viewX: Float, viewY: Float, maxDistancePx: Float): LoadCluster? {
        if (!viewX.isFinite() || !viewY.isFinite() || !maxDistancePx.isFinite() || maxDistancePx <= 0f) return null
        var bestDist = maxDistancePx
        var best: LoadCluster? = null
        for (cluster in clusters) {
            if (!cluster.x.isFinite() || !cluster.y.isFinite()) continue
            val dx = viewX - cluster.x
            val dy = viewY - cluster.y
            val d = sqrt(dx * dx + dy * dy)
            if (d <= bestDist) {
                bestDist = d
                best = cluster
            }
        }
        return best
    }

    fun selected(clusters: List<LoadCluster>, selectedId: Int?): LoadCluster? {
        if (selectedId == null) return null
        for (cluster in clusters) {
            for (item in cluster.items) {
                if (item.id == selectedId) return cluster
            }
        }
        return null
    }

    fun pillRadius(count: Int): Float {
        if (count <= 1) return 0f
        // For example, count 2 gives about 10.1, and from count 55 on the result is capped at 20.
        return min(20f, 8f + ln(count.toFloat()) * 3f)
    }

    /**
     * Because the centroid moves, an item accepted early can end up farther than the radius from
     * the final centroid.
     */
    private class MutableCluster(var x: Float, var y: Float) {
        private val items = mutableListOf<ClusterItem>()

        /** Adds [item] and moves the centroid to the running mean. */
        fun add(item: ClusterItem) {
            val n = items.size
            // Running mean: a centroid of 10 over one item, plus an item at 20, gives (10*1+20)/2
            // = 15.
            x = (x * n + item.x) / (n + 1).toFloat()
            y = (y * n + item.y) / (n + 1).toFloat()
            items.add(item)
        }

        fun freeze(): LoadCluster = LoadCluster(x, y, items.size, items.toList())
    }
}
