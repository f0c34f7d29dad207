/*
 * Carries the state of one execute call: view name, partner attributes, placeholders and
 * callbacks, plus mutable timing and a loaded-placement count.
 */
package com.raltetia.roktsdk.internal.widget

import android.app.Activity
import com.raltetia.roktsdk.RoktLegacy
import com.raltetia.roktsdk.WidgetLegacy
import java.lang.ref.WeakReference

internal class ExecuteStateBag(
    val viewName: String,
    val executingActivity: WeakReference<Activity>,
    val partnerAttributes: Map<String, String>,
    val callback: WeakReference<RoktLegacy.RoktLegacyCallback>,
    val placeholders: Map<String, WeakReference<WidgetLegacy>>?,
    var eventStartTimestamp: Long = System.currentTimeMillis(),
    var eventEndTimeStamp: Long = 0L,
    var loadedPlacements: Int = 0,
    val roktEventCallback: RoktLegacy.RoktLegacyEventCallback? = null
)
