/*
 * Defines the serializable body of one event posted to `v2/events`, its name/value pairs and the
 * closed set of event types. @SerialName renames parent, eventGuid and eventData to the wire keys
 * parentGuid, instanceGuid and attributes.
 */
package com.raltetia.network.model.event

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One event for `v2/events`, in the same wire shape the legacy SDK posts. */
@Serializable
data class NetworkEventRequest(
    val sessionId: String,
    val eventType: NetworkEventType,
    @SerialName("parentGuid") val parent: String,
    val token: String,
    val pageInstanceGuid: String,
    @SerialName("instanceGuid") val eventGuid: String,
    @SerialName("attributes") val eventData: List<NetworkEventNameValue> = emptyList(),
    val metadata: List<NetworkEventNameValue> = emptyList(),
)

@Serializable
data class NetworkEventNameValue(val name: String, val value: String)

/**
 * Serialized by constant name, so renaming an entry changes the eventType string that is sent.
 */
@Serializable
enum class NetworkEventType {
    SignalImpression,
    SignalViewed,
    SignalInitialize,
    SignalLoadStart,
    SignalLoadComplete,
    SignalGatedResponse,
    SignalResponse,
    SignalDismissal,
    SignalActivation,
    SignalCartItemInstantPurchaseInitiated,
    CaptureAttributes,
}
