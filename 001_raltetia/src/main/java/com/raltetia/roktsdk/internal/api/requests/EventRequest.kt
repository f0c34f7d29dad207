/*
 * Describes one event to be serialized by Gson, with each property written under its
 * SerializedName key. Attributes and metadata travel as lists of name-value pairs.
 */
package com.raltetia.roktsdk.internal.api.requests

import com.google.gson.annotations.SerializedName
import com.raltetia.roktsdk.internal.api.models.EventNameValue
import com.raltetia.roktsdk.internal.api.models.EventType

/**
 * As a data class it gets value-based equals, hashCode and copy; attributes and metadata default
 * to empty lists, so Gson writes them as [] instead of omitting them.
 */
internal data class EventRequest(
    @SerializedName("sessionId") val sessionId: String,
    @SerializedName("eventType") val eventType: EventType,
    @SerializedName("parentGuid") val parentGuid: String,
    @SerializedName("token") val token: String,
    @SerializedName("pageInstanceGuid") val pageInstanceGuid: String,
    @SerializedName("instanceGuid") val instanceGuid: String,
    @SerializedName("attributes") val attributes: List<EventNameValue> = listOf(),
    @SerializedName("metadata") val metadata: List<EventNameValue> = listOf()
)
