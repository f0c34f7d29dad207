/*
 * Writes debug lines to Logcat under the caller's tag or a default one. log() depends on the
 * SDK-wide debugLogsEnabled flag, and logInternal() on the debugBuild flag given at construction.
 */
package com.raltetia.roktsdk.internal.util

import android.util.Log
import com.raltetia.roktsdk.RoktLegacy

class Logger(private val debugBuild: Boolean) {
    fun log(
        tag: String? = null,
        message: String
    ) {
        if (RoktLegacy.debugLogsEnabled) {
            Log.d(tag ?: "com.raltetia.legacy.roktsdk", message)
        }
    }

    fun logInternal(tag: String? = null, message: String) {
        if (debugBuild) {
            Log.d(tag ?: "com.raltetia.legacy.roktsdk", message)
        }
    }
}
