/*
 * Bundles a button's text style with its corner and border settings.
 */
package com.raltetia.roktsdk.internal.viewdata

internal class ButtonStyleViewData(
    val textStyleViewData: TextStyleViewData,
    val cornerRadius: Float,
    val borderThickness: Float,
    val borderColor: Map<Int, String>
)
