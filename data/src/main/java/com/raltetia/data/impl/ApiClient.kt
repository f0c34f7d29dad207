/*
 * Builds and runs the HTTP requests of every repository. request() adds the partner and device
 * headers, the live session id and any extra headers to a URL made by url(), and turns a body into
 * a JSON POST. execute() runs the request on the IO dispatcher and throws an IOException for a
 * failing status. The session id comes from updateSession and is left out of requests once it is
 * older than the configured session timeout.
 */
package com.raltetia.data.impl

import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.core.models.RoktSdkConfig
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * The SDK's HTTP client: every request goes to [apiBaseUrl] with the partner app's headers, and
 * carries the session id the backend last issued while that session is alive.
 */
class ApiClient(
    private val apiBaseUrl: String,
    private val appConfig: PartnerAppConfig,
    private val sdkConfig: RoktSdkConfig,
    private val ioDispatcher: CoroutineDispatcher,
    private val osVersion: String,
    private val deviceModel: String,
) {
    /**
     * The repositories share this parser for decoding. Unknown JSON keys are ignored, so extra
     * server fields do not break parsing.
     */
    val json = Json { ignoreUnknownKeys = true }
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Holds the session id and the epoch millisecond at which it was stored. Volatile, so a new
     * pair is seen across threads.
     */
    @Volatile
    private var session: Pair<String, Long>? = null

    /** The last session id, while it is younger than the session timeout from init. */
    val sessionId: String?
        get() = session?.takeIf {
            val timeout = sdkConfig.clientSessionTimeoutMilliseconds
            // A timeout of zero or less keeps the session with no time limit. With a timeout of
            // 1800000 ms, an id stored 1000000 ms ago is still sent, and one stored 2000000 ms ago
            // is not.
            timeout <= 0 || System.currentTimeMillis() - it.second < timeout
        }?.first

    fun updateSession(sessionId: String) {
        session = sessionId to System.currentTimeMillis()
    }

    /**
     * Trailing slashes of the base are removed first, so a base of "host/api//" and the path
     * "v1/init" give "host/api/v1/init".
     */
    fun url(path: String) = apiBaseUrl.trimEnd('/') + "/" + path

    fun request(url: String, body: String? = null, headers: Map<String, String> = emptyMap()): Request =
        Request.Builder().url(url).apply {
            header("Accept", "application/json")
            header("rokt-sdk-version", SDK_VERSION)
            header("rokt-os-type", "Android")
            header("rokt-os-version", osVersion)
            // Characters at or above U+0080 are dropped because OkHttp rejects non-ASCII header
            // values; a model named "Café 5" is sent as "Caf 5".
            header("rokt-device-model", deviceModel.filter { it < '\u0080' })
            header("rokt-package-name", appConfig.packageName)
            header("rokt-package-version", appConfig.appVersion.filter { it < '\u0080' })
            header("rokt-tag-id", appConfig.roktTagId)
            header("rokt-sdk-framework-type", appConfig.frameworkType)
            sessionId?.let { header("rokt-session-id", it) }
            // header() replaces an earlier header of the same name, so the caller's headers
            // override the defaults above, the session id included.
            headers.forEach { (name, value) -> header(name, value) }
            // A body makes the request a POST with a JSON media type. Without one, the builder's
            // default GET is used.
            body?.let { post(RequestBody.create(JSON, it)) }
        }.build()

    /** Runs [request] on the IO dispatcher; a non-2xx answer is an [IOException]. */
    suspend fun execute(request: Request, timeoutMillis: Long? = null): Response = withContext(ioDispatcher) {
        // A positive timeout gets a derived client that shares the base client's pool and adds a
        // limit on the whole call. A null or non-positive timeout uses the base client unchanged.
        val call = if (timeoutMillis != null && timeoutMillis > 0) {
            client.newBuilder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build().newCall(request)
        } else {
            client.newCall(request)
        }
        val response = call.execute()
        // A 304 counts as success here so that ETag checks can see it. Any other non-2xx response
        // is closed before the exception is thrown.
        if (!response.isSuccessful && response.code() != HTTP_NOT_MODIFIED) {
            response.close()
            throw IOException("HTTP ${response.code()} for ${request.url()}")
        }
        // The caller owns the returned response and must close it.
        response
    }

    suspend fun send(request: Request) {
        // For requests whose answer is not needed: the response is closed at once, but status and
        // network errors still propagate.
        execute(request).close()
    }

    companion object {
        const val SDK_VERSION = "4.11.3"
        const val HTTP_NOT_MODIFIED = 304
        private val JSON = MediaType.get("application/json; charset=utf-8")
    }
}
