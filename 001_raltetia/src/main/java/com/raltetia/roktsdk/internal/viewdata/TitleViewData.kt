/*
 * Immutable title-bar description: text, style, colours, margin, positioning and close-button
 * placement. Implementing Serializable lets it pass through Java serialization.
 */
package com.raltetia.roktsdk.internal.viewdata

import java.io.Serializable

internal data class TitleViewData(
    val text: String,
    val textStyleViewData: TextStyleViewData,
    val backgroundColor: Map<Int, String>,
    val closeButtonColor: Map<Int, String>,
    val closeButtonCircleColor: Map<Int, String>?,
    val closeButtonThinVariant: Boolean = false,
    val wordWrap: Boolean = false,
    val margin: BoundingBox,
    val positioning: TitlePositioning = TitlePositioning.Inline,
    val closeButtonOnRight: Boolean,
) : Serializable
