package com.welrivel.app.ui

/** A marker's id and its screen-space center. */
data class ClusterItem(val id: Int, val x: Float, val y: Float)
