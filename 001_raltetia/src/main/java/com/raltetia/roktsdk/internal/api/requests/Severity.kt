/*
 * Lists the severity levels that a diagnostics request can report.
 */
package com.raltetia.roktsdk.internal.api.requests

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName value equals its constant's name, so the JSON text matches.
 */
internal enum class Severity {
    @SerializedName("INFO")
    INFO,
    @SerializedName("WARNING")
    WARNING,
    @SerializedName("ERROR")
    ERROR
}
