/*
 * Presents the overlay as a lightbox, a full-window activity whose background is the overlay
 * colour, with the widget container placed inside at full width and wrapped height. Margin, corner
 * radius, border colour and border thickness all come from the view model. They are applied once
 * in onCreate, only when the base class is initialized. A configuration change reapplies just the
 * background colour.
 */
package com.raltetia.roktsdk.internal.overlay.lightbox

import android.annotation.SuppressLint
import android.app.ActionBar
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.overlay.OverlayActivity
import com.raltetia.roktsdk.internal.util.Utils
import com.raltetia.roktsdk.internal.util.dpToPx
import com.raltetia.roktsdk.internal.util.setMarginDp

internal class LightBoxActivity : OverlayActivity() {

    companion object {
        fun startActivity(activity: Activity, executeId: String, stateBagId: String) {
            val intent = Intent(activity, LightBoxActivity::class.java)
                .putExtra(OverlayActivity.EXECUTE_ID_KEY, executeId)
                .putExtra(OverlayActivity.STATE_BAG_ID_KEY, stateBagId)
            activity.startActivity(intent)
        }
    }

    private val lightBoxParent: View by lazy { findView(R.id.lightBoxParent) }
    private val widgetParent: OverlayLinearLayout by lazy { findView(R.id.widgetParent) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInitialized()) {
            setFinishOnTouchOutside(false)
            // The window is anchored at the top and stretched to match the parent in both
            // directions, so the background colour covers the area behind the widget.
            window.attributes.gravity = Gravity.TOP
            window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
            lightBoxParent.setBackgroundColor(Utils.parseColorSafely(roktWidgetViewModel.getOverlayBackgroundColor()))

            val widgetParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // A null margin leaves the params at zero margins.
            roktWidgetViewModel.getOverlayMargin()?.let {
                widgetParams.setMarginDp(it, this@LightBoxActivity)
            }
            widgetParent.layoutParams = widgetParams

            // Radius and thickness are given in dp and converted to pixels, falling back to 0 when
            // absent. All four corners are rounded here because allSides keeps its default.
            val radius = roktWidgetViewModel.getOverlayBorderRadius()?.let { dpToPx(it, this@LightBoxActivity) } ?: 0
            val borderColor = Utils.parseColorSafely(roktWidgetViewModel.getOverlayBorderColor())
            val strokeWidth = roktWidgetViewModel.getOverlayBorderThickness()?.let { dpToPx(it, this@LightBoxActivity) } ?: 0
            widgetParent.setCustomParams(radius.toFloat(), borderColor, strokeWidth.toFloat())
        }
    }

    override fun onConfigurationChange() {
        if (isInitialized()) {
            // Only the background colour is refreshed, and margins and border stay as set in
            // onCreate.
            lightBoxParent.setBackgroundColor(Utils.parseColorSafely(roktWidgetViewModel.getOverlayBackgroundColor()))
        }
    }

    @SuppressLint("InflateParams")
    override fun setRootView() {
        mRootView = LayoutInflater.from(this).inflate(R.layout.rokt_ac_lightbox, null, false)
        setContentView(mRootView)
    }
}
