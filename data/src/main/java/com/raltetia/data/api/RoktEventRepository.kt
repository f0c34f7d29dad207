/*
 * Turns SDK events into wire requests and posts them in the background. It keeps a set of keys for
 * events already posted, so each combination of event type, parent and token is sent once.
 * postEvent builds one request and hands it to postEvents on the given scope; postEvents reserves
 * the keys before the network call and releases them if the call fails. The key set can be seeded
 * and read back from outside, which is how the sent state travels with a cached experience.
 * Purchase events take a separate path with no de-duplication.
 */
package com.raltetia.data.api

import com.raltetia.core.model.event.EventNameValueModel
import com.raltetia.core.model.event.EventTypeModel
import com.raltetia.core.utilities.roktDateFormat
import com.raltetia.data.impl.ApiClient
import com.raltetia.network.model.event.NetworkEventNameValue
import com.raltetia.network.model.event.NetworkEventRequest
import com.raltetia.network.model.event.NetworkEventType
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Posts events to `v2/events`. An event already posted (same type, parent and token) is not
 * posted again, which is what lets a cached experience be shown without re-sending its signals.
 */
class RoktEventRepository(private val api: ApiClient, private val scope: CoroutineScope) {
    /**
     * Callers on different threads share this set. The synchronized wrapper locks single calls but
     * not iteration, which is why sentHashes copies the set under its lock.
     */
    private val sentEventHashes: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    /** The hashes of the events posted so far. */
    val sentHashes: Set<String>
        get() = synchronized(sentEventHashes) { sentEventHashes.toSet() }

    /**
     * Adds keys without clearing, so keys restored from a cached experience merge with those
     * already sent.
     */
    fun updateSentEventHashes(hashes: Set<String>) {
        sentEventHashes.addAll(hashes)
    }

    @Suppress("LongParameterList")
    fun postEvent(
        eventType: EventTypeModel,
        sessionId: String,
        pageInstanceGuid: String,
        token: String,
        eventTimeStamp: Long? = null,
        metadata: List<EventNameValueModel> = emptyList(),
        eventData: List<EventNameValueModel> = emptyList(),
        partnerGuid: String? = null,
    ) {
        // A caller's timestamp wins over the current time. Either one is formatted as UTC ISO-8601
        // with milliseconds.
        val clientTimeStamp = roktDateFormat.format(Date(eventTimeStamp ?: System.currentTimeMillis()))
        // The page instance GUID is sent as the parent, and the partner GUID, or an empty string,
        // is sent as pageInstanceGuid. The parent is also part of the de-duplication key.
        val request = NetworkEventRequest(
            sessionId = sessionId,
            eventType = NetworkEventType.valueOf(eventType.name),
            parent = pageInstanceGuid,
            token = token,
            pageInstanceGuid = partnerGuid ?: "",
            eventGuid = UUID.randomUUID().toString(),
            eventData = eventData.map { NetworkEventNameValue(it.key, it.value) },
            metadata = metadata.map { NetworkEventNameValue(it.key, it.value) } + listOf(
                NetworkEventNameValue("captureMethod", "ClientProvided"),
                NetworkEventNameValue("clientTimeStamp", clientTimeStamp),
            ),
        )
        // Returns at once; the launched coroutine runs postEvents and does the de-duplication.
        scope.launch { postEvents(listOf(request)) }
    }

    /** Posts the events not posted before, as one batch; a failure is dropped. */
    suspend fun postEvents(events: List<NetworkEventRequest>) {
        // add returns false for a key already present. This line therefore drops events sent
        // earlier and marks the rest as sent before the request goes out. When two events with the
        // same key arrive in one list, only the first is kept.
        val fresh = events.filter { sentEventHashes.add(hashOf(it)) }
        if (fresh.isEmpty()) return
        try {
            api.send(api.request(api.url("v2/events"), api.json.encodeToString(fresh)))
        } catch (e: Exception) {
            // Releasing the keys lets a later call post the same events again.
            fresh.forEach { sentEventHashes.remove(hashOf(it)) }
        }
    }

    /**
     * Posted on the scope with no de-duplication, and any failure is discarded.
     */
    fun postPurchaseEvent(placementId: String, catalogItemId: String, status: Boolean) {
        val body = buildJsonObject {
            put("placementId", JsonPrimitive(placementId))
            put("catalogItemId", JsonPrimitive(catalogItemId))
            put("status", JsonPrimitive(status))
        }
        scope.launch {
            runCatching { api.send(api.request(api.url("v1/purchase"), body.toString())) }
        }
    }

    /**
     * An event of type T with parent p and token k gives the key "T|p|k". The event GUID, metadata
     * and timestamps do not affect it.
     */
    private fun hashOf(event: NetworkEventRequest) = "${event.eventType}|${event.parent}|${event.token}"
}
