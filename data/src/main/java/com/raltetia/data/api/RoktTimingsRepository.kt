/*
 * Collects timestamps and session and plugin attributes in one concurrent map, and posts a
 * snapshot of the map as a flat JSON object. Each setter stores the current time or a value under
 * a fixed key, overwriting any earlier one. Posting does not clear the map; only resetPageTimings
 * removes entries, keeping the two init times.
 */
package com.raltetia.data.api

import com.raltetia.data.impl.ApiClient
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** Records the SDK's timings (epoch ms) and posts a snapshot of them to `v1/timings`. */
class RoktTimingsRepository(private val api: ApiClient) {
    /**
     * Holds Long values for timestamps and String values for attributes, and postTimings relies on
     * that split.
     */
    private val values = ConcurrentHashMap<String, Any>()

    private fun now(key: String) {
        values[key] = System.currentTimeMillis()
    }

    fun setInitStartTime() = now("initStartTime")
    fun setInitEndTime() = now("initEndTime")
    fun setSelectionStartTime() = now("selectionStartTime")
    fun setSelectionEndTime() = now("selectionEndTime")
    fun setExperiencesRequestStartTime() = now("experiencesRequestStartTime")
    fun setExperiencesRequestEndTime() = now("experiencesRequestEndTime")
    fun setPlacementInteractiveTime() = now("placementInteractiveTime")

    /** Clears what belongs to one page; the init times stay. */
    fun resetPageTimings() {
        // Removing keys through the key view removes their map entries, so session and plugin
        // attributes are cleared along with the page timings.
        values.keys.retainAll(setOf("initStartTime", "initEndTime"))
    }

    fun setSessionAttributes(sessionId: String?, pageId: String?, pageInstanceGuid: String?) {
        // A null argument leaves the earlier value in place.
        sessionId?.let { values["sessionId"] = it }
        pageId?.let { values["pageId"] = it }
        pageInstanceGuid?.let { values["pageInstanceGuid"] = it }
    }

    fun setPluginAttributes(pluginId: String, pluginName: String) {
        values["pluginId"] = pluginId
        values["pluginName"] = pluginName
    }

    /** Posts what is recorded now; a failure is dropped. */
    suspend fun postTimings() {
        val body = buildJsonObject {
            // A Long becomes a JSON number and anything else becomes its string form, so 42 is
            // sent as 42 and a page id as a string. Updates made during iteration may or may not
            // appear.
            values.forEach { (key, value) ->
                put(key, if (value is Long) JsonPrimitive(value) else JsonPrimitive(value.toString()))
            }
        }
        runCatching { api.send(api.request(api.url("v1/timings"), body.toString())) }
    }
}
