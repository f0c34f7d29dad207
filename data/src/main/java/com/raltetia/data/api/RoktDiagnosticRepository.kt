/*
 * Builds a JSON diagnostic from an error type, a call stack and a severity, adds the optional
 * session id and the feature metrics as additional information, and posts it through the shared
 * API client. Any error is discarded, so callers can report from failure paths without handling a
 * second failure.
 */
package com.raltetia.data.api

import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.diagnostic.SeverityModel
import com.raltetia.data.impl.ApiClient
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** Posts diagnostics to `v1/diagnostics`; posting never throws. */
class RoktDiagnosticRepository(private val api: ApiClient) {
    suspend fun postDiagnostics(
        diagnosticErrorType: DiagnosticErrorTypeModel,
        callStack: String,
        severity: SeverityModel = SeverityModel.ERROR,
        sessionId: String? = null,
        featureMetrics: Map<String, String> = emptyMap(),
    ) {
        val body = buildJsonObject {
            // The error type's name is wrapped in brackets, so a type named X is sent as "[X]".
            put("code", JsonPrimitive("[${diagnosticErrorType.name}]"))
            put("stackTrace", JsonPrimitive(callStack))
            put("severity", JsonPrimitive(severity.name))
            put("additionalInformation", buildJsonObject {
                sessionId?.let { put("sessionId", JsonPrimitive(it)) }
                // Metrics are added after the session id, so a metric keyed "sessionId" replaces
                // it.
                featureMetrics.forEach { (key, value) -> put(key, JsonPrimitive(value)) }
            })
        }
        runCatching { api.send(api.request(api.url("v1/diagnostics"), body.toString())) }
    }
}
