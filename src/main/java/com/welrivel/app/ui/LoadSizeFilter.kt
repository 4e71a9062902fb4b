/*
 * Lists the load size filter choices, each with its display label.
 */
package com.welrivel.app.ui

enum class LoadSizeFilter(val label: String) { ALL("All"), TL("TL"), LTL("LTL") }
