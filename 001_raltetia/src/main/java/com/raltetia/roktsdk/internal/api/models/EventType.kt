/*
 * Event kinds with JSON names fixed by SerializedName, so renaming a constant keeps its wire
 * value. SignalResponse and SignalGatedResponse share names with the legacy SignalType values.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

internal enum class EventType {
    @SerializedName("SignalImpression")
    SignalImpression,
    @SerializedName("SignalViewed")
    SignalViewed,
    @SerializedName("SignalInitialize")
    SignalInitialize,
    @SerializedName("SignalLoadStart")
    SignalLoadStart,
    @SerializedName("SignalLoadComplete")
    SignalLoadComplete,
    @SerializedName("SignalGatedResponse")
    SignalGatedResponse,
    @SerializedName("SignalResponse")
    SignalResponse,
    @SerializedName("SignalDismissal")
    SignalDismissal,
    @SerializedName("SignalActivation")
    SignalActivation,
    @SerializedName("CaptureAttributes")
    CaptureAttributes
}
