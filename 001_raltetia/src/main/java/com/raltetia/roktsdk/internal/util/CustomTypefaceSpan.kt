/*
 * A text span that applies a given typeface for both measuring and drawing. It keeps the paint's
 * current style, such as bold or italic.
 */
package com.raltetia.roktsdk.internal.util

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

internal class CustomTypefaceSpan(val font: Typeface?) : MetricAffectingSpan() {

    override fun updateMeasureState(textPaint: TextPaint) {
        update(textPaint)
    }

    override fun updateDrawState(textPaint: TextPaint?) {
        update(textPaint)
    }

    private fun update(tp: TextPaint?) {
        // A null paint throws a NullPointerException. A null old typeface counts as style 0, which
        // is normal.
        val old = tp!!.typeface
        val oldStyle = old?.style ?: 0
        val newFont = Typeface.create(font, oldStyle)
        tp.typeface = newFont
    }
}
