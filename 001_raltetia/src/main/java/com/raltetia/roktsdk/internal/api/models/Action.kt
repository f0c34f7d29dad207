/*
 * Legacy response option actions with their JSON names.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

internal enum class Action {
    @SerializedName("Url")
    Url,
    @SerializedName("CaptureOnly")
    CaptureOnly
}
