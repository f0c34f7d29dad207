/*
 * Runs one placement from start to finish. Screen events trigger either a layout fetch or a cache
 * restore. UX events from the rendered layout are routed to partner listeners, the legacy
 * callback, and the event, timing and diagnostic repositories, and the placement is finally closed
 * or unloaded. Fetched responses go from loadLayoutExperience through LayoutExperienceHandler,
 * which sets layoutModel and calls back into captureEventTimeStamps, sendLoadEvents and
 * restoreEvents. AtomicBoolean flags are checked and then set, so that load, timing,
 * first-positive-engagement and unload notifications are skipped once they have been sent.
 * Listeners and the legacy callback are looked up in applicationStateRepository on every use.
 */
package com.raltetia.roktsdk

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.raltetia.common.api.FontFamilyStore
import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.diagnostic.SeverityModel
import com.raltetia.core.model.event.EventNameValueModel
import com.raltetia.core.model.event.EventTypeModel
import com.raltetia.core.models.InitState
import com.raltetia.core.models.PluginViewState
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.core.ui.BaseViewModel
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktEventRepository
import com.raltetia.data.api.RoktLayoutRepository
import com.raltetia.data.api.RoktTimingsRepository
import com.raltetia.modelmapper.uimodel.OpenLinks
import com.raltetia.network.model.LayoutDisplayPreset
import com.raltetia.network.model.NetworkPluginV2
import com.raltetia.network.model.PartnerExperienceResponse
import com.raltetia.network.model.event.NetworkEventType
import com.raltetia.roktsdk.ui.LayoutCloseHandler
import com.raltetia.roktux.RoktViewState
import com.raltetia.roktux.event.EventType
import com.raltetia.roktux.event.RoktPlatformEvent
import com.raltetia.roktux.event.RoktUxEvent
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Maps each UX event subtype listed here to its public RoktEvent, passing the layout id as the
 * placement id; any other subtype throws IllegalArgumentException.
 */
private fun RoktUxEvent.toEvent(): RoktEvent {
    return when (this) {
        is RoktUxEvent.LayoutCompleted -> {
            RoktEvent.PlacementCompleted(layoutId)
        }
        is RoktUxEvent.LayoutFailure -> {
            RoktEvent.PlacementFailure(layoutId)
        }
        is RoktUxEvent.LayoutClosed -> {
            RoktEvent.PlacementClosed(layoutId)
        }
        is RoktUxEvent.LayoutInteractive -> {
            RoktEvent.PlacementInteractive(layoutId)
        }
        is RoktUxEvent.LayoutReady -> {
            RoktEvent.PlacementReady(layoutId)
        }
        is RoktUxEvent.OfferEngagement -> {
            RoktEvent.OfferEngagement(layoutId)
        }
        is RoktUxEvent.PositiveEngagement -> {
            RoktEvent.PositiveEngagement(layoutId)
        }
        is RoktUxEvent.OpenUrl -> {
            RoktEvent.OpenUrl(layoutId, url)
        }
        is RoktUxEvent.CartItemInstantPurchase -> {
            // Instant-purchase events copy every cart field and rename layoutId to placementId.
            RoktEvent.CartItemInstantPurchase(
                placementId = this.layoutId,
                cartItemId = this.cartItemId,
                catalogItemId = this.catalogItemId,
                currency = this.currency,
                description = this.description,
                linkedProductId = this.linkedProductId,
                totalPrice = this.totalPrice,
                quantity = this.quantity,
                unitPrice = this.unitPrice
            )
        }
        else -> {
            throw IllegalArgumentException("Unsupported event type")
        }
    }
}

/**
 * Maps UX event types one to one onto network event types; SignalSdkDiagnostic has no network
 * counterpart here and throws.
 */
internal fun EventType.toNetworkEventType() =
    when (this) {
        EventType.SignalLoadComplete -> {
            NetworkEventType.SignalLoadComplete
        }
        EventType.SignalImpression -> {
            NetworkEventType.SignalImpression
        }
        EventType.SignalViewed -> {
            NetworkEventType.SignalViewed
        }
        EventType.SignalInitialize -> {
            NetworkEventType.SignalInitialize
        }
        EventType.SignalGatedResponse -> {
            NetworkEventType.SignalGatedResponse
        }
        EventType.SignalResponse -> {
            NetworkEventType.SignalResponse
        }
        EventType.SignalDismissal -> {
            NetworkEventType.SignalDismissal
        }
        EventType.SignalActivation -> {
            NetworkEventType.SignalActivation
        }
        EventType.SignalCartItemInstantPurchaseInitiated -> {
            NetworkEventType.SignalCartItemInstantPurchaseInitiated
        }
        EventType.SignalSdkDiagnostic -> {
            throw IllegalArgumentException("SignalSdkDiagnostic is not supported")
        }
    }

/**
 * Field-by-field copy from the core view state to the UX view state; toPluginViewState below is
 * its exact inverse and must stay in step with it.
 */
internal fun PluginViewState.toRoktViewState() =
    RoktViewState(
        pluginId = this.pluginId,
        offerIndex = this.offerIndex,
        customStates = this.customStates,
        offerCustomStates = this.offerCustomStates,
        pluginDismissed = this.pluginDismissed
    )

/**
 * Inverse of toRoktViewState, used when a changed view state is written to the layout cache.
 */
private fun RoktViewState.toPluginViewState() =
    PluginViewState(
        pluginId = this.pluginId,
        offerIndex = this.offerIndex,
        customStates = this.customStates,
        offerCustomStates = this.offerCustomStates,
        pluginDismissed = this.pluginDismissed
    )

/**
 * RoktViewModelFactory supplies the constructor dependencies. Internal members are shared with
 * handler classes such as LayoutExperienceHandler, which assigns layoutModel and calls the
 * internal methods. As a LayoutCloseHandler, the instance is held in applicationStateRepository's
 * closable references while a full-screen or bottom-sheet layout is interactive.
 */
@Suppress("LongParameterList")
internal class RoktViewModel(
    internal val roktLayoutRepository: RoktLayoutRepository,
    internal val eventRepository: RoktEventRepository,
    internal val roktDiagnosticRepository: RoktDiagnosticRepository,
    internal val timingsRepository: RoktTimingsRepository,
    private val roktSdkConfig: RoktSdkConfig,
    private val deviceConfigurationProvider: DeviceConfigurationProvider,
    internal val applicationStateRepository: ApplicationStateRepository,
    internal val partnerInfo: PartnerDataInfo,
    internal val pluginId: String,
    private val fontFamilyStore: FontFamilyStore,
    private val roktEventCallback: Rokt.RoktEventCallback? = null,
    private val executeLifeCycleObserver: ExecuteLifeCycleObserver,
    private val ioDispatcher: CoroutineDispatcher,
) : BaseViewModel<RoktSdkContract.Event, RoktSdkContract.SdkViewState, RoktSdkContract.Effect>(),
    LayoutCloseHandler {
    companion object {
        /**
         * Metadata key under which the dismissal initiator is posted.
         */
        private const val KEY_INITIATOR = "initiator"

        private const val KEY_STACKTRACE = "stacktrace"
        private const val LOCATION_TARGET_ELEMENT_DOES_NOT_MATCH = "Plugin targetElementSelector does not match the location"
        /**
         * Initiator value posted when the partner closes the layout through closeLayout.
         */
        private const val PARTNER_TRIGGERED = "PARTNER_TRIGGERED"
    }

    // Assigned by LayoutExperienceHandler from the first layout response. Its initialization makes
    // loadLayoutExperience skip further loads and lets sendTimingEvent and sendAttributes proceed.
    // Members that read it without checking need a response to have been handled first.
    internal lateinit var layoutModel: PartnerExperienceResponse
    // Never assigned in this class. handleUxEvent and sendDismissEvent read its display preset,
    // instance guid and token without checking, so it must be set before layout events arrive.
    internal lateinit var plugin: NetworkPluginV2
    internal var experienceResponse: String = ""
    // Cached view state for pluginId that getSavedExperience restores; null until then or when the
    // repository returns none.
    internal var pluginViewState: PluginViewState? = null
    internal val tokenMap = mutableMapOf<String, String>()
    // Decoder that skips keys it does not know instead of failing on them.
    internal val json = Json { ignoreUnknownKeys = true }

    // Guards the onLoad callback and timing post triggered by the first LayoutInteractive.
    private val isLoadEventSent = AtomicBoolean(false)
    // Set only when timings are actually posted, which happens only for a response that did not
    // come from the cache.
    private val isTimingsEventSent = AtomicBoolean(false)

    // Limits the FirstPositiveEngagement callback and listener events to the first
    // PositiveEngagement.
    private val didSendFirstPositiveEvent = AtomicBoolean(false)

    // Makes sendUnload one-shot: the first reason wins, and every later unload from any close,
    // failure or response path is dropped.
    private val isUnloadSent = AtomicBoolean(false)

    internal val sentDiagnosticsMessages = mutableSetOf<String?>()

    // Lets the partner pass fulfillment attributes back after the first positive engagement
    private val roktEventHandler = Rokt.RoktEventHandler(::sendAttributes)

    init {
        executeLifeCycleObserver.observe()
    }

    // Re-read on every access, so listeners added or removed for this view name after creation are
    // included in each forEach below.
    internal val roktEventListeners: List<RoktEventListener>
        get() {
            return applicationStateRepository.getAllEventListener(partnerInfo.viewName)
        }

    // Compose starts a fresh load and the XML path restores a saved experience. View-state changes
    // are written to the layout cache, keyed by view name, attributes and cache config.
    override suspend fun handleEvents(event: RoktSdkContract.Event) {
        when (event) {
            is RoktSdkContract.Event.ComposableInitialLoad -> loadLayoutExperience()
            is RoktSdkContract.Event.PlatformEventSelected -> handlePlatformEvents(event.events)
            is RoktSdkContract.Event.UxEventSelected -> handleUxEvent(event.event)
            is RoktSdkContract.Event.XmlInitialLoad -> getSavedExperience()
            is RoktSdkContract.Event.ViewStateChanged -> {
                roktLayoutRepository.cacheViewState(
                    partnerInfo.viewName,
                    partnerInfo.attributes,
                    partnerInfo.partnerCacheConfig,
                    event.viewState.toPluginViewState(),
                )
            }
        }
    }

    // Posts a SignalDismissal with initiator PARTNER_TRIGGERED and then emits CloseLayoutEffect.
    // Both run in one coroutine, so the effect follows the returned post.
    override fun closeLayout() {
        safeLaunch {
            sendDismissEvent(PARTNER_TRIGGERED)
            setEffect(CloseLayoutEffect)
        }
    }

    private fun handleUxEvent(event: RoktUxEvent) {
        when (event) {
            is RoktUxEvent.LayoutInteractive -> {
                // Only the first LayoutInteractive sends onLoad to the legacy callback and tries
                // to post timings; later ones still reach listeners.
                if (!isLoadEventSent.get()) {
                    isLoadEventSent.set(true)
                    eventsCallback?.onLoad()
                    sendTimingEvent()
                }
                roktEventListeners.forEach { it.onEvent(event.toEvent()) }
                // Full-screen and bottom-sheet layouts register this instance as closable;
                // completion, close and failure remove the same reference.
                if (listOf(
                        LayoutDisplayPreset.FullScreen,
                        LayoutDisplayPreset.BottomSheet,
                    ).contains(plugin.config.displayPreset)
                ) {
                    applicationStateRepository.addClosableReference(this)
                }
            }

            is RoktUxEvent.OpenUrl -> {
                handleOpenUrlEvent(event)
            }

            is RoktUxEvent.PositiveEngagement -> {
                handlePositiveEngagement()
                roktEventListeners.forEach { it.onEvent(event.toEvent()) }
            }

            is RoktUxEvent.LayoutCompleted -> {
                // Completion unloads with FINISHED but passes a null event, so sendUnload notifies
                // no listeners, and they receive only PlacementCompleted below.
                setEffect(CloseLayoutEffect)
                sendUnload(Rokt.UnloadReasons.FINISHED, null)
                roktEventListeners.forEach { it.onEvent(event.toEvent()) }
                if (listOf(
                        LayoutDisplayPreset.FullScreen,
                        LayoutDisplayPreset.BottomSheet,
                    ).contains(plugin.config.displayPreset)
                ) {
                    applicationStateRepository.removeClosableReference(this)
                }
            }

            is RoktUxEvent.LayoutClosed,
            is RoktUxEvent.LayoutFailure,
            -> {
                setEffect(CloseLayoutEffect)
                // A close maps to FINISHED and a failure to UNKNOWN. For example, a first
                // LayoutFailure gives listeners PlacementFailure from sendUnload, then
                // onUnload(UNKNOWN), then a PlacementFailure carrying the layout id.
                val unloadReason =
                    if (event is RoktUxEvent.LayoutClosed || event is RoktUxEvent.LayoutCompleted) {
                        Rokt.UnloadReasons.FINISHED
                    } else {
                        Rokt.UnloadReasons.UNKNOWN
                    }
                sendUnload(unloadReason, null)
                roktEventListeners.forEach { it.onEvent(event.toEvent()) }
                if (listOf(
                        LayoutDisplayPreset.FullScreen,
                        LayoutDisplayPreset.BottomSheet,
                    ).contains(plugin.config.displayPreset)
                ) {
                    applicationStateRepository.removeClosableReference(this)
                }
            }

            else -> {
                // All remaining UX events go to listeners through toEvent.
                roktEventListeners.forEach { it.onEvent(event.toEvent()) }
            }
        }
    }

    // Posts placement timings once, and only after both plugin and layoutModel are set and only
    // for a response that did not come from the cache. For a cached response the flag stays false.
    private fun sendTimingEvent() {
        if (!isTimingsEventSent.get() && (::plugin.isInitialized && ::layoutModel.isInitialized)) {
            if (!layoutModel.fromCache) {
                isTimingsEventSent.set(true)
                timingsRepository.setPlacementInteractiveTime()
                timingsRepository.setPluginAttributes(plugin.id, plugin.name)
                safeLaunchWithCatch { timingsRepository.postTimings() }
            }
        }
    }

    // Records the request and selection end times and tags timings with session and page ids; a
    // null response still records both end times and passes null ids.
    internal fun captureEventTimeStamps(experienceResponse: PartnerExperienceResponse?) {
        timingsRepository.setExperiencesRequestEndTime()
        timingsRepository.setSelectionEndTime()
        timingsRepository.setSessionAttributes(
            sessionId = experienceResponse?.sessionId,
            pageId = experienceResponse?.pageContext?.pageId,
            pageInstanceGuid = experienceResponse?.pageContext?.pageInstanceGuid,
        )
    }

    private fun handlePlatformEvents(events: List<RoktPlatformEvent>) {
        safeLaunch { processPlatformEvents(events) }
    }

    // Dismissal takes the plugin's instance guid and token rather than the page context, so both
    // plugin and layoutModel must be set.
    private suspend fun sendDismissEvent(dismissReason: String) {
        eventRepository.postEvent(
            eventType = EventTypeModel.SignalDismissal,
            sessionId = layoutModel.sessionId,
            pageInstanceGuid = plugin.config.instanceGuid,
            token = plugin.config.token,
            metadata = listOf(
                EventNameValueModel(
                    key = KEY_INITIATOR,
                    value = dismissReason,
                ),
            ),
        )
    }

    // Unloads with INIT_FAILED when the SDK isn't initialized. Once layoutModel exists it returns,
    // so a second ComposableInitialLoad does not fetch again. Otherwise it shows the loading
    // indicator on the legacy callback and for listeners, then fetches with the resolved color
    // mode.
    @Suppress("ReturnCount")
    private suspend fun loadLayoutExperience() {
        if (roktSdkConfig.initState != InitState.INITIALZED) {
            handleResponseFailure(Rokt.UnloadReasons.INIT_FAILED)
            return
        }
        if (::layoutModel.isInitialized) return
        eventsCallback?.onShouldShowLoadingIndicator()
        roktEventListeners.forEach { listener ->
            listener.onEvent(RoktEvent.ShowLoadingIndicator)
        }
        safeLaunch {
            val experience =
                roktLayoutRepository.getExperience(
                    partnerInfo.viewName,
                    partnerInfo.attributes,
                    partnerInfo.partnerCacheConfig,
                    deviceConfigurationProvider.getColorMode(
                        partnerInfo.partnerAppConfigMode?.colorMode,
                    ),
                )
            // Each emission goes through LayoutExperienceHandler. Flow.catch sees only upstream
            // exceptions, so NetworkErrorHandler handles fetch errors but not a throw from the
            // collector.
            experience
                .catch { NetworkErrorHandler(this@RoktViewModel)() }
                .collect { LayoutExperienceHandler(this@RoktViewModel)(it) }
        }
    }

    // The XML path restores the cached view state for pluginId, then replays the saved response if
    // the repository holds one. A saved response that isn't a layout calls onUnload(NO_OFFERS)
    // directly, which bypasses sendUnload and its one-shot flag. Nothing happens when nothing was
    // saved.
    private fun getSavedExperience() {
        safeLaunch {
            pluginViewState =
                roktLayoutRepository.getCachedViewState(
                    partnerInfo.viewName,
                    partnerInfo.attributes,
                    partnerInfo.partnerCacheConfig,
                    pluginId,
                )
            roktLayoutRepository.savedExperience?.let { response ->
                if (response.experienceTypeHeader == "layouts") {
                    // restoreSavedExperience runs in a nested launch that starts after
                    // pluginViewState is assigned above.
                    safeLaunch { restoreSavedExperience(response) }
                } else {
                    eventsCallback?.onUnload(Rokt.UnloadReasons.NO_OFFERS)
                    roktEventListeners.forEach { it.onEvent(RoktEvent.PlacementFailure()) }
                }
            }
        }
    }

    @Suppress("ReturnCount")
    internal suspend fun handleSavedExperience(experience: PartnerExperienceResponse) {
        // Runs the saved-experience handler on ioDispatcher, and the caller is suspended until it
        // finishes.
        withContext(ioDispatcher) {
            SavedExperienceHandler(this@RoktViewModel, experience).invoke()
        }
    }

    @Suppress("LongMethod", "CyclomaticComplexMethod")
    internal suspend fun handleSuccessResponse(experience: PartnerExperienceResponse) {
        // Runs the success path on ioDispatcher, and the caller is suspended until it finishes.
        withContext(ioDispatcher) { SuccessResponseCoroutine(experience, this@RoktViewModel).handle() }
    }

    // Hides the loading indicator, then unloads with the default PlacementFailure event. Listeners
    // see HideLoadingIndicator first, and then PlacementFailure only if no unload was sent before.
    @Suppress("ComplexCondition")
    internal fun handleResponseFailure(unloadReasons: Rokt.UnloadReasons) {
        eventsCallback?.onShouldHideLoadingIndicator()
        roktEventListeners.forEach { listener ->
            listener.onEvent(RoktEvent.HideLoadingIndicator)
        }
        sendUnload(unloadReasons)
    }

    // Resolved on every read from the execute state bag for executeId; it is null when the bag is
    // missing or its callback reference returns null.
    internal val eventsCallback: Rokt.RoktCallback?
        get() =
            applicationStateRepository.getExecuteStateBag(partnerInfo.executeId)?.callback?.get()

    // The first call sends event to listeners (skipped when null) and the reason to the legacy
    // callback, and every later call is ignored. For example, LayoutClosed followed by
    // handleResponseFailure gives only onUnload(FINISHED).
    internal fun sendUnload(
        unloadReasons: Rokt.UnloadReasons,
        event: RoktEvent? = RoktEvent.PlacementFailure(),
    ) {
        if (!isUnloadSent.get()) {
            isUnloadSent.set(true)
            event?.let { roktEvent ->
                roktEventListeners.forEach { it.onEvent(roktEvent) }
            }
            eventsCallback?.onUnload(unloadReasons)
        }
    }

    // Loads into the event repository the hashes already sent for this cached view, looked up with
    // the same cache key; nothing changes when no cached view state exists.
    internal fun restoreEvents() {
        safeLaunch {
            roktLayoutRepository.getExperiencesViewState(
                partnerInfo.viewName,
                partnerInfo.attributes,
                partnerInfo.partnerCacheConfig,
            )?.let { state ->
                eventRepository.updateSentEventHashes(state.sentEventHashes)
            }
        }
    }

    // Posts an INFO cache-hit diagnostic with the cache duration and the attribute keys used. The
    // keys are those of the cache config's attributes, or of the partner attributes when that map
    // is empty; for example, an empty config map with partner keys a and b gives "[a, b]". A null
    // config gives "null" for both metrics.
    internal fun reportCacheHit() {
        safeLaunchWithCatch {
            roktDiagnosticRepository.postDiagnostics(
                diagnosticErrorType = DiagnosticErrorTypeModel.CACHE_HIT,
                callStack = String.format("Cache hit for view - %s", partnerInfo.viewName),
                severity = SeverityModel.INFO,
                featureMetrics =
                    mapOf(
                        "cacheDuration" to partnerInfo.partnerCacheConfig?.cacheDurationInSeconds.toString(),
                        "cacheAttributeKeys" to
                            partnerInfo
                                .partnerCacheConfig
                                ?.cacheAttributes
                                ?.ifEmpty { partnerInfo.attributes }?.keys
                                .toString(),
                    ),
            )
        }
    }

    // On the first PositiveEngagement the legacy event callback gets a handler and each listener
    // gets a FulfillmentAttributes object, and both end in sendAttributes. The flag is set only
    // after all of them are notified.
    private fun handlePositiveEngagement() {
        if (!didSendFirstPositiveEvent.get()) {
            roktEventCallback?.onEvent(
                Rokt.RoktEventType.FirstPositiveEngagement,
                roktEventHandler,
            )
            roktEventListeners.forEach { listener ->
                listener.onEvent(
                    RoktEvent.FirstPositiveEngagement(
                        pluginId,
                        object : FulfillmentAttributes {
                            override fun sendAttributes(attributes: Map<String, String>) {
                                this@RoktViewModel.sendAttributes(attributes)
                            }
                        },
                    ),
                )
            }
            didSendFirstPositiveEvent.set(true)
        }
    }

    // Posts SignalInitialize and SignalLoadStart stamped with the execute bag's start time, then
    // SignalLoadComplete with its end time, then timings, in order within one coroutine. Both
    // timestamps are null when no bag exists for executeId.
    internal fun sendLoadEvents(layoutModel: PartnerExperienceResponse) {
        safeLaunchWithCatch {
            val eventStartTimestamp =
                applicationStateRepository
                    .getExecuteStateBag(partnerInfo.executeId)
                    ?.eventStartTimestamp
            val eventEndTimestamp =
                applicationStateRepository
                    .getExecuteStateBag(partnerInfo.executeId)
                    ?.eventEndTimeStamp
            eventRepository.postEvent(
                EventTypeModel.SignalInitialize,
                layoutModel.sessionId,
                layoutModel.pageContext.pageInstanceGuid,
                layoutModel.pageContext.token,
                eventStartTimestamp,
            )
            eventRepository.postEvent(
                EventTypeModel.SignalLoadStart,
                layoutModel.sessionId,
                layoutModel.pageContext.pageInstanceGuid,
                layoutModel.pageContext.token,
                eventStartTimestamp,
            )
            eventRepository.postEvent(
                EventTypeModel.SignalLoadComplete,
                layoutModel.sessionId,
                layoutModel.pageContext.pageInstanceGuid,
                layoutModel.pageContext.token,
                eventEndTimestamp,
            )
            timingsRepository.postTimings()
        }
    }

    // Posts a CaptureAttributes event with each attribute as a name-value pair; it is dropped
    // silently when no layout response has been handled yet.
    internal fun sendAttributes(attributes: Map<String, String>) {
        safeLaunch {
            if (::layoutModel.isInitialized) {
                eventRepository.postEvent(
                    eventType = EventTypeModel.CaptureAttributes,
                    sessionId = layoutModel.sessionId,
                    pageInstanceGuid = layoutModel.sessionId,
                    token = layoutModel.token,
                    partnerGuid = layoutModel.pageContext.pageInstanceGuid,
                    eventData = attributes.map { EventNameValueModel(it.key, it.value) },
                )
            }
        }
    }

    // Internal and external links become effects for the host. Passthrough links go to listeners
    // and are closed at once by calling onClose with the event id. Any other link type is ignored.
    private fun handleOpenUrlEvent(event: RoktUxEvent.OpenUrl) {
        when (event.type) {
            OpenLinks.Internally -> {
                setEffect(OpenUrlInternalFactory(event))
            }

            OpenLinks.Externally -> {
                // Opening is handed to the host as an effect; onClose is invoked once the link opened.
                setEffect(OpenUrlExternalFactory(event))
            }

            OpenLinks.Passthrough -> {
                roktEventListeners.forEach { listener ->
                    listener.onEvent(event.toEvent())
                }
                event.onClose.invoke(event.id)
            }

            else -> {}
        }
    }

    // Builds a RoktViewModel from the injected dependencies when the requested class is
    // RoktViewModel or one of its supertypes; any other class throws.
    class RoktViewModelFactory(
        private val roktLayoutRepository: RoktLayoutRepository,
        private val eventRepository: RoktEventRepository,
        private val roktDiagnosticRepository: RoktDiagnosticRepository,
        private val timingsRepository: RoktTimingsRepository,
        private val roktSdkConfig: RoktSdkConfig,
        private val deviceConfigurationProvider: DeviceConfigurationProvider,
        private val applicationStateRepository: ApplicationStateRepository,
        private val partnerInfo: PartnerDataInfo,
        private val pluginId: String,
        private val fontFamilyStore: FontFamilyStore,
        private val roktEventCallback: Rokt.RoktEventCallback?,
        private val executeLifeCycleObserver: ExecuteLifeCycleObserver,
        private val ioDispatcher: CoroutineDispatcher,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            modelClass: Class<T>,
            extras: CreationExtras,
        ): T {
            if (modelClass.isAssignableFrom(RoktViewModel::class.java)) {
                return RoktViewModel(
                    roktLayoutRepository = roktLayoutRepository,
                    eventRepository = eventRepository,
                    roktDiagnosticRepository = roktDiagnosticRepository,
                    timingsRepository = timingsRepository,
                    fontFamilyStore = fontFamilyStore,
                    roktSdkConfig = roktSdkConfig,
                    deviceConfigurationProvider = deviceConfigurationProvider,
                    applicationStateRepository = applicationStateRepository,
                    partnerInfo = partnerInfo,
                    pluginId = pluginId,
                    roktEventCallback = roktEventCallback,
                    executeLifeCycleObserver = executeLifeCycleObserver,
                    ioDispatcher = ioDispatcher,
                ) as T
            }
            throw IllegalArgumentException("Unknown ViewModel type")
        }
    }
}
