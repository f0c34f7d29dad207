package com.raltetia.roktsdk

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.key
import androidx.compose.ui.platform.ComposeView
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.roktsdk.ui.RoktScreen

class Widget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var sdkFrameworkType: Rokt.SdkFrameworkType = Rokt.SdkFrameworkType.Android

    fun addView(sdkFrameworkType: Rokt.SdkFrameworkType = Rokt.SdkFrameworkType.Android) {
        this.sdkFrameworkType = sdkFrameworkType
        // Removes any previous child, so only one of the legacy widget and the compose view is
        // shown.
        removeAllViews()
        addView(widget)
    }

    fun addViewV2(
        viewName: String? = null,
        executeId: String = "",
        pluginId: String = "",
        location: String? = null,
        attributes: Map<String, String>? = null,
        timeStampedViewName: String? = null,
        partnerAppConfigMode: PartnerAppConfigMode? = null,
        partnerCacheConfig: PartnerCacheConfig? = null,
        sdkFrameworkType: Rokt.SdkFrameworkType = Rokt.SdkFrameworkType.Android
    ) {
        this.sdkFrameworkType = sdkFrameworkType
        removeAllViews()
        // Clears margins that an earlier legacy onMarginChanged may have applied to this view.
        setMarginDp(this, 0, 0, 0, 0)
        composeView = createComposeView()

        addView(composeView)
        composeView?.setContent {
            // A new location discards the previous composition state, so RoktScreen starts fresh.
            key(location) {
                RoktScreen(
                    viewName = viewName.orEmpty(),
                    executeId = executeId,
                    pluginId = pluginId,
                    attributes = attributes,
                    location = location,
                    timeStampedViewName = timeStampedViewName,
                    partnerAppConfigMode = partnerAppConfigMode,
                    partnerCacheConfig = partnerCacheConfig
                )
            }
        }
    }

    private var composeView: ComposeView? = null

    val widget: WidgetLegacy by lazy { createWidgetLegacy(context) }

    /**
     * A set, so registering the same callback twice notifies it once.
     */
    private val dimensionListeners = mutableSetOf<RoktWidgetDimensionCallBack>()

    /**
     * Reading widget here creates the legacy view during construction.
     */
    init {
        widget.registerDimensionListener(object : RoktWidgetLegacyDimensionCallBack {
            override fun onHeightChanged(height: Int) {
                dimensionListeners.forEach { it.onHeightChanged(height) }
            }

            override fun onMarginChanged(start: Int, top: Int, end: Int, bottom: Int) {
                dimensionListeners.forEach { it.onMarginChanged(start, top, end, bottom) }
                // Listeners get the raw values first, then the same values become this view's
                // margins.
                setMarginDp(this@Widget, start, top, end, bottom)
            }
        })
    }

    fun registerDimensionListener(dimensionCallBack: RoktWidgetDimensionCallBack) {
        dimensionListeners.add(dimensionCallBack)
    }

    fun unregisterDimensionListener(dimensionCallBack: RoktWidgetDimensionCallBack) {
        dimensionListeners.remove(dimensionCallBack)
    }

    override fun requestLayout() {
        super.requestLayout()
        // The super constructor can call this before the fields are initialized
        if (sdkFrameworkType == Rokt.SdkFrameworkType.ReactNative &&
            dimensionListeners != null && dimensionListeners.isNotEmpty()
        ) {
            // Posted so the measurement runs after the current layout request rather than inside
            // it; only React Native hosts with listeners get it.
            post(measureAndNotifyCrossPlatform)
        }
    }

    private val measureAndNotifyCrossPlatform = Runnable {
        // Skipped while neither child is attached, so no height is reported for an empty widget.
        if (composeView?.isAttachedToWindow == true || widget.isAttachedToWindow) {
            measureUnspecifiedAndLayout(this)
            dimensionListeners.forEach { callback ->
                callback.onHeightChanged(measuredHeight.pxToDp())
            }
        }
    }

    private fun createComposeView(): ComposeView {
        return ComposeView(context).apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Flutter only: children are measured with an UNSPECIFIED height so the reported height
        // follows the content, not the parent's constraint.
        if (dimensionListeners != null && dimensionListeners.isNotEmpty() &&
            sdkFrameworkType == Rokt.SdkFrameworkType.Flutter &&
            (composeView?.isAttachedToWindow == true || widget.isAttachedToWindow)
        ) {
            var finalWidth = 0

            composeView?.let { it ->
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
