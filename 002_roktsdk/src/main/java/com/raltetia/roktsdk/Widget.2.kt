package com.raltetia.roktsdk

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.raltetia.roktux.ColorMode
import kotlin.math.roundToInt

/**
 * Any value other than LIGHT or DARK, including null, falls back to SYSTEM.
 */
internal fun transformColorMode(colorMode: com.raltetia.core.models.ColorMode?): ColorMode = when (colorMode) {
    com.raltetia.core.models.ColorMode.LIGHT -> ColorMode.LIGHT
    com.raltetia.core.models.ColorMode.DARK -> ColorMode.DARK
    else -> ColorMode.SYSTEM
}

internal fun View.measureUnspecifiedAndLayout() {
    // Keeps the current measured width fixed and lets the height follow the content. The view must
    // already have been measured, or the width is 0.
    measure(
        View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.UNSPECIFIED)
    )
    // Lays out again within the same bounds, so the new measured height does not move the view.
    layout(left, top, right, bottom)
}

internal fun Int.pxToDp(): Int {
    // Uses the system density and truncates. For example, 7 px at density 2.0 gives 3 dp.
    return (this / Resources.getSystem().displayMetrics.density).toInt()
}

private fun Int.dpToPx(context: Context): Int {
    val pxValue = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        context.resources.displayMetrics
    )
    // Rounds to the nearest pixel. For example, 3 dp at density 2.75 is 8.25, which gives 8 px.
    return pxValue.roundToInt()
}

fun View.setMarginDp(start: Int, top: Int, end: Int, bottom: Int) {
    // Get the current layout parameters
    val layoutParams = this.layoutParams as? ViewGroup.MarginLayoutParams
    // If the view has no MarginLayoutParams, the call does nothing.
    layoutParams?.apply {
        // Convert dp values to pixels
        marginStart = start.dpToPx(context)
        topMargin = top.dpToPx(context)
        marginEnd = end.dpToPx(context)
        bottomMargin = bottom.dpToPx(context)

        // Apply the updated layout parameters
        this@setMarginDp.layoutParams = layoutParams
    }
}
