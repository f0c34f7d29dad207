/*
 * Collects analytics events and posts them to the API in batches. postEvent turns its arguments
 * into an EventRequest and pushes it into a subject. The init block buffers that subject and
 * closes each buffer when the stream has been quiet for the buffer interval, so a burst of events
 * becomes one list. processEventQueue then posts that list with the saved session, a timeout and
 * bounded retries. If the post finally fails, it passes the error to the diagnostics handler.
 */
package com.raltetia.roktsdk.internal.requestutils

import android.annotation.SuppressLint
import com.raltetia.core.utilities.roktDateFormat
import com.raltetia.roktsdk.internal.api.RoktAPI
import com.raltetia.roktsdk.internal.api.models.EventNameValue
import com.raltetia.roktsdk.internal.api.models.EventType
import com.raltetia.roktsdk.internal.api.requests.EventRequest
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.Logger
import com.raltetia.roktsdk.internal.util.NetworkUtil
import com.raltetia.roktsdk.internal.util.toDiagnosticsString
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

@Suppress("LongParameterList")
internal class EventRequestHandler(
    private val api: RoktAPI,
    private val schedulers: SchedulerProvider,
    private val requestTimeoutMillis: Long,
    private val logger: Logger,
    private val diagnosticsHandler: DiagnosticsRequestHandler,
    private val sessionHandler: SessionHandler
) {
    /**
     * This subject does not replay items, so anything sent before a subscriber attaches is lost.
     * The subscription is therefore set up in init, during construction.
     */
    private val eventsQueuePublisher = PublishSubject.create<EventRequest>()

    init {
        // Events arriving close together are batched into a single request
        val eventObservable = eventsQueuePublisher.debounce(Constants.EVENT_REQUEST_BUFFER_MILLIS, TimeUnit.MILLISECONDS, schedulers.io())
        // Each debounce emission closes the current buffer. For example, with a 300 ms interval,
        // events at 0, 100 and 250 ms are sent as one list of three, 300 ms after the last event.
        // Because debounce runs on the IO scheduler, processEventQueue runs there too.
        eventsQueuePublisher.buffer(eventObservable)
            .subscribe { events -> processEventQueue(events) }
    }

    @Suppress("LongParameterList")
    fun postEvent(
        event: EventType,
        sessionId: String,
        parentGuid: String,
        token: String,
        timeStamp: Long? = null,
        pageInstanceGuid: String = "",
        extraMetadata: List<EventNameValue> = listOf(),
        attributes: List<EventNameValue> = listOf()
    ) {
        // Returns immediately, because the event is only queued here; sending happens later in
        // processEventQueue.
        eventsQueuePublisher.onNext(
            composeEventRequest(
                event,
                sessionId,
                parentGuid,
                token,
                timeStamp,
                pageInstanceGuid,
                extraMetadata,
                attributes
            )
        )
    }

    @Suppress("LongParameterList")
    private fun composeEventRequest(
        event: EventType,
        sessionId: String,
        parentGuid: String,
        token: String,
        timeStamp: Long?,
        pageInstanceGuid: String,
        extraMetadata: List<EventNameValue>,
        attributes: List<EventNameValue>
    ): EventRequest {
        // A null timestamp means the current time. Any other value is read as milliseconds since
        // the epoch.
        val clientTimestamp = if (timeStamp != null) Date(timeStamp) else Date()
        // Each event gets a fresh random UUID. Its metadata always starts with the capture-method
        // and formatted client-timestamp entries, followed by any extra metadata the caller
        // passed.
        return EventRequest(
            sessionId,
            event,
            parentGuid,
            token,
            pageInstanceGuid,
            UUID.randomUUID().toString(),
            attributes,
            listOf(
                EventNameValue(
                    KEY_CAPTURE_METHOD,
                    CLIENT_PROVIDED
                ),
                EventNameValue(
                    KEY_CLIENT_TIMESTAMP,
                    roktDateFormat.format(clientTimestamp)
                )
            ) + extraMetadata
        )
    }

    @SuppressLint("CheckResult")
    private fun processEventQueue(events: List<EventRequest>) {
        logger.logInternal(TAG, "Posting events: count ${events.size} Events: $events")

        // The whole batch goes out in one request. On final failure, a single diagnostics report
        // is sent for the batch, tagged with the first event's session id, or with a null id if
        // the list is empty.
        api.postEvents(sessionHandler.getSavedSession(), events)
            .timeout(requestTimeoutMillis, TimeUnit.MILLISECONDS)
            .retry { count, error -> NetworkUtil.isRetriable(error) && count < Constants.DEFAULT_RETRY_TIMES_ON_FAILURE }
            .subscribeOn(schedulers.io())
            .subscribe(
                { logger.logInternal(TAG, "Events posted successfully: count ${events.size} Events: $events") },
                { error ->
                    diagnosticsHandler.postDiagnostics(
                        Constants.DiagnosticsErrorType.EVENT,
                        error.toDiagnosticsString(),
                        sessionId = events.firstOrNull()?.sessionId
                    )
                }
            )
    }

    companion object {
        private const val TAG = "ROKT_EVENT"
        private const val KEY_CAPTURE_METHOD = "captureMethod"
        private const val KEY_CLIENT_TIMESTAMP = "clientTimeStamp"
        private const val CLIENT_PROVIDED = "ClientProvided"
        /**
         * These public keys and values are for callers building metadata and attributes. The
         * private constants above are used only inside this class.
         */
        const val KEY_INITIATOR = "initiator"
        const val KEY_PAGE_SIGNAL_LOAD_START = "pageSignalLoadStart"
        const val KEY_PAGE_RENDER_ENGINE = "pageRenderEngine"
        const val KEY_PAGE_SIGNAL_LOAD_COMPLETE = "pageSignalLoadComplete"

        const val CLOSE_BUTTON = "CLOSE_BUTTON"
        const val NAVIGATE_BACK_TO_APP_BUTTON = "NAVIGATE_BACK_TO_APP_BUTTON"
        const val NO_MORE_OFFERS_TO_SHOW = "NO_MORE_OFFERS_TO_SHOW"
        const val COLLAPSED = "COLLAPSED"
        const val END_MESSAGE = "END_MESSAGE"
        const val DISMISSED = "DISMISSED"
        const val PARTNER_TRIGGERED = "PARTNER_TRIGGERED"
        const val NEGATIVE_BUTTON = "NEGATIVE_BUTTON"

        const val PLACEMENTS_RENDER_ENGINE = "Placements"
    }
}
