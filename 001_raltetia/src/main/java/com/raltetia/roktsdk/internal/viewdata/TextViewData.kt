/*
 * Pairs a display string with the style used to render it.
 */
package com.raltetia.roktsdk.internal.viewdata

internal class TextViewData(
    val textStyleViewData: TextStyleViewData,
    val text: String
)
