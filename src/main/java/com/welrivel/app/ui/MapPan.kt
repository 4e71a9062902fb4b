/*
 * Holds a pan offset on both axes, defaulting to no offset.
 */
package com.welrivel.app.ui

data class MapPan(val x: Float = 0f, val y: Float = 0f)
