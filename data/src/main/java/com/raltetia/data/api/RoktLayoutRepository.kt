/*
 * Fetches experiences from the backend and keeps an optional in-memory cache of them, keyed by
 * view name and attributes. getExperience either emits a live cached copy or posts a request,
 * updates the client session and emits the decoded response; every emitted value is recorded as
 * savedExperience. cacheExperienceResponse later stores that saved value together with a snapshot
 * of the event repository's sent keys. The view-state methods read and write per-plugin state on
 * the same live entry. Entries expire by time and are removed only when a lookup finds them stale.
 */
package com.raltetia.data.api

import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.core.models.PluginViewState
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.data.impl.ApiClient
import com.raltetia.network.model.PartnerExperienceResponse
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** What a cached experience carries besides the response: the events already sent for it. */
data class CachedExperienceState(val sentEventHashes: Set<String>)

/**
 * Requests experiences from `v1/experiences` and, when the partner asks for it, caches them per
 * view name and cache attributes for the cache duration, with the view states of their plugins.
 */
class RoktLayoutRepository(
    private val api: ApiClient,
    private val sdkConfig: RoktSdkConfig,
    private val eventRepository: RoktEventRepository,
    private val environmentHeader: String,
) {
    /**
     * One cached experience: the response as fetched, its expiry in epoch milliseconds, the event
     * keys sent when it was last cached, and view states by plugin id.
     */
    private class Entry(
        val response: PartnerExperienceResponse,
        val expiresAt: Long,
        var sentEventHashes: Set<String> = emptySet(),
        val viewStates: MutableMap<String, PluginViewState> = ConcurrentHashMap(),
    )

    /**
     * Keyed by keyOf. A concurrent map lets lookups, removals and writes from different threads
     * proceed without a lock.
     */
    private val cache = ConcurrentHashMap<String, Entry>()

    /** The last response emitted, fresh or cached. */
    @Volatile
    var savedExperience: PartnerExperienceResponse? = null
        private set

    fun getExperience(
        viewName: String,
        attributes: Map<String, String>?,
        partnerCacheConfig: PartnerCacheConfig?,
        colorMode: String,
    ): Flow<PartnerExperienceResponse> = flow {
        // Without a cache config the cache is never read, and every call goes to the network.
        val cached = partnerCacheConfig?.let { liveEntry(viewName, attributes, it) }
        if (cached != null) {
            // The cached response is emitted flagged as from cache. No request is sent and the
            // session is not touched.
            emit(cached.response.copy(fromCache = true))
            return@flow
        }
        // Null attributes are sent as an empty JSON object.
        val body = JsonObject(
            mapOf(
                "pageIdentifier" to JsonPrimitive(viewName),
                "attributes" to JsonObject(attributes.orEmpty().mapValues { JsonPrimitive(it.value) }),
                "colorMode" to JsonPrimitive(colorMode),
            ),
        )
        // The environment header is sent as the experience type. It is also the fallback when the
        // response lacks that header.
        val request = api.request(
            api.url("v1/experiences"),
            body.toString(),
            mapOf(EXPERIENCE_TYPE_HEADER to environmentHeader),
        )
        // The SDK config's client timeout bounds the whole call. A value of zero or less leaves
        // only the client's connect and read timeouts.
        val response = api.execute(request, sdkConfig.clientTimeoutMilliseconds.toLong()).use {
            api.json.decodeFromString(PartnerExperienceResponse.serializer(), it.body()!!.string())
                .copy(experienceTypeHeader = it.header(EXPERIENCE_TYPE_HEADER) ?: environmentHeader)
        }
        // Only fresh responses update the session, so emitting a cached response does not renew
        // the session timer.
        api.updateSession(response.sessionId)
        emit(response)
    }.onEach { savedExperience = it }

    /** Caches [savedExperience], with the events sent so far, under the request's key. */
    fun cacheExperienceResponse(viewName: String, attributes: Map<String, String>?, partnerCacheConfig: PartnerCacheConfig?) {
        val config = partnerCacheConfig ?: return
        // Setting fromCache back to false makes a response that came from the cache equal to the
        // stored one, so the comparison below can find it.
        val response = savedExperience?.copy(fromCache = false) ?: return
        val key = keyOf(viewName, attributes, config)
        // When the same response is cached again, the existing entry is kept with its expiry and
        // view states, and only its sent keys are refreshed. A different response replaces it with
        // a new entry; with a duration of 60 seconds, the new entry expires 60000 ms after now.
        val entry = cache[key]?.takeIf { it.response == response }
            ?: Entry(response, System.currentTimeMillis() + config.cacheDurationInSeconds * MILLIS)
        entry.sentEventHashes = eventRepository.sentHashes
        cache[key] = entry
    }

    /**
     * Gives the sent keys of a live entry. It returns null when caching is off, nothing is cached
     * under the key, or the entry has expired.
     */
    fun getExperiencesViewState(
        viewName: String,
        attributes: Map<String, String>?,
        partnerCacheConfig: PartnerCacheConfig?,
    ): CachedExperienceState? = partnerCacheConfig?.let { liveEntry(viewName, attributes, it) }
        ?.let { CachedExperienceState(it.sentEventHashes) }

    fun getCachedViewState(
        viewName: String,
        attributes: Map<String, String>?,
        partnerCacheConfig: PartnerCacheConfig?,
        pluginId: String,
    ): PluginViewState? = partnerCacheConfig?.let { liveEntry(viewName, attributes, it) }?.viewStates?.get(pluginId)

    fun cacheViewState(
        viewName: String,
        attributes: Map<String, String>?,
        partnerCacheConfig: PartnerCacheConfig?,
        viewState: PluginViewState,
    ) {
        // View state is stored only when a live entry exists and is otherwise dropped. A later
        // state for the same plugin id replaces the earlier one.
        partnerCacheConfig?.let { liveEntry(viewName, attributes, it) }?.viewStates?.put(viewState.pluginId, viewState)
    }

    private fun liveEntry(viewName: String, attributes: Map<String, String>?, config: PartnerCacheConfig): Entry? {
        val key = keyOf(viewName, attributes, config)
        val entry = cache[key] ?: return null
        // An entry is still live at exactly its expiry time and is removed on the first lookup
        // after it.
        if (entry.expiresAt < System.currentTimeMillis()) {
            cache.remove(key)
            return null
        }
        return entry
    }

    /** The view name and the cache attributes, or every attribute when none are named. */
    private fun keyOf(viewName: String, attributes: Map<String, String>?, config: PartnerCacheConfig): String {
        // The configured cache attributes supply both the keys and the values; the request's
        // attributes are used only when that map is empty. For view "v" with no configured
        // attributes and request attributes {b=2, a=1}, the key is "v|a=1&b=2"; with no attributes
        // at all, it is "v|".
        val keyAttributes = config.cacheAttributes.ifEmpty { attributes.orEmpty() }
        return viewName + keyAttributes.toSortedMap().entries.joinToString(prefix = "|", separator = "&")
    }

    companion object {
        /**
         * The same header name is used to send the experience type and to read it back from the
         * response.
         */
        const val EXPERIENCE_TYPE_HEADER = "rokt-experience-type"
        private const val MILLIS = 1000L
    }
}
