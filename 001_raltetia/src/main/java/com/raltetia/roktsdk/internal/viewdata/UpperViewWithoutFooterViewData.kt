/*
 * Upper-view styling: padding is required, while colour, radius and border may be null.
 */
package com.raltetia.roktsdk.internal.viewdata

internal class UpperViewWithoutFooterViewData(
    val backgroundColor: Map<Int, String>?,
    val cornerRadius: Float?,
    val borderThickness: Float?,
    val borderColor: Map<Int, String>?,
    val padding: BoundingBox,
)
