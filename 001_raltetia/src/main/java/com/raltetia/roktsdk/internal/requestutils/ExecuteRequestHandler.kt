/*
 * Runs one placement request for a host screen and turns the result into shown placements or
 * failure callbacks. `execute` checks that the SDK is ready and registers an `ExecuteStateBag`
 * under a fresh random id. It then builds a placement stream, either from a pre-fetched experience
 * model or from a network call. The stream passes through timeout, transformation, launch delay
 * and retry before it reaches the UI scheduler. `processWidgetResponse` posts signal events,
 * registers a `PlacementStateBag` per placement and launches an activity or fills an embedded
 * placeholder. Later lookups by execute id or placement guid all go through the shared
 * `ApplicationStateRepository`, so entries must be stored before screens or widgets read them.
 */
package com.raltetia.roktsdk.internal.requestutils

import android.annotation.SuppressLint
import android.content.Context

import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting

import com.raltetia.core.Result
import com.raltetia.core.model.layout.WrappedPlacementExperienceModel
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.RoktLegacy.RoktLegacyCallback
import com.raltetia.roktsdk.RoktLegacy.RoktLegacyEventCallback
import com.raltetia.roktsdk.RoktLegacy.UnloadReasons
import com.raltetia.roktsdk.WidgetLegacy
import com.raltetia.roktsdk.internal.api.RoktAPI
import com.raltetia.roktsdk.internal.api.models.EventType
import com.raltetia.roktsdk.internal.api.requests.PlacementRequest
import com.raltetia.roktsdk.internal.api.requests.PrivacyControl
import com.raltetia.roktsdk.internal.api.responses.PlacementResponse
import com.raltetia.roktsdk.internal.overlay.bottomsheet.BottomSheetActivity
import com.raltetia.roktsdk.internal.overlay.fullscreen.FullScreenActivity
import com.raltetia.roktsdk.internal.overlay.lightbox.LightBoxActivity
import com.raltetia.roktsdk.internal.transformer.PlacementTransformer
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.Logger
import com.raltetia.roktsdk.internal.util.NetworkUtil
import com.raltetia.roktsdk.internal.util.PreferenceUtil
import com.raltetia.roktsdk.internal.util.toDiagnosticsString
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData
import com.raltetia.roktsdk.internal.widget.ApplicationStateRepository
import com.raltetia.roktsdk.internal.widget.ExecuteStateBag
import com.raltetia.roktsdk.internal.widget.PlacementStateBag
import com.raltetia.roktsdk.toLegacyPlacement

import io.reactivex.Observable

import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Holds no per-request state of its own: everything tied to one execute call lives in the
 * repository bags keyed by the execute id.
 */
internal class ExecuteRequestHandler(
    private val api: RoktAPI,
    private val schedulers: SchedulerProvider,
    private val initStatus: InitStatus,
    private val applicationStateRepository: ApplicationStateRepository,
    private val logger: Logger,
    private val context: Context,
    private val preferenceUtil: PreferenceUtil,
    private val diagnosticsHandler: DiagnosticsRequestHandler,
    private val eventRequestHandler: EventRequestHandler,
    private val sessionHandler: SessionHandler
) {

    /**
     * Attribute keys that are pulled out of the partner attributes and sent as privacy controls
     * instead of as ordinary attributes.
     */
    companion object {
        private const val noFunctional = "noFunctional"
        private const val noTargeting = "noTargeting"
        private const val doNotShareOrSell = "doNotShareOrSell"
        private const val gpcEnabled = "gpcEnabled"
    }

    /**
     * The subscription result is deliberately not kept, so the request cannot be cancelled from
     * here and runs until it completes, errors or times out.
     */
    @SuppressLint("CheckResult")
    fun execute(
        viewName: String,
        attributes: Map<String, String>?,
        callback: RoktLegacyCallback?,
        placeholders: Map<String, WeakReference<WidgetLegacy>>?,
        eventCallback: RoktLegacyEventCallback?,
        experienceModel: Result<WrappedPlacementExperienceModel>? = null
    ) {
        // If SDK hasn't been initialised, alert the user via a resource string and via the callback.
        if (!initStatus.initialised ||
            applicationStateRepository.currentActivity.get() == null
        ) {
            logExternal(R.string.rokt_err_init_not_completed)
            callback?.onUnload(UnloadReasons.INIT_FAILED)
            return
        }

        // Both values come from preferences each time `execute` runs. The launch delay defaults to
        // 0 when no value is stored.
        val clientTimeoutMilliSeconds =
            preferenceUtil.getLong(Constants.KEY_CLIENT_TIMEOUT_MILLIS, Constants.DEFAULT_TIMEOUT_CONSTANT_MILLIS)

        val baseLaunchDelay =
            preferenceUtil.getLong(Constants.KEY_DEFAULT_LAUNCH_DELAY_MILLIS, 0)

        // This id links the stream callbacks, the overlay activities and the embedded widgets back
        // to the same `ExecuteStateBag`.
        val executeId = UUID.randomUUID().toString()

        // The bag must exist before the stream starts, because `doOnNext`, the success handler and
        // the error handler all look it up by `executeId`. The host callback is held weakly, and
        // the bag keeps the unfiltered attributes.
        applicationStateRepository.addExecuteStateBag(
            id = executeId,
            executeStateBag = ExecuteStateBag(
                viewName = viewName,
                executingActivity = WeakReference(applicationStateRepository.currentActivity.get()!!),
                partnerAttributes = attributes ?: emptyMap(),
                callback = WeakReference(callback),
                placeholders = placeholders,
                roktEventCallback = eventCallback
            )
        )

        // Taken before the request starts, so the launch-delay maths below measures the whole
        // round trip.
        val startTime = System.currentTimeMillis()

        // Privacy keys travel only in `PrivacyControl`. The filtered map sent as attributes no
        // longer contains them, and a null attributes map gives no controls and an empty attribute
        // map.
        val privacyControls: PrivacyControl? = attributes?.getPrivacyControls()
        val filteredAttributes = attributes?.filterNot { it.key in listOf(
            noFunctional,
            noTargeting,
            doNotShareOrSell,
            gpcEnabled) } ?: emptyMap()
        // These stay null unless a successful experience model supplies signal timestamps. In that
        // case they are later copied into the execute bag.
        var eventStartTimeStamp: Long? = null
        var eventEndTimeStamp: Long? = null

        // A supplied success skips the network and converts the model to the legacy placement
        // shape. A supplied error fails the stream at once. A null model falls through to a live
        // API call using the current valid session.
        val observable: Observable<PlacementResponse> = when (experienceModel) {
            is Result.Success -> {
                experienceModel.data.let {
                    eventStartTimeStamp = it.signalLoadStartTimestamp
                    eventEndTimeStamp = it.signalLoadCompleteTimestamp
                }

                Observable.just(experienceModel.data.placementExperienceModel.toLegacyPlacement())
            }
            is Result.Error -> {
                Observable.error(experienceModel.exception)
            }
            else -> {
                api.getPlacements(
                    roktSessionId = sessionHandler.getValidSession(),
                    placementRequest = PlacementRequest(
                        pageIdentifier = viewName,
                        attributes = filteredAttributes,
                        privacyControl = privacyControls
                    )
                )
            }
        }

        // Work runs on the io scheduler. The timeout covers only the time until the response
        // arrives, because the launch delay is applied after it.
        observable
            .subscribeOn(schedulers.io())
            .timeout(clientTimeoutMilliSeconds, TimeUnit.MILLISECONDS)
            .doOnNext {
                // Each timestamp is written only when non-null, so a network request leaves
                // whatever the bag already holds.
                updateEventEndTimestamp(executeId, eventEndTimeStamp)
                updateEventStartTimestamp(executeId, eventStartTimeStamp)
            }
            .map {
                transformPlacementResponse(it)
            }
            .delay { response ->
                // this callback is invoked when request is finished
                val endTime = System.currentTimeMillis()
                val fireDate = baseLaunchDelay + startTime

                // `timeDifference` is `baseLaunchDelay + startTime - endTime`.
                val timeDifference = fireDate - endTime
                var calculatedDelayValue: Long = 0

                // Only a successful result is delayed; `Empty` and `ParseFailed` results pass
                // through at once with a zero timer.
                if (response is PlacementResult.Success) {
                    val launchDelay = response.launchDelayMillis

                    // when the request is finished before the base delay window
                    var totalTime = baseLaunchDelay - timeDifference
                    if (timeDifference < 0) {
                        // when the request is finished but the base delay window is missed
                        totalTime = baseLaunchDelay + (timeDifference * -1)
                    }

                    // The remaining wait tops elapsed time up to the largest placement launch
                    // delay. With a launch delay of 800 and 300 ms elapsed, the timer waits 500
                    // ms. With 300 ms or less it waits 0.
                    if (launchDelay > totalTime) {
                        calculatedDelayValue = launchDelay - totalTime
                    }
                }

                Observable.timer(calculatedDelayValue, TimeUnit.MILLISECONDS)
            }
            .retry { counter, e ->
                NetworkUtil.isRetriable(e) && counter < Constants.DEFAULT_RETRY_TIMES_ON_FAILURE
            }
            .observeOn(schedulers.ui())
            .subscribe({
                // Runs on the UI scheduler, because it launches activities and fills widgets.
                processWidgetResponse(executeId, it, eventCallback)
            }, { it: Throwable ->
                postDiagnostics(it.toDiagnosticsString())
                getCallback(executeId)?.onShouldHideLoadingIndicator()
                getCallback(executeId)?.onUnload(UnloadReasons.UNKNOWN)
                callback?.onPlacementFailure()
            })
    }

    /**
     * Returns null when none of the four keys is present. Otherwise each value is parsed strictly:
     * exactly "true" or "false" gives a boolean, and anything else gives null. For example,
     * {noTargeting: "true", gpcEnabled: "yes"} yields noTargeting true, gpcEnabled null and the
     * other two null.
     */
    private fun Map<String, String>.getPrivacyControls(): PrivacyControl? {
        val privateAttributes = listOf(noFunctional, noTargeting, doNotShareOrSell, gpcEnabled)
        val matchingAttributes = privateAttributes.intersect(this.keys)

        if (matchingAttributes.isNullOrEmpty()) {
            return null
        }

        return PrivacyControl(
            noFunctional = this[noFunctional]?.toBooleanStrictOrNull(),
            noTargeting = this[noTargeting]?.toBooleanStrictOrNull(),
            doNotShareOrSell = this[doNotShareOrSell]?.toBooleanStrictOrNull(),
            gpcEnabled = this[gpcEnabled]?.toBooleanStrictOrNull()
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformPlacementResponse(response: PlacementResponse): PlacementResult {
        // A null or empty placement list means the server had nothing to show. The session and
        // page-instance identifiers are still returned so events can be posted.
        return if (response.placements.isNullOrEmpty()) {
            PlacementResult.Empty(
                sessionId = response.sessionId,
                token = response.token,
                pageInstanceGuid = response.placementContext.pageInstanceGuid,
                pageInstanceToken = response.placementContext.token
            )
        } else {
            // The transformer returns null for a placement it cannot convert, and `mapNotNull`
            // drops it. A partly bad response therefore still shows the good placements.
            val placements = response.placements.mapNotNull {
                PlacementTransformer(
                    placement = it,
                    sessionId = response.sessionId,
                    sessionToken = response.token,
                    pageInstanceGuid = response.placementContext.pageInstanceGuid,
                    diagnosticsRequestHandler = diagnosticsHandler
                ).transformPlacement()
            }
            // A non-empty list that fails to convert entirely is reported as a parse failure
            // rather than as no offers.
            if (placements.isEmpty()) {
                PlacementResult.ParseFailed(
                    sessionId = response.sessionId,
                    token = response.token,
                    pageInstanceGuid = response.placementContext.pageInstanceGuid,
                    pageInstanceToken = response.placementContext.token
                )
            } else {
                PlacementResult.Success(
                    placementList = placements,
                    sessionId = response.sessionId,
                    token = response.token,
                    pageInstanceGuid = response.placementContext.pageInstanceGuid,
                    pageInstanceToken = response.placementContext.token,
                    launchDelayMillis = placements.maxOfOrNull {
                        it.launchDelayMilliseconds
                    } ?: 0
                )
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun processWidgetResponse(
        executeId: String,
        placementResult: PlacementResult,
        eventCallback: RoktLegacyEventCallback?
    ) {
        // The loading indicator is hidden before any branch, so it is cleared for success and
        // failure results alike.
        getCallback(executeId)?.onShouldHideLoadingIndicator()

        // These are the values stored by `doOnNext`, read back from the bag. They are null when
        // the bag is gone or no model timestamps were supplied.
        val eventStartTimestamp = applicationStateRepository.getExecuteStateBag(executeId)?.eventStartTimestamp
        val eventEndTimestamp = applicationStateRepository.getExecuteStateBag(executeId)?.eventEndTimeStamp

        val sessionId = placementResult.sessionId
        val pageInstanceToken = placementResult.pageInstanceToken
        val pageInstanceGuid = placementResult.pageInstanceGuid

        // The session from the response becomes current before any events are posted with it.
        sessionHandler.updateSession(sessionId)

        // These three page-level events use the page instance guid as parent. Initialize and
        // load-start share the start timestamp, and load-complete uses the end timestamp.
        eventRequestHandler.postEvent(
            event = EventType.SignalInitialize,
            sessionId = sessionId,
            parentGuid = pageInstanceGuid,
            token = pageInstanceToken,
            timeStamp = eventStartTimestamp
        )

        eventRequestHandler.postEvent(
            event = EventType.SignalLoadStart,
            sessionId = sessionId,
            parentGuid = pageInstanceGuid,
            token = pageInstanceToken,
            timeStamp = eventStartTimestamp
        )

        eventRequestHandler.postEvent(
            event = EventType.SignalLoadComplete,
            sessionId = sessionId,
            parentGuid = pageInstanceGuid,
            token = pageInstanceToken,
            timeStamp = eventEndTimestamp
        )

        when (placementResult) {
            is PlacementResult.Success -> {

                // One callback object is shared by every placement of this execute call, so they
                // all count against the same loaded-placements total in the bag.
                val callBack = getPlacementViewCallBack(executeId)

                // Each `PlacementStateBag` is keyed by the placement's instance guid. The
                // activities and widgets started below receive that guid and look this bag up, so
                // it has to be stored before they start.
                placementResult.placementList.forEach { placement ->
                    applicationStateRepository.addPlacementStateBag(
                        id = placement.instanceGuid,
                        placementStateBag = PlacementStateBag(
                            placementViewData = placement,
                            viewCallback = callBack,
                            roktEventCallback = eventCallback,
                            eventStartTimeStamp = eventStartTimestamp,
                            eventEndTimeStamp = eventEndTimestamp
                        )
                    )

                    // log the signalLoadStart event after it is put into the placementStateBag
                    eventRequestHandler.postEvent(
                        event = EventType.SignalLoadStart,
                        sessionId = sessionId,
                        parentGuid = placement.instanceGuid,
                        token = placement.token
                    )

                    // Embedded placements are rendered into host placeholders, and the other
                    // variants each start an overlay activity from the current activity.
                    when (placement) {
                        is PlacementViewData.Overlay -> {
                            handleLightBoxWidget(placement.instanceGuid, executeId)
                        }
                        is PlacementViewData.LightBox -> {
                            handleFullscreenWidget(placement.instanceGuid, executeId)
                        }
                        is PlacementViewData.Embedded -> {
                            handleEmbeddedWidget(executeId, placement.instanceGuid, placement)
                        }
                        is PlacementViewData.BottomSheet -> {
                            handleBottomSheetWidget(placement.instanceGuid, executeId)
                        }
                    }
                }
            }
            is PlacementResult.ParseFailed -> {
                // A parse failure also goes to diagnostics with the session id, because the server
                // did return placements that could not be used.
                postDiagnostics(
                    cause = "Parsing failed!",
                    sessionId = sessionId
                )
                getCallback(executeId)?.onUnload(UnloadReasons.NO_OFFERS)
                getCallback(executeId)?.onPlacementFailure()

                logExternal(R.string.rokt_err_no_offers)
            }
            is PlacementResult.Empty -> {
                // An empty response is reported as `NO_WIDGET`, while a parse failure above is
                // reported as `NO_OFFERS`.
                getCallback(executeId)?.onUnload(UnloadReasons.NO_WIDGET)
                getCallback(executeId)?.onPlacementFailure()

                logExternal(R.string.rokt_err_no_widget)
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun getPlacementViewCallBack(executeId: String) = object : PlacementViewCallBack {
        override fun onLoad() {
            // The host `onLoad` fires only on the transition from 0, before the count is
            // increased.
            if (applicationStateRepository.getExecuteStateBag(executeId)?.loadedPlacements == 0) {
                getCallback(executeId)?.onLoad()
            }
            applicationStateRepository.getExecuteStateBag(executeId)?.apply {
                loadedPlacements += 1
            }
        }

        override fun onUnload() {
            // The decrement happens first, so the check below sees the count after this unload.
            applicationStateRepository.getExecuteStateBag(executeId)
                ?.apply { loadedPlacements -= 1 }
            if (applicationStateRepository.getExecuteStateBag(executeId)
                    ?.loadedPlacements == 0
            ) {
                getCallback(executeId)?.onUnload(UnloadReasons.FINISHED)
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun updateEventStartTimestamp(executeId: String, timestamp: Long?) {
        // A null timestamp is ignored, so an existing value in the bag is never cleared.
        if (timestamp != null) {
            applicationStateRepository.getExecuteStateBag(executeId)?.apply {
                eventStartTimestamp = timestamp
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun updateEventEndTimestamp(executeId: String, timestamp: Long?) {
        if (timestamp != null) {
            applicationStateRepository.getExecuteStateBag(executeId)?.apply {
                eventEndTimeStamp = timestamp
            }
        }
    }

    private fun handleFullscreenWidget(placementId: String, executeId: String) {
        // If there is no current activity, nothing is launched and no callback is sent for this
        // placement.
        applicationStateRepository.currentActivity.get()?.let {
            FullScreenActivity.startActivity(it, placementId, executeId)
        }
    }

    private fun handleEmbeddedWidget(
        executeId: String,
        placementId: String,
        placement: PlacementViewData.Embedded
    ) {
        // The placeholder is matched by the placement's target element name among the host's
        // weakly held widgets.
        val widget =
            applicationStateRepository.getExecuteStateBag(executeId)?.placeholders?.get(placement.targetElement)
        // An entry whose widget has already been collected is skipped silently, with no failure
        // callback.
        if (widget != null) {
            widget.get()?.populateWidget(placementId, executeId)
        } else {
            // An unmatched placeholder fails only this placement, identified by its id. Other
            // placements from the same response carry on.
            getCallback(executeId)?.onUnload(UnloadReasons.NO_OFFERS)
            getCallback(executeId)?.onPlacementFailure(placementId)

            logExternal(R.string.rokt_err_no_matching_placeholder)
            postDiagnostics("No matching embedded placeholder", placement.sessionId)
        }
    }

    private fun handleLightBoxWidget(placementId: String, executeId: String) {
        applicationStateRepository.currentActivity.get()?.let {
            LightBoxActivity.startActivity(it, placementId, executeId)
        }
    }

    private fun handleBottomSheetWidget(placementId: String, executeId: String) {
        applicationStateRepository.currentActivity.get()?.let {
            BottomSheetActivity.startActivity(it, placementId, executeId)
        }
    }

    private fun postDiagnostics(
        cause: String,
        sessionId: String? = null
    ) {
        // Every diagnostic from this handler is tagged as an execute error, and the cause text is
        // sent in the call-stack field.
        diagnosticsHandler.postDiagnostics(
            message = Constants.DiagnosticsErrorType.EXECUTE,
            callStack = cause,
            sessionId = sessionId
        )
    }

    private fun logExternal(@StringRes resId: Int) {
        // Resolves the string resource with the stored context and logs it under the SDK tag.
        logger.log(Constants.SDK_LOG_TAG, context.getString(resId))
    }

    /**
     * Returns null when the execute bag has been removed or the host callback has been
     * garbage-collected. Every caller uses safe calls, so the host gets no notification in those
     * cases.
     */
    private fun getCallback(executeId: String): RoktLegacyCallback? =
        applicationStateRepository.getExecuteStateBag(executeId)?.callback?.get()

    /**
     * The three outcomes of transforming a response. All three carry the session and page-instance
     * identifiers, which `processWidgetResponse` uses for session updates and events whatever the
     * outcome.
     */
    internal sealed class PlacementResult(
        val sessionId: String,
        val token: String,
        val pageInstanceGuid: String,
        val pageInstanceToken: String
    ) {
        // The list holds at least one placement, and `launchDelayMillis` is the largest delay
        // among them.
        class Success(
            val placementList: List<PlacementViewData>,
            sessionId: String,
            token: String,
            pageInstanceGuid: String,
            pageInstanceToken: String,
            val launchDelayMillis: Long
        ) : PlacementResult(
            sessionId = sessionId,
            token = token,
            pageInstanceGuid = pageInstanceGuid,
            pageInstanceToken = pageInstanceToken
        )

        // The server returned no placements at all.
        class Empty(
            sessionId: String,
            token: String,
            pageInstanceGuid: String,
            pageInstanceToken: String
        ) : PlacementResult(
            sessionId = sessionId,
            token = token,
            pageInstanceGuid = pageInstanceGuid,
            pageInstanceToken = pageInstanceToken
        )

        // The server returned placements, but none could be transformed.
        class ParseFailed(
            sessionId: String,
            token: String,
            pageInstanceGuid: String,
            pageInstanceToken: String
        ) : PlacementResult(
            sessionId = sessionId,
            token = token,
            pageInstanceGuid = pageInstanceGuid,
            pageInstanceToken = pageInstanceToken
        )
    }
}
