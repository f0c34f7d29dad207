/*
 * Runs the SDK start-up handshake. A DNS lookup of the configured or default host runs on the IO
 * scheduler, and the init call goes out only when that lookup resolves, with a timeout and bounded
 * retries. On success, the client timeout, launch delay and session timeout are saved to
 * preferences, the shared InitStatus is flagged and font downloads start. On failure, the flag is
 * cleared, an INIT diagnostic is posted and an error is logged.
 */
package com.raltetia.roktsdk.internal.requestutils

import android.annotation.SuppressLint
import android.content.Context
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.RoktLegacy
import com.raltetia.roktsdk.internal.api.RoktAPI
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.FontManager
import com.raltetia.roktsdk.internal.util.Logger
import com.raltetia.roktsdk.internal.util.NetworkUtil
import com.raltetia.roktsdk.internal.util.PreferenceUtil
import com.raltetia.roktsdk.internal.util.toDiagnosticsString
import io.reactivex.Observable
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

internal class InitRequestHandler(
    private val api: RoktAPI,
    private val schedulers: SchedulerProvider,
    private val preference: PreferenceUtil,
    private val logger: Logger,
    private val context: Context,
    private val diagnosticsRequestHandler: DiagnosticsRequestHandler,
    private val fontManager: FontManager,
    private val initStatus: InitStatus
) {

    companion object {
        private const val TAG = "ROKT_INIT"
        /**
         * Fallback session timeout of 1,800,000 ms (30 minutes), used when the response carries no
         * clientSessionTimeoutMilliseconds.
         */
        private const val DEFAULT_SESSION_TIMEOUT = 1_800_000L
    }

    @SuppressLint("CheckResult")
    fun init() {
        logger.logInternal(TAG, "Init request")
        // When checkHost returns false, the filter drops the value, so no init call is made and
        // InitStatus keeps its current value.
        Observable.fromCallable {
            checkHost()
        }.observeOn(schedulers.io())
            .subscribeOn(schedulers.io())
            .filter { it }
            .subscribe {
                // Installed before the request, so undeliverable errors from the timeout and retry
                // chain reach a global handler.
                initRxErrorHandler()
                // The retry predicate receives counts starting at 1, so with a limit of 3 a
                // retriable failure gets at most 3 attempts in total; non-retriable errors fail at
                // once.
                api
                    .init()
                    .timeout(Constants.DEFAULT_TIMEOUT_CONSTANT_MILLIS, TimeUnit.MILLISECONDS, schedulers.computation())
                    .retry { retryCount, throwable ->
                        NetworkUtil.isRetriable(throwable) && retryCount < Constants.DEFAULT_RETRY_TIMES_ON_FAILURE
                    }
                    .subscribeOn(schedulers.io())
                    .subscribe(
                        { initResponse ->
                            preference.saveLong(
                                Constants.KEY_CLIENT_TIMEOUT_MILLIS,
                                initResponse.clientTimeoutMilliseconds.toLong()
                            )

                            preference.saveLong(
                                Constants.KEY_DEFAULT_LAUNCH_DELAY_MILLIS,
                                initResponse.defaultLaunchDelayMilliseconds.toLong()
                            )

                            preference.saveLong(
                                Constants.KEY_DEFAULT_SESSION_TIMEOUT,
                                initResponse.clientSessionTimeoutMilliseconds?.toLong() ?: DEFAULT_SESSION_TIMEOUT
                            )

                            // Set only after all three preferences are saved, so anything that
                            // sees initialised can read them.
                            initStatus.initialised = true
                            fontManager.downloadFonts(initResponse.fonts)
                        }, { throwable ->
                        initStatus.initialised = false
                        diagnosticsRequestHandler.postDiagnostics(
                            Constants.DiagnosticsErrorType.INIT, throwable.toDiagnosticsString()
                        )
                        logger.log(Constants.SDK_LOG_TAG, context.getString(R.string.rokt_err_init_failed))
                    }
                    )
            }
    }

    /**
     * Installs a handler only if none exists; it swallows UndeliverableException and rethrows
     * everything else.
     */
    private fun initRxErrorHandler() {
        val errorHandler = RxJavaPlugins.getErrorHandler()
        if (errorHandler == null) {
            RxJavaPlugins.setErrorHandler {
                if (it is UndeliverableException) {
                    return@setErrorHandler
                }
                throw it
            }
        }
    }

    private fun checkHost(): Boolean {
        return try {
            // Only the host part of a custom URL is used; a null URL or a URL without a host falls
            // back to Constants.ROKT_HOST.
            val customHost = RoktLegacy.roktImplementation.customUrl?.let { android.net.Uri.parse(it).host }
            val host = InetAddress.getAllByName(customHost ?: Constants.ROKT_HOST).toList()
            logger.logInternal(TAG, "$host")
            true
        } catch (e: UnknownHostException) {
            logger.logInternal(TAG, "$e")
            false
        }
    }
}
