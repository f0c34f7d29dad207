/*
 * Handles a failed execute by recording timestamps, sending timings without waiting, reporting the
 * error through legacyExecute, and notifying listeners of PlacementFailure. It then clears the
 * lifecycle state stored under the time-stamped name.
 */
package com.raltetia.roktsdk

import com.raltetia.core.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun handleExecuteFailure(
    implementation: RoktInternalImplementation,
    scope: CoroutineScope,
    viewName: String,
    attributes: Map<String, String>,
    callback: Rokt.RoktCallback?,
    timeStampedViewName: String,
    throwable: Throwable,
) {
    implementation.captureEventTimeStamps(null)

    // Launched on the given scope so that sending timings does not hold up the failure reporting
    // below.
    scope.launch {
        implementation.sendTimings()
    }

    implementation.legacyExecute(
        viewName = viewName,
        attributes = attributes,
        roktCallback = callback,
        placeholders = null,
        result = Result.Error(throwable),
    )
    // Listeners are looked up by the plain viewName, but cleanup below uses timeStampedViewName.
    implementation.applicationStateRepository.getAllEventListener(viewName).forEach {
        it.onEvent(RoktEvent.PlacementFailure())
    }
    implementation.applicationStateRepository.clearExecuteLifecycle(timeStampedViewName)
}
