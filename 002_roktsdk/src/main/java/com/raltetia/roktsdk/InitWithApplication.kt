/*
 * Works like initWithActivity, but the legacy SDK is initialised with the application instead of
 * an activity.
 */
package com.raltetia.roktsdk

import android.app.Application
import com.raltetia.core.model.init.WrappedInitModel

internal suspend fun RoktInternalImplementation.initWithApplication(
    fontFamilies: Set<String>,
    fontKeyValueMap: Map<String, String>,
    roktTagId: String,
    appVersion: String,
    application: Application
) {
    // Each init response collected here triggers another RoktLegacy.init call, using the same tag
    // ID and app version.
    initRequestHandler.init(fontFamilies, fontKeyValueMap).collect { initResponse: WrappedInitModel ->
        RoktLegacy.init(roktTagId, appVersion, application, initResponse)
    }
}
