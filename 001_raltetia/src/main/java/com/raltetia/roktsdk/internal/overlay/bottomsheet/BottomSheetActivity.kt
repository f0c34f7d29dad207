/*
 * Shows the overlay content inside a Material bottom sheet dialog that this activity hosts. The
 * root view is inflated but never set as the activity's content. Instead, onCreate hands it to the
 * dialog, and setupDialogView applies the view model's border, drag, dismiss, margin and height
 * settings before the dialog is shown. Cancelling the dialog, pressing back and calling finish all
 * end in finish, which dismisses a dialog that is still showing before the activity closes.
 */
package com.raltetia.roktsdk.internal.overlay.bottomsheet

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.overlay.OverlayActivity
import com.raltetia.roktsdk.internal.overlay.lightbox.OverlayLinearLayout
import com.raltetia.roktsdk.internal.util.Utils
import com.raltetia.roktsdk.internal.util.dpToPx
import com.raltetia.roktsdk.internal.util.setMarginDp

internal class BottomSheetActivity : OverlayActivity() {
    /**
     * Assigned only in onCreate when the base class reports it is initialized, so it can stay
     * unset, which finish checks for.
     */
    lateinit var dialog: BottomSheetDialog
    private val lightBoxParent: View by lazy { findView(R.id.lightBoxParent) }
    private val widgetParent: OverlayLinearLayout by lazy { findView(R.id.widgetParent) }

    companion object {
        /**
         * Both ids travel as intent extras under the keys defined on OverlayActivity.
         */
        fun startActivity(activity: Activity, executeId: String, stateBagId: String) {
            val intent = Intent(activity, BottomSheetActivity::class.java)
                .putExtra(OverlayActivity.EXECUTE_ID_KEY, executeId)
                .putExtra(OverlayActivity.STATE_BAG_ID_KEY, stateBagId)
            activity.startActivity(intent)
        }
    }
    @SuppressLint("InflateParams")
    override fun setRootView() {
        mRootView = LayoutInflater.from(this)
            .inflate(R.layout.rokt_ac_lightbox, null, false)
    }

    override fun onConfigurationChange() {
        if (isInitialized()) {
            lightBoxParent.setBackgroundResource(android.R.color.transparent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInitialized()) {
            dialog = BottomSheetDialog(this)
            dialog.setContentView(mRootView)

            // The Material sheet container is made transparent so its default background does not
            // show behind the widget's rounded corners.
            val layout: FrameLayout? = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            layout?.setBackgroundResource(android.R.color.transparent)

            lightBoxParent.setBackgroundResource(android.R.color.transparent)
            setupDialogView()
            dialog.show()
        }
    }

    private fun setupDialogView() {
        // Radius and thickness come in dp and are converted to pixels, with 0 when absent.
        // allSides = false rounds only the top corners, matching a sheet that rises from the
        // bottom edge.
        val radius = roktWidgetViewModel.getBottomSheetBorderRadius()
            ?.let { dpToPx(it, this@BottomSheetActivity) } ?: 0
        val borderColor = Utils.parseColorSafely(roktWidgetViewModel.getBottomSheetBorderColor())
        val strokeWidth = roktWidgetViewModel.getBottomSheetBorderThickness()
            ?.let { dpToPx(it, this@BottomSheetActivity) } ?: 0
        widgetParent.setCustomParams(
            radius.toFloat(),
            borderColor,
            strokeWidth.toFloat(),
            allSides = false
        )

        dialog.behavior.isDraggable = roktWidgetViewModel.isBottomSheetDraggable()
        dialog.setCanceledOnTouchOutside(roktWidgetViewModel.isBottomSheetDismissible())

        // widgetHeight Logic:
        val widgetHeight = if (!roktWidgetViewModel.isBottomSheetDraggable()) {
            // When dragging is off, the sheet is pinned to a default height derived from the whole
            // display height in pixels. That height is set as both peek height and container
            // height, and the widget fills it with MATCH_PARENT. When dragging is on, the widget
            // wraps its content.
            val defaultBottomSheetHeight = roktWidgetViewModel
                .getDefaultBottomSheetHeight(Resources.getSystem().displayMetrics.heightPixels)
                .toInt()
            dialog.behavior.peekHeight = defaultBottomSheetHeight
            val layout: FrameLayout? = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            layout?.layoutParams?.height = defaultBottomSheetHeight
            FrameLayout.LayoutParams.MATCH_PARENT
        } else {
            FrameLayout.LayoutParams.WRAP_CONTENT
        }

        val widgetParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            widgetHeight
        )

        roktWidgetViewModel.getBottomSheetMargin()?.let {
            widgetParams.setMarginDp(it, this@BottomSheetActivity)
        }

        widgetParent.layoutParams = widgetParams

        // A cancel, such as an outside touch when that is allowed, marks the overlay dismissed
        // before finishing. The back key below consumes the event and finishes without setting
        // that flag.
        dialog.setOnCancelListener {
            isDismissed = true
            finish()
        }
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish()
                true
            } else {
                false
            }
        }
    }

    override fun finish() {
        // The isInitialized check avoids an exception when onCreate never created the dialog.
        if (::dialog.isInitialized && dialog.isShowing) {
            dialog.dismiss()
        }
        super.finish()
    }
}
