/*
 * Reports view errors as WARNING diagnostics tagged with one session id, dropping an error whose
 * type repeats the one just seen.
 */
package com.raltetia.roktsdk.internal.util

import com.raltetia.roktsdk.internal.api.requests.Severity
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.raltetia.roktsdk.internal.util.Constants.DiagnosticsErrorType

internal class ViewErrorHandler(
    private val diagnosticsRequestHandler: DiagnosticsRequestHandler,
    private val sessionId: String
) {
    private var lastErrorMessage: DiagnosticsErrorType? = null

    val errorHandler = { message: DiagnosticsErrorType, exception: Exception ->
        if (lastErrorMessage != message) {
            diagnosticsRequestHandler.postDiagnostics(
                message = message,
                callStack = exception.toDiagnosticsString(),
                severity = Severity.WARNING,
                sessionId = sessionId,
            )
        }
        lastErrorMessage = message
    }
}
