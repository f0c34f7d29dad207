/*
 * Sends the init request with the app's font families and font key-value map, then initialises the
 * legacy SDK bound to an activity.
 */
package com.raltetia.roktsdk

import android.app.Activity
import com.raltetia.core.model.init.WrappedInitModel

internal suspend fun RoktInternalImplementation.initWithActivity(
    fontFamilies: Set<String>,
    fontKeyValueMap: Map<String, String>,
    roktTagId: String,
    appVersion: String,
    activity: Activity
) {
    // RoktLegacy.init runs once for each WrappedInitModel the init request emits.
    initRequestHandler.init(fontFamilies, fontKeyValueMap).collect { initResponse: WrappedInitModel ->
        RoktLegacy.init(roktTagId, appVersion, activity, initResponse)
    }
}
