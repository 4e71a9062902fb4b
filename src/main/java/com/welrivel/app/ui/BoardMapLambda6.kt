package com.welrivel.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.welrivel.app.data.GeoData
import com.welrivel.app.data.Load
import com.welrivel.app.data.StateGeometry

/**
 * Keeps every argument so `boardMapTwo` can be called again with a fresh composer and `changed`
 * flags; the fields follow its parameter order.
 */
class BoardMapLambda6(val loads: List<Load>, val geo: GeoData, val geometry: StateGeometry, val title: String, val index: Int, val onSelect: (Load) -> Unit, val onOpen: (Load) -> Unit, val modifier: Modifier, val selected: Int?, val onFilterOrigin: (String) -> Unit, val zoom: Float, val mask1: Int, val mask2: Int, val mask3: Int) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, changed: Int): Any? {
        return boardMapTwo(loads, geo, geometry, title, index, onSelect, onOpen, modifier, selected, onFilterOrigin, zoom, mask1, mask2, mask3, composer, changed)
    }
}
