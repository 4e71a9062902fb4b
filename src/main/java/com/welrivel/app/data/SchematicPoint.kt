package com.welrivel.app.data

/** A point in the 960x520 schematic viewBox (x right, y down). */
data class SchematicPoint(val x: Float, val y: Float)
