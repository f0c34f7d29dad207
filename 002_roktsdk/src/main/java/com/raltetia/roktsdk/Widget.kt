package com.raltetia.roktsdk

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.key
import androidx.compose.ui.platform.ComposeView
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.roktsdk.ui.RoktScreen
import com.raltetia.roktux.ColorMode
import kotlin.math.roundToInt

class Widget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    private var sdkFrameworkType: Rokt.SdkFrameworkType = Rokt.SdkFrameworkType.Android

    /**
     * The init block reads this, so the legacy view exists once construction finishes.
     */
    val widget: WidgetLegacy by lazy { WidgetLegacy(context) }

    /**
     * Registers a [RoktWidgetDimensionCallBack] to receive dimension and spacing updates
     * (height, margin) for this widget.
     *
     * @param dimensionCallBack the callback that will be invoked whenever the widget reports a
     *        new height or margin.
     */
    fun registerDimensionListener(dimensionCallBack: RoktWidgetDimensionCallBack) {
        dimensionListeners.add(dimensionCallBack)
    }

    /**
     * Unregisters a previously registered [RoktWidgetDimensionCallBack] so it will no longer
     * receive dimension or spacing updates from this widget.
     *
     * @param dimensionCallBack the callback to be removed.
     */
    fun unregisterDimensionListener(dimensionCallBack: RoktWidgetDimensionCallBack) {
        dimensionListeners.remove(dimensionCallBack)
    }

    /**
     * Because this is a set, a callback registered twice is notified once. Removing a callback
     * that was never added does nothing.
     */
    private val dimensionListeners = mutableSetOf<RoktWidgetDimensionCallBack>()

    init {
        // Passthrough RoktWidgetDimensionCallBack listeners registered for updates from the legacy view.
        widget.registerDimensionListener(object : RoktWidgetLegacyDimensionCallBack {
            override fun onHeightChanged(height: Int) {
                for (listener in dimensionListeners) {
                    listener.onHeightChanged(height)
                }
            }
            override fun onMarginChanged(start: Int, top: Int, end: Int, bottom: Int) {
                for (listener in dimensionListeners) {
                    listener.onMarginChanged(start, top, end, bottom)
                }

                // Apply the reported margins to this view as well.
                this@Widget.setMarginDp(start, top, end, bottom)
            }
        })
    }

    // Compose host created by addViewV2; requestLayout() re-measures while it is attached.
    private var composeView: ComposeView? = null

    override fun requestLayout() {
        super.requestLayout()
        // The superclass constructor calls this before the listener set is initialized.
        if (!dimensionListeners.isNullOrEmpty()) {
            // Posting moves the measurement after the current layout request. Each call posts its
            // own runnable.
            post(measureAndNotifyCrossPlatform)
        }
    }

    /**
     * Legacy API - replaces any existing content with the underlying legacy view.
     */
    fun addView(sdkFrameworkType: Rokt.SdkFrameworkType = Rokt.SdkFrameworkType.Android) {
        this.sdkFrameworkType = sdkFrameworkType
        // Clears earlier content so repeated calls never stack views.
        removeAllViews()
        addView(widget)
    }

    /**
     * Cross-platform API for displaying Rokt content.
     *
     * @param viewName Identifies a view for associating with a Rokt experience.
     * @param executeId Identifier of the execution.
     * @param pluginId Identifier of the plugin to display.
     * @param location Identifies the placement location; a new location recreates the content.
     * @param attributes Additional attributes applied to the Rokt experience.
     * @param timeStampedViewName Time stamped view name.
     * @param partnerAppConfigMode Indicates how the partner's app should behave during the experience.
     * @param partnerCacheConfig Configuration for layout caching.
     * @param sdkFrameworkType The framework of the host app, which decides how heights are measured.
     */
    fun addViewV2(
        viewName: String? = null,
        executeId: String = "",
        pluginId: String = "",
        location: String? = null,
        attributes: Map<String, String>? = null,
        timeStampedViewName: String? = null,
        partnerAppConfigMode: PartnerAppConfigMode? = null,
        partnerCacheConfig: PartnerCacheConfig? = null,
        sdkFrameworkType: Rokt.SdkFrameworkType = Rokt.SdkFrameworkType.Android,
    ) {
        this.sdkFrameworkType = sdkFrameworkType
        // Each call drops the previous Compose host and its content and starts a new composition.
        removeAllViews()
        // Clears margins that an earlier legacy onMarginChanged may have applied to this view.
        setMarginDp(0, 0, 0, 0)
        composeView = createComposeView()
        addView(composeView)

        composeView?.setContent {
            // When location changes, RoktScreen's state is thrown away and rebuilt. The same
            // location keeps it.
            key(location) {
                RoktScreen(
                    executeId = executeId,
                    pluginId = pluginId,
                    attributes = attributes,
                    location = location,
                    viewName = viewName ?: "",
                    timeStampedViewName = timeStampedViewName,
                    partnerAppConfigMode = partnerAppConfigMode,
                    partnerCacheConfig = partnerCacheConfig,
                )
            }
        }
    }

    /** Remeasures the cross-platform tree and republishes the natural height to listeners. */
    private val measureAndNotifyCrossPlatform = Runnable {
        // If neither host is attached, the posted runnable does nothing and listeners get no
        // height.
        if (composeView?.isAttachedToWindow == true || widget.isAttachedToWindow) {
            // Listeners receive this view's measuredHeight from this pass, converted to dp.
            measureUnspecifiedAndLayout()
            for (listener in dimensionListeners) {
                listener.onHeightChanged(measuredHeight.pxToDp())
            }
        }
    }

    private fun createComposeView(): ComposeView =
        ComposeView(context).apply {
            // WRAP_CONTENT height lets the measured height follow the content rather than the
            // parent.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            )
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Flutter only: children are measured with an UNSPECIFIED height so the reported height
        // follows the content, not the parent's constraint.
        if (dimensionListeners != null && dimensionListeners.isNotEmpty() &&
            sdkFrameworkType == Rokt.SdkFrameworkType.Flutter &&
            (composeView?.isAttachedToWindow == true || widget.isAttachedToWindow)
        ) {
            var finalWidth = 0

            composeView?.let {
                if (it.isAttachedToWindow) {
                    it.measure(
                        widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED)
                    )
                    finalWidth = it.measuredWidth
                    setMeasuredDimension(finalWidth, it.measuredHeight)
                }
            }

            // Runs after the compose branch, so when both children are attached the legacy
            // widget's size is the one that stays.
            if (widget.isAttachedToWindow) {
                widget.measure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED)
                )
                finalWidth = widget.measuredWidth
                setMeasuredDimension(finalWidth, widget.measuredHeight)
            }

            dimensionListeners.forEach { callback ->
                callback.onHeightChanged(measuredHeight.pxToDp())
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}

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
