/*
 * Splits a batch of platform events by type. Non-diagnostic events become network event requests,
 * which are posted in one call. Only after that call returns is each diagnostic handled: it may
 * trigger an unload, and it is reported only if its stacktrace is not already in the view model's
 * sentDiagnosticsMessages collection.
 */
package com.raltetia.roktsdk

import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.diagnostic.SeverityModel
import com.raltetia.network.model.event.NetworkEventNameValue
import com.raltetia.network.model.event.NetworkEventRequest
import com.raltetia.roktux.event.EventType
import com.raltetia.roktux.event.RoktPlatformEvent
import java.util.UUID

/**
 * Processes platform events, forwarding regular events to the event API
 * and posting each distinct diagnostic event through the diagnostic repository.
 */
internal suspend fun RoktViewModel.processPlatformEvents(events: List<RoktPlatformEvent>) {
    // Each request gets a fresh random event GUID, and its token is looked up by parent GUID,
    // falling back to an empty string when absent.
    val eventsToSend = events
        .filterNot { it.eventType == EventType.SignalSdkDiagnostic }
        .map { event ->
            NetworkEventRequest(
                sessionId = event.sessionId,
                eventType = event.eventType.toNetworkEventType(),
                parent = event.parentGuid,
                token = tokenMap[event.parentGuid] ?: "",
                pageInstanceGuid = event.pageInstanceGuid,
                eventGuid = UUID.randomUUID().toString(),
                eventData = event.eventData?.map { (key, value) -> NetworkEventNameValue(key, value) }.orEmpty(),
                metadata = event.metadata.map { metadata -> NetworkEventNameValue(metadata.name, metadata.value) },
            )
        }
    // Skipping an empty batch avoids a network call with no events.
    if (eventsToSend.isNotEmpty()) {
        eventRepository.postEvents(eventsToSend)
    }

    val diagnosticsEvents = events
        .filter { it.eventType == EventType.SignalSdkDiagnostic }

    if (diagnosticsEvents.isEmpty()) return

    diagnosticsEvents.forEach { diagnostic ->
        val stacktrace = diagnostic.eventData?.get("stacktrace")
        // A placeholder-mismatch stacktrace unloads the layout on every occurrence, even when the
        // diagnostic is a duplicate that is not posted again.
        if (stacktrace?.contains("Plugin targetElementSelector does not match the location") == true) {
            sendUnload(Rokt.UnloadReasons.UNKNOWN_PLACEHOLDER)
        }

        // A null stacktrace is recorded as a key too, so diagnostics without one are posted only
        // once, with an empty call stack.
        if (!sentDiagnosticsMessages.contains(stacktrace)) {
            sentDiagnosticsMessages.add(stacktrace)
            roktDiagnosticRepository.postDiagnostics(
                diagnosticErrorType = DiagnosticErrorTypeModel.VIEW,
                callStack = stacktrace ?: "",
                severity = SeverityModel.WARNING,
                sessionId = diagnostic.sessionId,
            )
        }
    }
}
