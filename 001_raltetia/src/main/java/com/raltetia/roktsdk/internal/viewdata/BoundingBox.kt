/*
 * Holds four integer side insets, each defaulting to zero; the companion indices 0 to 3 follow the
 * constructor's side order.
 */
package com.raltetia.roktsdk.internal.viewdata

class BoundingBox(
    val top: Int = 0,
    val end: Int = 0,
    val bottom: Int = 0,
    val start: Int = 0
) {
    companion object {
        const val INDEX_TOP = 0
        const val INDEX_END = 1
        const val INDEX_BOTTOM = 2
        const val INDEX_START = 3
        const val MIN_MAX_SIDES = 4
    }
}
