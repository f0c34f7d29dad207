/*
 * Receives the widget's reported height and its start, top, end and bottom margins, all in dp.
 */
package com.raltetia.roktsdk

interface RoktWidgetDimensionCallBack {
    fun onHeightChanged(height: Int)
    fun onMarginChanged(start: Int, top: Int, end: Int, bottom: Int)
}
