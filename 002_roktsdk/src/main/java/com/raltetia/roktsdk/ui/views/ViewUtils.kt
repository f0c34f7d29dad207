/*
 * These View extensions check how much of a view the user can actually see. isEffectivelyVisible
 * walks up the parent chain checking visibility and opacity. isLayoutMisSized re-measures the view
 * and compares its wanted size with its visible rectangle. isViewCutOff compares the visible area
 * with the whole drawing area.
 */
package com.raltetia.roktsdk.ui.views

import android.graphics.Rect
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.View.MeasureSpec.makeMeasureSpec

private const val COMPONENT_CUTOFF_THRESHOLD_RATIO = 1f

fun View.isEffectivelyVisible(): Boolean {
    // This is true only if this view and every View ancestor are VISIBLE with alpha exactly 1. An
    // ancestor at alpha 0.5 makes it false. A parent that is not a View ends the recursion with
    // true.
    return visibility == View.VISIBLE &&
        alpha == 1f &&
        (parent as? View)?.isEffectivelyVisible() ?: true
}

fun View.isLayoutMisSized(): Boolean {
    // This re-measures and re-lays out the view, so measuredHeight may change before the
    // comparison below.
    measureUnspecifiedAndLayout()
    val visibleRect = Rect()
    getLocalVisibleRect(visibleRect)
    // For example, a view that measures 300 px tall but shows only 200 px returns true.
    return measuredHeight != visibleRect.height() ||
        measuredWidth != visibleRect.width()
}

private fun View.measureUnspecifiedAndLayout() {
    // Measure the width exactly at its current measured value and the height as unspecified,
    // then lay out again at the current bounds
    measure(
        makeMeasureSpec(
            measuredWidth,
            EXACTLY
        ),
        makeMeasureSpec(
            measuredHeight,
            UNSPECIFIED
        )
    )
    // Laying out at the current bounds keeps the view in place after the new measure.
    layout(left, top, right, bottom)
}

fun View.isViewCutOff(): Boolean {
    return if (isAttachedToWindow) {
        val drawingRect = Rect()
        getDrawingRect(drawingRect)
        val totalArea: Float = (drawingRect.height() * drawingRect.width()).toFloat()

        // A zero-sized view is treated as not cut off, which also avoids dividing by zero.
        if (totalArea == 0f) {
            return false
        } else {
            val localRect = Rect()
            val localVisible = getLocalVisibleRect(localRect)
            if (localVisible) {
                val visibleArea = localRect.height() * localRect.width()
                // For example, a 100×200 drawing rect with 100×150 visible gives 0.75. That is
                // below the threshold of 1, so the view counts as cut off. Any hidden pixel
                // qualifies.
                val visibilityPercentage = visibleArea / totalArea

                return visibilityPercentage < COMPONENT_CUTOFF_THRESHOLD_RATIO
            } else {
                // A view with no visible part at all is reported as not cut off.
                return false
            }
        }
    } else {
        false
    }
}
