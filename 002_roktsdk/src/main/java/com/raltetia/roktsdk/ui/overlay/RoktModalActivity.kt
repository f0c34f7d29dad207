/*
 * Shows a RoktScreen in its own activity, built from a PartnerDataInfo and a plugin id passed as
 * Intent extras. The companion's startActivity writes both extras under private keys, and onCreate
 * reads them back under the same keys. If either extra is missing, the activity finishes before
 * setting any content. The screen is aligned to the top when the info is full screen, and to the
 * bottom otherwise.
 */
package com.raltetia.roktsdk.ui.overlay

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.ui.RoktScreen

/**
 * T is reified so that T::class.java can be passed to the typed getParcelable overload. That
 * overload is used on API 33 and later, and the untyped one on older versions. A null Bundle gives
 * null on both paths.
 */
inline fun <reified T: Parcelable?> Bundle?.getParcelableCompat(key: String): T? = when {
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> this?.getParcelable(key, T::class.java)
    else -> this?.getParcelable(key)
}

/**
 * Hosts the layout of a full-screen or bottom-sheet experience over the partner's activity, and
 * finishes when that layout closes.
 */
class RoktModalActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val partnerDataInfo = intent.extras.getParcelableCompat<PartnerDataInfo>(KEY_PARTNER_DATA_INFO)
        val pluginId = intent.getStringExtra(KEY_PLUGIN_ID)
        // Both values are required, so with either one absent the activity closes instead of
        // composing with partial data. The return is needed because finish() does not stop the
        // rest of onCreate from running.
        if (partnerDataInfo == null || pluginId == null) {
            finish()
            return
        }
        setContent {
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = if (partnerDataInfo.isFullScreen) {
                    Alignment.TopCenter
                } else {
                    Alignment.BottomCenter
                },
            ) {
                RoktScreen(
                    viewName = partnerDataInfo.viewName,
                    executeId = partnerDataInfo.executeId,
                    pluginId = pluginId,
                    attributes = partnerDataInfo.attributes,
                    timeStampedViewName = partnerDataInfo.timeStampedViewName,
                    partnerAppConfigMode = partnerDataInfo.partnerAppConfigMode,
                    partnerCacheConfig = partnerDataInfo.partnerCacheConfig,
                )
            }
        }
    }

    companion object {
        private const val KEY_PARTNER_DATA_INFO = "partnerDataInfo"
        private const val KEY_PLUGIN_ID = "pluginId"

        /**
         * The extras are written under the same keys that onCreate reads back. A missing key there
         * makes the activity finish at once.
         */
        fun startActivity(activity: Activity, partnerDataInfo: PartnerDataInfo, pluginId: String) {
            activity.startActivity(
                Intent(activity, RoktModalActivity::class.java)
                    .putExtra(KEY_PARTNER_DATA_INFO, partnerDataInfo)
                    .putExtra(KEY_PLUGIN_ID, pluginId),
            )
        }
    }
}
