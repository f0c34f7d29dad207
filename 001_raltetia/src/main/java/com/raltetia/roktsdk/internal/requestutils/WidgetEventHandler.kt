/*
 * Binds one session id to widget events and forwards them to EventRequestHandler, so widget code
 * supplies only the event data, parent guid and token.
 */
package com.raltetia.roktsdk.internal.requestutils

import com.raltetia.roktsdk.internal.api.models.EventNameValue
import com.raltetia.roktsdk.internal.api.models.EventType

internal class WidgetEventHandler(
    private val sessionId: String,
    private val eventRequestHandler: EventRequestHandler
) {

    fun postEvent(
        eventType: EventType,
        parentGuid: String,
        token: String,
        extraMetadata: List<EventNameValue> = emptyList(),
        attributes: List<EventNameValue> = emptyList()
    ) {
        eventRequestHandler.postEvent(
            event = eventType,
            sessionId = sessionId,
            parentGuid = parentGuid,
            token = token,
            extraMetadata = extraMetadata,
            attributes = attributes
        )
    }

    /**
     * Passes the bound session id twice, in both positions after the event type, adds the page
     * instance guid and sends no extra metadata.
     */
    fun postCaptureAttributes(
        attributes: List<EventNameValue> = emptyList(),
        pageInstanceGuid: String,
        token: String
    ) {
        eventRequestHandler.postEvent(
            EventType.CaptureAttributes,
            sessionId, sessionId, token,
            pageInstanceGuid = pageInstanceGuid,
            attributes = attributes
        )
    }
}
