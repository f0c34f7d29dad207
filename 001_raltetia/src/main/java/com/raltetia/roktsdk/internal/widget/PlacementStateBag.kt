/*
 * Bundles one placement's view data with its view and event callbacks, optional event timestamps
 * and a weak reference to its overlay activity.
 */
package com.raltetia.roktsdk.internal.widget

import com.raltetia.roktsdk.RoktLegacy
import com.raltetia.roktsdk.internal.overlay.OverlayActivity
import com.raltetia.roktsdk.internal.requestutils.PlacementViewCallBack
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData
import java.lang.ref.WeakReference

internal class PlacementStateBag(
    val placementViewData: PlacementViewData,
    val viewCallback: PlacementViewCallBack,
    val roktEventCallback: RoktLegacy.RoktLegacyEventCallback?,
    val eventStartTimeStamp: Long? = null,
    val eventEndTimeStamp: Long? = null,
    var overlayReference: WeakReference<OverlayActivity>? = null
)
