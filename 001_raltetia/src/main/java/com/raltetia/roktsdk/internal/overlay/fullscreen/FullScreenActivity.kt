/*
 * Shows the overlay in a full activity window inflated from the widget layout, and tints the
 * status bar with the view model's title background colour. The tint is applied in onCreate after
 * the base setup and again on every configuration change, both times only when the base class
 * reports it is initialized.
 */
package com.raltetia.roktsdk.internal.overlay.fullscreen

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.overlay.OverlayActivity
import com.raltetia.roktsdk.internal.util.Utils

internal class FullScreenActivity : OverlayActivity() {

    companion object {
        fun startActivity(activity: Activity, executeId: String, stateBagId: String) {
            val intent = Intent(activity, FullScreenActivity::class.java)
                .putExtra(OverlayActivity.EXECUTE_ID_KEY, executeId)
                .putExtra(OverlayActivity.STATE_BAG_ID_KEY, stateBagId)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBarColour()
    }

    override fun onConfigurationChange() {
        setupStatusBarColour()
    }
    private fun setupStatusBarColour() {
        if (isInitialized()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later, a non-null colour first clears translucent status and
                // enables system bar background drawing, which statusBarColor needs to take
                // effect. A null colour leaves the bar untouched.
                roktWidgetViewModel.titleBackgroundColor()?.let {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = Utils.parseColorSafely(it)
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun setRootView() {
        mRootView = LayoutInflater
            .from(this)
            .inflate(R.layout.rokt_ac_widget, null, false)
        // Unlike the bottom sheet variant, the inflated view becomes the activity's own content.
        setContentView(mRootView)
    }
}
