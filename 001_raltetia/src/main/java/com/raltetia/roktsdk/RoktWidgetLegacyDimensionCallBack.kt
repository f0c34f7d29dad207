package com.raltetia.roktsdk

/**
 * Hears a WidgetLegacy's size: its content height and the margins its placement asks for, in dp.
 */
interface RoktWidgetLegacyDimensionCallBack {
    fun onHeightChanged(height: Int)

    fun onMarginChanged(start: Int, top: Int, end: Int, bottom: Int)
}
