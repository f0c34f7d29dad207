/*
 * Runs when an experiences request starts. It stamps the request start time, then asks for a
 * loading indicator through the weakly held callback and through every listener registered for the
 * view.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.PartnerExperienceResponse
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<PartnerExperienceResponse>.handleExecuteStart(
    implementation: RoktInternalImplementation,
    callbackReference: WeakReference<Rokt.RoktCallback>?,
    viewName: String,
) {
    implementation.timingsRepository.setExperiencesRequestStartTime()
    // Skipped when no reference was given or its callback has already been collected.
    callbackReference?.get()?.onShouldShowLoadingIndicator()
    implementation.applicationStateRepository.getAllEventListener(viewName).forEach {
        it.onEvent(RoktEvent.ShowLoadingIndicator)
    }
}
