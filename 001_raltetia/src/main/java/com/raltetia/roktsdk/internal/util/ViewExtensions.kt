/*
 * Converts between dp, sp and pixels, checks for dark mode, and adds view helpers: a watcher that
 * fires a callback once a view has been seen, and two click throttles. The watcher posts a check
 * to the main looper that reschedules itself, while attach and detach events start and stop it.
 * Each helper keeps its state in locals captured by its closures, so every installation has its
 * own.
 */
package com.raltetia.roktsdk.internal.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import kotlin.reflect.KFunction0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun dpToPx(dp: Float, context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

/**
 * Truncates the Float result: 10 dp at density 2.75 is 27.5 px, returned as 27.
 */
internal fun dpToPx(dp: Int, context: Context): Int = dpToPx(dp.toFloat(), context).toInt()

@JvmName("intDpToPx")
internal fun Int.dpToPx(context: Context): Int = dpToPx(this, context)

internal fun spToPx(sp: Float, context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

/**
 * Uses the system display density, not a context's, and truncates: 100 px at density 3.0 gives 33
 * dp.
 */
internal fun pxToDp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density).toInt()

internal fun isDarkModeActive(context: Context): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/**
 * Calls [onViewed] once, when at least half of the view has stayed on screen for a second,
 * checking every 300 ms while the view is attached.
 */
internal fun View.installViewWatcher(onViewed: () -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    // Zero means no visible run is under way; otherwise it is the time the current run began.
    var visibleSince = 0L
    var viewed = false
    val check = object : Runnable {
        override fun run() {
            if (!isAttachedToWindow || viewed) return
            val rect = Rect()
            // Long multiplication keeps large sizes from overflowing Int.
            val area = width.toLong() * height
            val visible = isShown && area > 0 && getGlobalVisibleRect(rect) &&
                rect.width().toLong() * rect.height() >= area * Constants.VIEW_VISIBILITY_AREA_RATIO
            val now = System.currentTimeMillis()
            if (!visible) {
                // Any failed check restarts the timer, so the visible time must be unbroken.
                visibleSince = 0L
            } else if (visibleSince == 0L) {
                // The first visible check only starts the timer, so firing takes at least two
                // checks.
                visibleSince = now
            } else if (now - visibleSince >= Constants.VIEW_VISIBILITY_THRESHOLD_MILLIS) {
                viewed = true
                onViewed()
                // Returning without posting again ends the polling for good.
                return
            }
            handler.postDelayed(this, Constants.VIEW_VISIBILITY_CHECKPOINT_MILLIS)
        }
    }
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            handler.post(check)
        }

        override fun onViewDetachedFromWindow(v: View) {
            handler.removeCallbacks(check)
        }
    })
    // The listener sees only later attaches, so an already attached view starts polling here.
    if (isAttachedToWindow) handler.post(check)
}

/** A click listener that ignores clicks within 500 ms of the last one it ran. */
internal fun View.clickListenerThrottled(action: () -> Unit) {
    // Starts at zero, so the first click runs.
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= Constants.DEFAULT_CLICK_THROTTLE_MILLIS) {
            // Only accepted clicks move the window, so dropped clicks don't extend it.
            last = now
            action()
        }
    }
}

/** A function that runs [destinationFunction] at once, then drops calls for the next 500 ms. */
internal fun throttleFirst(coroutineScope: CoroutineScope, destinationFunction: KFunction0<Unit>): () -> Unit {
    var throttled = false
    return {
        if (!throttled) {
            throttled = true
            destinationFunction()
            coroutineScope.launch {
                delay(Constants.DEFAULT_CLICK_THROTTLE_MILLIS)
                throttled = false
            }
        }
    }
}
