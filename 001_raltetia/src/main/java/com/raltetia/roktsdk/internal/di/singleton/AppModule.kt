/*
 * Registers the app-wide dependency graph: configuration values, logging, the HTTP client and the
 * request handlers. Plain values from the constructor and companion are bound first. Some are
 * bound under names so that values of the same type, such as the base URL String or the timeout
 * Long, can be told apart. Later factories read them back with get(). The OkHttp client built here
 * carries an interceptor that stamps each outgoing request with JSON, SDK, OS, device, package and
 * locale headers taken from RoktAppConfig.
 */
package com.raltetia.roktsdk.internal.di.singleton

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.raltetia.core.di.Module
import com.raltetia.roktsdk.RoktLegacy
import com.raltetia.roktsdk.internal.requestutils.CloseRequestHandler
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler
import com.raltetia.roktsdk.internal.requestutils.ExecuteRequestHandler
import com.raltetia.roktsdk.internal.requestutils.InitRequestHandler
import com.raltetia.roktsdk.internal.requestutils.InitStatus
import com.raltetia.roktsdk.internal.requestutils.SchedulerProvider
import com.raltetia.roktsdk.internal.requestutils.SessionHandler
import com.raltetia.roktsdk.internal.util.AssetUtil
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.DebugUtils
import com.raltetia.roktsdk.internal.util.DebugUtilsImpl
import com.raltetia.roktsdk.internal.util.FontManager
import com.raltetia.roktsdk.internal.util.Logger
import com.raltetia.roktsdk.internal.util.PreferenceUtil
import com.raltetia.roktsdk.internal.util.TimeProvider
import com.raltetia.roktsdk.internal.util.Utils
import com.raltetia.roktsdk.internal.util.Utils.stripNonAscii
import com.raltetia.roktsdk.internal.widget.ActivityObserver
import com.raltetia.roktsdk.internal.widget.ApplicationStateRepository
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient

@Suppress("LongParameterList")
internal class AppModule(private val baseUrl: String, private val appConfig: RoktAppConfig) : Module() {

    /**
     * gson is a shared instance reachable through the companion. The two private constants feed
     * the named timeout and debug-status bindings below.
     */
    companion object {
        val gson = Gson()

        private const val requestTimeoutMillis = Constants.DEFAULT_TIMEOUT_CONSTANT_MILLIS
        private const val debugBuild = false
    }

    init {
        // Maps the DebugUtils interface to DebugUtilsImpl, so a request for DebugUtils, such as
        // the one made by the OkHttpClient factory, is served by the provider on the next line.
        bind<DebugUtils, DebugUtilsImpl>()
        provideModuleScoped<DebugUtilsImpl> { DebugUtilsImpl() }

        provideModuleScoped(Context::class.java) { appConfig.application }

        provideModuleScoped<String>(name = Constants.NAMED_BASE_URL) { baseUrl }

        provideModuleScoped<RoktAppConfig> { appConfig }

        provideModuleScoped<Long>(name = Constants.NAMED_REQUEST_TIMEOUT_MILLIS) { requestTimeoutMillis }

        provideModuleScoped<Boolean>(name = Constants.NAMED_DEBUG_BUILD_STATUS) { debugBuild }

        // Reads the named debug flag rather than the companion constant, so the Logger follows
        // whatever the debug-status binding supplies.
        provideModuleScoped<Logger> {
            val debugBuild: Boolean = get(Constants.NAMED_DEBUG_BUILD_STATUS)
            Logger(debugBuild)
        }

        // The two get() calls resolve to DebugUtils and Logger through provideNetworkClient's
        // parameter types.
        provideModuleScoped<OkHttpClient> {
            provideNetworkClient(
                get(),
                get(),
            )
        }

        provideModuleScoped<ApplicationStateRepository> { ApplicationStateRepository() }

        provideModuleScoped<ActivityObserver> {
            ActivityObserver(get())
        }

        provideModuleScoped<SchedulerProvider> { SchedulerProvider() }

        provideModuleScoped<InitStatus> { InitStatus() }

        provideModuleScoped<PreferenceUtil> { PreferenceUtil(get()) }

        provideModuleScoped<TimeProvider> { TimeProvider() }

        provideModuleScoped<SessionHandler> { SessionHandler(get(), get()) }

        // Arguments are resolved by type except the third, which uses the named timeout binding to
        // get the Long registered above. EventRequestHandler below follows the same pattern.
        provideModuleScoped {
            DiagnosticsRequestHandler(
                get(),
                get(),
                get(Constants.NAMED_REQUEST_TIMEOUT_MILLIS),
                get(),
                get(),
            )
        }

        provideModuleScoped {
            EventRequestHandler(
                get(),
                get(),
                get(Constants.NAMED_REQUEST_TIMEOUT_MILLIS),
                get(),
                get(),
                get(),
            )
        }

        provideModuleScoped {
            ExecuteRequestHandler(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }

        provideModuleScoped {
            CloseRequestHandler(
                get(),
                get(),
                get(),
                get(),
            )
        }

        provideModuleScoped<AssetUtil> { AssetUtil(get()) }

        provideModuleScoped<FontManager> { FontManager(get(), get(), get(), get(), get(), get(), get(), get(), get()) }

        provideModuleScoped {
            InitRequestHandler(
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
            )
        }
    }

    private fun provideNetworkClient(
        debugUtils: DebugUtils,
        logger: Logger,
    ): OkHttpClient {
        // All three timeouts are 30 seconds and no response cache is set. The header interceptor
        // is added before the debug interceptors, and OkHttp runs application interceptors in the
        // order they were added, so the debug interceptors see requests that already carry the
        // headers.
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .cache(null)
            .addInterceptor(getRequestHeaderInterceptor(logger))
            .apply {
                debugUtils.getNetworkInterceptors().forEach { networkInterceptor ->
                    addInterceptor(networkInterceptor)
                }
            }
        return builder.build()
    }

    private fun getRequestHeaderInterceptor(logger: Logger): Interceptor {
        // Runs once per request: it logs, copies the request, appends the headers and passes the
        // new request down the chain. addHeader appends, so a header the caller already set ends
        // up with a second value instead of being replaced.
        return Interceptor { chain: Interceptor.Chain ->
            logger.log("NETWORK", "LAUNCHING REQUEST")
            val requestBuilder = chain.request().newBuilder()
            requestBuilder.addHeader("Accept", "application/json")
            requestBuilder.addHeader("Content-Type", "application/json")
            requestBuilder.addHeader("rokt-sdk-version", "4.11.3")
            requestBuilder.addHeader("rokt-os-type", "Android")
            requestBuilder.addHeader("rokt-os-version", Build.VERSION.RELEASE)
            // Falls back to N/A when no device name is available. Non-ASCII characters are
            // stripped from the device name and the app version because OkHttp rejects header
            // values outside ASCII.
            requestBuilder.addHeader(
                "rokt-device-model",
                Utils.getDeviceName()?.stripNonAscii() ?: "N/A",
            )
            requestBuilder.addHeader("rokt-package-name", appConfig.clientPackageName)
            requestBuilder.addHeader(
                "rokt-package-version",
                appConfig.appVersion.stripNonAscii(),
            )
            requestBuilder.addHeader(
                "rokt-tag-id",
                appConfig.roktTagId,
            )
            requestBuilder.addHeader(
                "rokt-sdk-framework-type",
                getFrameworkType(appConfig.frameworkType),
            )
            // API 24 and later expose a locale list whose first entry is the preferred locale,
            // while older releases only have the single deprecated locale field. toString gives
            // forms like en_US.
            val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appConfig.application.resources.configuration.locales.get(0)
            } else {
                appConfig.application.resources.configuration.locale
            }
            requestBuilder.addHeader("rokt-ui-locale", locale.toString())
            chain.proceed(requestBuilder.build())
        }
    }
}

/**
 * The when is exhaustive over the framework types, so a new subtype won't compile until it gets a
 * string here. The string is sent in the framework-type header.
 */
internal fun getFrameworkType(sdkFrameworkType: RoktLegacy.SdkFrameworkType) = when (sdkFrameworkType) {
    is RoktLegacy.SdkFrameworkType.Android -> "android"
    is RoktLegacy.SdkFrameworkType.Cordova -> "cordova"
    is RoktLegacy.SdkFrameworkType.Flutter -> "flutter"
    is RoktLegacy.SdkFrameworkType.ReactNative -> "reactNative"
    is RoktLegacy.SdkFrameworkType.Maui -> "maui"
}
