/*
 * Optional size and scale settings for an image; every field defaults to null.
 */
package com.raltetia.roktsdk.internal.viewdata

internal data class ImageStyleViewData(
    val height: Int? = null,
    val width: Int? = null,
    val maxHeight: Int? = null,
    val maxWidth: Int? = null,
    val scaleType: ScaleType? = null
)
