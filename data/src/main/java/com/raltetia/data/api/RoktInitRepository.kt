/*
 * Requests the init settings as a cold flow: each collection sends one request, decodes the JSON
 * with the client's parser and emits a single InitModel. Missing timeouts fall back to zero, a
 * missing session timeout and missing fonts stay null, and missing feature flags become an empty
 * map. Network, status and parsing errors reach the collector as exceptions.
 */
package com.raltetia.data.api

import com.raltetia.core.model.init.FontItemModel
import com.raltetia.core.model.init.FontStyleModel
import com.raltetia.core.model.init.InitModel
import com.raltetia.data.impl.ApiClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.Serializable

/** Fetches the init settings from `v1/init`; a failure is thrown through the flow. */
class RoktInitRepository(private val api: ApiClient) {
    /**
     * Wire shape of the init answer. The defaults let a response that omits fields still decode.
     */
    @Serializable
    private class NetworkInitResponse(
        val defaultLaunchDelayMilliseconds: Int = 0,
        val clientTimeoutMilliseconds: Int = 0,
        val clientSessionTimeoutMilliseconds: Int? = null,
        val fonts: List<NetworkFont>? = null,
        val featureFlags: Map<String, Boolean> = emptyMap(),
    )

    /**
     * When the server omits them, a font's style defaults to "Normal" and its weight to "400".
     * Name and URL are required.
     */
    @Serializable
    private class NetworkFont(
        val fontName: String,
        val fontUrl: String,
        val fontStyle: String = "Normal",
        val fontWeight: String = "400",
        val fontPostScriptName: String? = null,
    )

    fun init(): Flow<InitModel> = flow {
        /**
         * use closes the response once its body has been read into a string. A missing body throws
         * a NullPointerException.
         */
        val body = api.execute(api.request(api.url("v1/init"))).use { it.body()!!.string() }
        val response = api.json.decodeFromString(NetworkInitResponse.serializer(), body)
        emit(
            InitModel(
                defaultLaunchDelayMilliseconds = response.defaultLaunchDelayMilliseconds,
                clientTimeoutMilliseconds = response.clientTimeoutMilliseconds,
                clientSessionTimeoutMilliseconds = response.clientSessionTimeoutMilliseconds,
                fonts = response.fonts?.map {
                    // The weight is passed on as a string, unconverted.
                    FontItemModel(it.fontName, it.fontUrl, it.fontWeight, FontStyleModel(it.fontStyle), it.fontPostScriptName)
                },
                featureFlags = response.featureFlags,
            ),
        )
    }
}
