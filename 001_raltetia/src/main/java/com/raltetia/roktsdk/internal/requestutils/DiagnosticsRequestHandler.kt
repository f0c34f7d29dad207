/*
 * Sends diagnostics reports to the API in the background. postDiagnostics logs the report, builds
 * the body with composeDiagnosticsRequest, adds the saved session, and starts the call on the IO
 * scheduler with a timeout and limited retries. The result is only logged and never returned to
 * the caller. Because each call returns at once, several reports can be in flight together.
 */
package com.raltetia.roktsdk.internal.requestutils

import android.annotation.SuppressLint
import com.raltetia.roktsdk.internal.api.RoktAPI
import com.raltetia.roktsdk.internal.api.requests.DiagnosticsRequest
import com.raltetia.roktsdk.internal.api.requests.Severity
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.Logger
import com.raltetia.roktsdk.internal.util.NetworkUtil
import java.util.concurrent.TimeUnit

internal class DiagnosticsRequestHandler(
    private val api: RoktAPI,
    private val schedulers: SchedulerProvider,
    private val requestTimeoutMillis: Long,
    private val logger: Logger,
    private val sessionHandler: SessionHandler
) {

    @SuppressLint("CheckResult")
    fun postDiagnostics(
        message: Constants.DiagnosticsErrorType,
        callStack: String,
        severity: Severity = Severity.ERROR,
        sessionId: String? = null,
        campaignId: String? = null
    ) {
        logger.logInternal(TAG, "Posting diagnostics: ${message.name} $callStack")

        api.postDiagnostics(
            sessionHandler.getSavedSession(),
            composeDiagnosticsRequest(message.name, callStack, severity, sessionId, campaignId)
        )
            .timeout(requestTimeoutMillis, TimeUnit.MILLISECONDS)
            .retry { count, error -> NetworkUtil.isRetriable(error) && count < Constants.DEFAULT_RETRY_TIMES_ON_FAILURE }
            .subscribeOn(schedulers.io())
            .subscribe(
                { logger.logInternal(TAG, "Diagnostics posted successfully: $message") },
                { error -> logger.logInternal(TAG, "Posting diagnostics failed. Reason: $error") }
            )
    }

    @Suppress("LongParameterList")
    private fun composeDiagnosticsRequest(
        message: String,
        callStack: String,
        severity: Severity,
        sessionId: String?,
        campaignId: String?
    ):
        DiagnosticsRequest {
        // Keys are added only for non-null ids, so when both ids are null this map stays empty.
        val metaData = mutableMapOf<String, String>()
        sessionId?.let { metaData[SESSION_ID_META_KEY] = it }
        campaignId?.let { metaData[CAMPAIGN_ID_META_KEY] = it }
        // The enum name is wrapped in brackets, so a message named EVENT is sent as "[EVENT]".
        return DiagnosticsRequest(
            DIAG_PREFIX.format(message),
            callStack,
            severity,
            metaData
        )
    }

    companion object {
        private const val TAG = "ROKT_DIAGNOSTICS"
        private const val DIAG_PREFIX = "[%s]"
        private const val SESSION_ID_META_KEY = "sessionId"
        private const val CAMPAIGN_ID_META_KEY = "campaignId"
    }
}
