package com.raltetia.roktsdk.ui.overlay

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize

inline fun <reified T: Parcelable?> Bundle?.getParcelableCompat(key: String): T? = when {
    // The class-typed overload exists from API 33; older releases lack it.
    Build.VERSION.SDK_INT >= 33 -> this?.getParcelable(key, T::class.java)
    else -> this?.getParcelable(key)
}

/**
 * Hosts the layout of a full-screen or bottom-sheet experience over the partner's activity, and
 * finishes when that layout closes.
 */
class RoktModalActivity : androidx.activity.ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val partnerDataInfo = intent.extras.getParcelableCompat<com.raltetia.roktsdk.PartnerDataInfo>(KEY_PARTNER_DATA_INFO)
        val pluginId = intent.getStringExtra(KEY_PLUGIN_ID)
        if (partnerDataInfo == null || pluginId == null) {
            finish()
            return
        }
        setContent {
            androidx.compose.foundation.layout.Box(
                androidx.compose.ui.Modifier.fillMaxSize(),
                contentAlignment = if (partnerDataInfo.isFullScreen) {
                    androidx.compose.ui.Alignment.TopCenter
                } else {
                    androidx.compose.ui.Alignment.BottomCenter
                },
            ) {
                com.raltetia.roktsdk.ui.RoktScreen(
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

        fun startActivity(activity: android.app.Activity, partnerDataInfo: com.raltetia.roktsdk.PartnerDataInfo, pluginId: String) {
            activity.startActivity(
                android.content.Intent(activity, RoktModalActivity::class.java)
                    .putExtra(KEY_PARTNER_DATA_INFO, partnerDataInfo)
                    .putExtra(KEY_PLUGIN_ID, pluginId),
            )
        }
    }
}
