/*
 * Decides whether a failed network call may be retried. Timeouts count, and so do HTTP errors with
 * the internal-error, bad-gateway or server-not-available codes. Every other throwable and HTTP
 * code does not.
 */
package com.raltetia.roktsdk.internal.util

import retrofit2.HttpException
import java.util.concurrent.TimeoutException

internal object NetworkUtil {
    fun isRetriable(throwable: Throwable): Boolean {
        var retriable = false
        if (throwable is TimeoutException) {
            retriable = true
        } else if (throwable is HttpException) {
            when (throwable.code()) {
                Constants.HTTP_ERROR_INTERNAL,
                Constants.HTTP_ERROR_BAD_GATEWAY,
                Constants.HTTP_ERROR_SERVER_NOT_AVAILABLE -> {
                    retriable = true
                }
            }
        }
        return retriable
    }
}
