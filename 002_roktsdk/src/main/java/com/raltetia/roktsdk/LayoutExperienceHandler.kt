/*
 * Takes each experience response collected in RoktViewModel.loadLayoutExperience. A response whose
 * header isn't "layouts" posts timings, unloads with NO_OFFERS and sends listeners a placement
 * failure. A layout response is stored on the view model, timestamped and announced with load
 * events, and then HandleResponseCoroutine renders it.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.PartnerExperienceResponse

/**
 * Handles layout experience responses. Sends load events and launches rendering
 * for layout responses, and reports a no-offers failure otherwise.
 */
internal class LayoutExperienceHandler(
    private val viewModel: RoktViewModel,
) : (PartnerExperienceResponse) -> Unit {

    override fun invoke(response: PartnerExperienceResponse) {
        if (response.experienceTypeHeader != "layouts") {
            viewModel.safeLaunchWithCatch { PostTimingsCoroutine(viewModel).handle() }
            viewModel.handleResponseFailure(Rokt.UnloadReasons.NO_OFFERS)
            for (listener in viewModel.roktEventListeners) {
                listener.onEvent(RoktEvent.PlacementFailure())
            }
            return
        }

        // Cached responses bring back the sent-event hashes from the cached view state and post a
        // cache-hit diagnostic.
        if (response.fromCache) {
            viewModel.restoreEvents()
            viewModel.reportCacheHit()
        }

        // Once layoutModel is set, a later loadLayoutExperience returns early.
        viewModel.layoutModel = response
        viewModel.captureEventTimeStamps(response)

        // Set execute bag end time
        viewModel.applicationStateRepository.getExecuteStateBag(viewModel.partnerInfo.executeId)
            ?.eventEndTimeStamp = System.currentTimeMillis()

        // sendLoadEvents reads the execute bag end time set just above for SignalLoadComplete.
        viewModel.sendLoadEvents(response)

        viewModel.eventsCallback?.onShouldHideLoadingIndicator()
        for (listener in viewModel.roktEventListeners) {
            listener.onEvent(RoktEvent.HideLoadingIndicator)
        }

        viewModel.safeLaunch { HandleResponseCoroutine(viewModel, response).handle() }
    }
}
