package com.raltetia.core.model.layout

import android.graphics.Typeface
import com.raltetia.core.model.placement.Placement
import java.lang.ref.WeakReference

/** A placements experience in the SDK's own terms, as the legacy SDK renders it. */
class PlacementExperienceModel(
    val sessionId: String,
    val token: String,
    val placementContext: PlacementContext,
    val placements: List<Placement>,
) {
    class PlacementContext(val roktTagId: String, val pageInstanceGuid: String, val token: String)
}

/** An experience already fetched by the current SDK, handed to the legacy one with its timings. */
class WrappedPlacementExperienceModel(
    experienceModel: PlacementExperienceModel,
    startTimeStamp: Long?,
    endTimeStamp: Long?,
    val fontTypefaces: Map<String, WeakReference<Typeface>?>?,
) {
    val placementExperienceModel = experienceModel
    val signalLoadStartTimestamp = startTimeStamp
    val signalLoadCompleteTimestamp = endTimeStamp
}
