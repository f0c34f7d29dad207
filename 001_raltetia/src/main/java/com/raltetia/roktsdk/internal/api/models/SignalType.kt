/*
 * Kinds of signal a response option carries, each read by Gson from its annotated string.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

enum class SignalType {
    @SerializedName("SignalResponse")
    SignalResponse,
    @SerializedName("SignalGatedResponse")
    SignalGatedResponse,
}
