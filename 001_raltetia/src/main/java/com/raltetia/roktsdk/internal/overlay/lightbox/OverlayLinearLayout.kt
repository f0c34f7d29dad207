/*
 * A LinearLayout that clips itself and its children to a rounded rectangle and can draw a rounded
 * border over them. onSizeChanged records the bounds, and setCustomParams sets radius, side mode
 * and border paint. Both rebuild the shared clip path that draw and dispatchDraw apply. Until
 * setCustomParams runs there is no border paint and the radius is 0.
 */
package com.raltetia.roktsdk.internal.overlay.lightbox

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

internal class OverlayLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private var cornerRadius = 0f
    private val path = Path()
    /**
     * Null until onSizeChanged first runs. While it is null, resetPath adds no shape to the path.
     */
    private var rectF: RectF? = null
    private var borderPaint: Paint? = null
    private var applyAllSides = true

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rectF = RectF(0f, 0f, w.toFloat(), h.toFloat())
        // The clip path is built here and again in setCustomParams, from the radius and side
        // setting current at that moment.
        resetPath()
    }

    /**
     * The border is stroked after the background and children, inside the same clip, so it paints
     * over content. Since the stroke is centred on the view's edges, the outer half of its width
     * falls outside the clip and is hidden.
     */
    override fun draw(canvas: Canvas) {
        val count = canvas.save()
        canvas.clipPath(path)
        super.draw(canvas)
        borderPaint?.let { paint ->
            rectF?.let { rect ->
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
            }
        }
        canvas.restoreToCount(count)
    }

    /**
     * When the framework skips draw for a layout with nothing of its own to draw, it calls
     * dispatchDraw directly, so children are clipped here as well.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val count = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(count)
    }

    private fun resetPath() {
        path.reset()
        rectF?.let {
            // The eight values are x and y radii for top-left, top-right, bottom-right and
            // bottom-left in that order, so zeros in the last four keep the bottom corners square.
            val array = if (applyAllSides) {
                floatArrayOf(
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius
                )
            } else {
                // Round only the top corners
                floatArrayOf(
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    cornerRadius,
                    0f, 0f, 0f, 0f
                )
            }
            path.addRoundRect(it, array, Path.Direction.CW)
        }
        path.close()
    }

    fun setCustomParams(
        radius: Float,
        borderColor: Int,
        borderWidth: Float,
        allSides: Boolean = true
    ) {
        // The radius is in pixels, and the callers shown convert from dp before passing it.
        this.cornerRadius = radius
        this.applyAllSides = allSides
        // A new paint is built on every call, then invalidate redraws the view with it and the
        // rebuilt clip path.
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = borderColor
            style = Paint.Style.STROKE
            strokeWidth = borderWidth
        }
        resetPath()
        invalidate()
    }
}
