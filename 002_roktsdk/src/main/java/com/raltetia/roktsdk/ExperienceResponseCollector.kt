/*
 * Handles each partner experience response emitted by a flow and sends it down one of two
 * rendering paths. Every emission first records event timestamps, then reads the start and end
 * timestamps from the execute state bag keyed by executeId. Responses with the "placements" header
 * are mapped to a model, wrapped with those timestamps and the fonts, and passed to
 * legacyExecute2Step when an event callback exists, or to legacyExecute otherwise. Any other
 * header hides the loading indicator, posts three signal events, registers fonts and calls
 * executeUxHelper. A failed mapping or a thrown exception is reported to legacyExecute as
 * Result.Error.
 */
package com.raltetia.roktsdk

import android.graphics.Typeface
import com.raltetia.common.api.FontFamilyStore
import com.raltetia.core.Result
import com.raltetia.core.model.event.EventTypeModel
import com.raltetia.core.model.layout.WrappedPlacementExperienceModel
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.network.model.PartnerExperienceResponse
import com.raltetia.roktsdk.Rokt.RoktCallback
import com.raltetia.roktsdk.Rokt.RoktEventCallback
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Holds the context of one execute call; callbackReference is weak and may be cleared, while
 * callback is held strongly and is what the legacy paths receive.
 */
internal class ExperienceResponseCollector(
    private val implementation: RoktInternalImplementation,
    private val executeId: String,
    private val scope: CoroutineScope,
    private val callbackReference: WeakReference<RoktCallback>?,
    private val viewName: String,
    private val attributes: Map<String, String>,
    private val partnerCacheConfig: PartnerCacheConfig?,
    private val timeStampedViewName: String?,
    private val partnerAppConfigMode: PartnerAppConfigMode?,
    private val fontTypefaces: Map<String, WeakReference<Typeface>?>?,
    private val placeholders: Map<String, WeakReference<Widget>>?,
    private val callback: RoktCallback?,
    private val eventCallback: RoktEventCallback?,
) : FlowCollector<PartnerExperienceResponse> {
    override suspend fun emit(experienceResponse: PartnerExperienceResponse) {
                implementation.captureEventTimeStamps(experienceResponse)

                try {
                    // Runs before the two state bag reads below, so they see any end timestamp it
                    // records; a missing bag for executeId leaves both timestamps null.
                    implementation.updateEventEndTimestamp(executeId)
                    val eventStartTimeStamp = implementation.applicationStateRepository.getExecuteStateBag(executeId)?.eventStartTimestamp
                    val eventEndTimeStamp = implementation.applicationStateRepository.getExecuteStateBag(executeId)?.eventEndTimeStamp
                    // Only an exact "placements" match takes this branch; any other value goes to
                    // the layouts branch.
                    if (experienceResponse.experienceTypeHeader == "placements") {
                        implementation.domainMapper.getPlacementsModel(experienceResponse)?.let { placementModel ->
                            scope.launch {
                                implementation.sendTimings()
                            }

                            // The wrapper carries the nullable timestamps and fonts through to the
                            // legacy renderer unchanged.
                            val wrappedPlacementModel =
                                WrappedPlacementExperienceModel(
                                    experienceModel = placementModel,
                                    startTimeStamp = eventStartTimeStamp,
                                    endTimeStamp = eventEndTimeStamp,
                                    fontTypefaces = fontTypefaces,
                                )
                            // Placeholders may be null here; the converted map is used by both
                            // legacy calls below.
                            val legacyPlaceholders = implementation.transformWidgets(placeholders)
                            // With an event callback the two-step flow is used instead of the plain one
                            if (eventCallback != null) {
                                implementation.legacyExecute2Step(
                                    viewName,
                                    attributes,
                                    callback,
                                    legacyPlaceholders,
                                    eventCallback,
                                    Result.Success(wrappedPlacementModel),
                                )
                            } else {
                                implementation.legacyExecute(
                                    viewName = viewName,
                                    attributes = attributes,
                                    roktCallback = callback,
                                    placeholders = legacyPlaceholders,
                                    result = Result.Success(wrappedPlacementModel),
                                )
                            }
                        } ?: run {
                            // A null mapping result still sends timings, then reports an error
                            // with no placeholders so the caller's callback hears of the failure.
                            scope.launch {
                                implementation.sendTimings()
                            }

                            implementation.legacyExecute(
                                viewName = viewName,
                                attributes = attributes,
                                roktCallback = callback,
                                placeholders = null,
                                result = Result.Error(Exception("Error Transforming placements")),
                            )
                            // Ends this emission early; the collector stays subscribed for later
                            // responses.
                            return@emit
                        }
                    } else {
                        // The indicator is hidden through the weak callback, skipped if it was
                        // collected, and through every event listener registered for this
                        // viewName.
                        callbackReference?.get()?.onShouldHideLoadingIndicator()
                        for (eventListener in implementation.applicationStateRepository.getAllEventListener(viewName)) {
                            eventListener.onEvent(RoktEvent.HideLoadingIndicator)
                        }
                        // Cache handling runs only for responses served from cache; fresh
                        // responses skip it.
                        if (experienceResponse.fromCache) {
                            implementation.handleExperienceCache(viewName, attributes, partnerCacheConfig)
                        }
                        val sessionId = experienceResponse.sessionId
                        val parentGuid = experienceResponse.pageContext.pageInstanceGuid
                        val token = experienceResponse.pageContext.token
                        val roktEventRepository = implementation.roktEventRepository
                        // Three signals share one session, page guid and token: initialize and
                        // load start are stamped with the start time, load complete with the end
                        // time.
                        roktEventRepository.postEvent(
                            EventTypeModel.SignalInitialize,
                            sessionId,
                            parentGuid,
                            token,
                            eventStartTimeStamp,
                        )
                        roktEventRepository.postEvent(
                            EventTypeModel.SignalLoadStart,
                            sessionId,
                            parentGuid,
                            token,
                            eventStartTimeStamp,
                        )
                        roktEventRepository.postEvent(
                            EventTypeModel.SignalLoadComplete,
                            sessionId,
                            parentGuid,
                            token,
                            eventEndTimeStamp,
                        )
                        // Bundles the execute context so executeUxHelper gets it as one value.
                        val partnerDataInfo =
                            PartnerDataInfo(
                                executeId = executeId,
                                viewName = viewName,
                                attributes = attributes,
                                timeStampedViewName = timeStampedViewName,
                                partnerAppConfigMode = partnerAppConfigMode,
                                partnerCacheConfig = partnerCacheConfig,
                            )
                        // Fonts go into the shared store before executeUxHelper runs; with no
                        // typeface map the store is left untouched.
                        fontTypefaces?.let {
                            implementation.appComponent.get(FontFamilyStore::class.java)
                                .setPartnerTypefaceMap(it)
                        }
                        implementation.executeUxHelper(
                            partnerDataInfo = partnerDataInfo,
                            plugins = experienceResponse.plugins,
                            sessionId = sessionId,
                            placeholders = placeholders,
                            partnerAppConfigMode = partnerAppConfigMode,
                            callback = callbackReference,
                        )
                    }
                } catch (e: Exception) {
                    // Any exception from either branch lands here; timings are still sent, and the
                    // error goes to legacyExecute without placeholders.
                    scope.launch {
                        implementation.sendTimings()
                    }
                    implementation.legacyExecute(
                        viewName = viewName,
                        attributes = attributes,
                        roktCallback = callback,
                        placeholders = null,
                        result = Result.Error(e),
                    )
                }
    }
}
