/*
 * Value-compared divider settings: visibility and margin required, colour map and height optional.
 */
package com.raltetia.roktsdk.internal.viewdata

data class DividerViewData(
    val isVisible: Boolean,
    val backgroundColor: Map<Int, String>? = null,
    val margin: BoundingBox,
    val height: Int? = null
)
