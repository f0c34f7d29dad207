/*
 * Carries one diagnostic report, which Gson writes as JSON under the key given in each
 * SerializedName annotation.
 */
package com.raltetia.roktsdk.internal.api.requests

import com.google.gson.annotations.SerializedName

/**
 * Only code is var, so it can be reassigned after construction; additionalInformation defaults to
 * an empty map.
 */
internal class DiagnosticsRequest(
    @SerializedName("code") var code: String,
    @SerializedName("stackTrace") val stackTrace: String,
    @SerializedName("severity") val severity: Severity,
    @SerializedName("additionalInformation") val additionalInformation: Map<String, String> = mapOf()
)
