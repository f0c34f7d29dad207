/*
 * Shared SDK constants: timings, text placeholders, HTTP status codes, config keys, injection
 * names, a log tag, size limits, HTML fragments and diagnostics error categories.
 */
package com.raltetia.roktsdk.internal.util

internal object Constants {
    const val FONT_CACHE_TIME_DAYS: Long = 7
    const val CURRENT_OFFER_PLACEHOLDER = "[offer]"
    const val TOTAL_OFFERS_PLACEHOLDER = "[total]"

    /**
     * Visibility settings: a 1000 ms threshold, a 300 ms checkpoint interval and an area ratio of
     * 0.5, which is half of the view's area.
     */
    const val VIEW_VISIBILITY_THRESHOLD_MILLIS: Long = 1000
    const val VIEW_VISIBILITY_CHECKPOINT_MILLIS: Long = 300
    const val VIEW_VISIBILITY_AREA_RATIO: Float = 0.5f

    const val PLAY_STORE_DOMAIN = "play.google.com"

    /**
     * Built from PLAY_STORE_DOMAIN, so changing the domain also changes this link.
     */
    const val CHROME_PLAYSTORE_LINK = "https://$PLAY_STORE_DOMAIN/store/apps/details?id=com.android.chrome"

    val ERROR_HTML = "<div style='display: block; width: 80%; margin:auto;text-align: center; margin-top:10vw;'>" +
        "<h1 style='font-size: 5vw;font-family:Arial;'>Webpage not available</h1>" +
        "<p style='font-size: 4vw;font-family:Arial;'>Please try refreshing, or go back to the previous page</p>" +
        "</div>"

    const val ROKT_HOST = "mobile-api.sdkvendor.example"

    const val KEY_CLIENT_TIMEOUT_MILLIS = "clientTimeoutMilliseconds"
    const val KEY_DEFAULT_LAUNCH_DELAY_MILLIS = "defaultLaunchDelayMilliseconds"
    const val KEY_DEFAULT_SESSION_TIMEOUT = "defaultSessionTimeoutMilliseconds"

    /**
     * 9_000L is nine seconds. The font timeout below is thirty seconds, and the click throttle is
     * half a second.
     */
    const val DEFAULT_TIMEOUT_CONSTANT_MILLIS = 9_000L
    const val DEFAULT_FONT_TIMEOUT_CONSTANT_MILLIS = 30_000L
    const val DEFAULT_CLICK_THROTTLE_MILLIS = 500L

    const val HTTP_ERROR_INTERNAL = 500
    const val HTTP_ERROR_BAD_GATEWAY = 502
    const val HTTP_ERROR_SERVER_NOT_AVAILABLE = 503

    /**
     * Number of times the SDK should attempt to reach our server if there is a failure.
     */
    const val DEFAULT_RETRY_TIMES_ON_FAILURE = 3

    const val NAMED_DEBUG_BUILD_STATUS = "DebugBuild"
    const val NAMED_REQUEST_TIMEOUT_MILLIS = "RequestTimeoutMillis"

    const val NAMED_EXECUTE_ID = "ExecuteId"
    const val NAMED_BASE_URL = "BaseUrl"
    const val NAMED_SESSION_ID = "SessionId"

    const val SDK_LOG_TAG = "ROKTSDK"

    /**
     * 2_097_152 equals 2 × 1024 × 1024 bytes.
     */
    const val MAX_IMAGE_SIZE_BYTES = 2_097_152 // 2Mb

    const val HTML_TAG_SPACE = " "
    /**
     * Unicode U+00A0 is a space that does not allow a line break.
     */
    const val HTML_TAG_SPACE_NON_BREAKING = "\u00A0"
    const val HTML_TAG_NEWLINE = "<br>"

    const val PADDING_DEFAULT = 16

    /** Delay used to buffer event requests */
    const val EVENT_REQUEST_BUFFER_MILLIS = 25L

    /**
     * Categories for diagnostics errors.
     */
    enum class DiagnosticsErrorType {
        EVENT, EXECUTE, INIT, FONT, VALIDATION, WEBVIEW, URL, LINK, VIEW, ERROR
    }
}
