/*
 * Serializable text style: family, size, colours, alignment and spacing, with alignment defaulting
 * to view start and spacing to zero.
 */
package com.raltetia.roktsdk.internal.viewdata

import android.view.View
import java.io.Serializable

internal class TextStyleViewData(
    val family: String,
    val size: Float,
    val color: Map<Int, String>,
    val background: Map<Int, String>? = null,
    val alignment: Int = View.TEXT_ALIGNMENT_VIEW_START,
    val lineSpacing: Float = 0.0f
) : Serializable
