package com.welrivel.app.data

/** Simple geo coordinates used by geo calculations and indexes. */
data class GeoPoint(val lat: Double, val lng: Double)
