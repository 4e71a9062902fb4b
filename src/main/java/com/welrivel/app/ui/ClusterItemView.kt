package com.welrivel.app.ui

import com.welrivel.app.data.Load

/** A load and its projected screen position. */
internal data class ClusterItemView(val load: Load, val x: Float, val y: Float)
