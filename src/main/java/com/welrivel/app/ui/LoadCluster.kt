package com.welrivel.app.ui

/** A grouped marker on the map representing one or more loads. */
data class LoadCluster(
    val x: Float,
    val y: Float,
    val count: Int,
    val items: List<ClusterItem>,
)
