package com.raltetia.roktsdk

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.key
import androidx.compose.ui.platform.ComposeView
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.roktsdk.ui.RoktScreen

class Widget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    /**
     * The init block reads this, so the legacy view exists once construction finishes.
     */
    val widget by lazy { WidgetLegacy(context) }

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
                setMarginDp(this@Widget, start, top, end, bottom)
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
    fun addView() {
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
    ) {
        // Each call drops the previous Compose host and its content and starts a new composition.
        removeAllViews()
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
            measureUnspecifiedAndLayout(this)
            for (listener in dimensionListeners) {
                listener.onHeightChanged(pxToDp(measuredHeight))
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
}
