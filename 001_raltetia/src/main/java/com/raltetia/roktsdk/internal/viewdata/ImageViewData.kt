/*
 * Pairs an image URL with optional style settings and a hideOnDark flag.
 */
package com.raltetia.roktsdk.internal.viewdata

internal data class ImageViewData(
    val url: String,
    val imageStyleViewData: ImageStyleViewData?,
    val hideOnDark: Boolean
)
