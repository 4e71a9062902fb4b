package com.welrivel.app.data

/** Cost-model anchors. */
data class CostSettings(
    val costMi: String = "1.85",
    val mpg: String = "",
    val diesel: String = "",
    val fixedMi: String = "0",
)
