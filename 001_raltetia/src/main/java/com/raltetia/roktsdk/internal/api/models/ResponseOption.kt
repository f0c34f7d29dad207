/*
 * Gson model of one response choice: its id, instance GUID and token, the signal type, short, long
 * and success labels, a positive flag, an optional action and url, and an ignoreBranch flag.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

/**
 * action and url are the only fields declared nullable, so only they are typed as allowed to be
 * absent.
 */
internal data class ResponseOption(
    @SerializedName("id")
    val id: String,
    @SerializedName("action")
    val action: Action?,
    @SerializedName("instanceGuid")
    val instanceGuid: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("signalType")
    val signalType: SignalType,
    @SerializedName("shortLabel")
    val shortLabel: String,
    @SerializedName("longLabel")
    val longLabel: String,
    @SerializedName("shortSuccessLabel")
    val shortSuccessLabel: String,
    @SerializedName("isPositive")
    val isPositive: Boolean,
    @SerializedName("url")
    val url: String?,
    @SerializedName("ignoreBranch")
    val ignoreBranch: Boolean
)
