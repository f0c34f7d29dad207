/*
 * Keeps a private on-disk cache of custom font files in step with the font list it is given.
 * downloadFonts first removes files and preference entries for fonts no longer listed, on the
 * calling thread. It then works on the io scheduler: it filters out fonts that are still fresh or
 * pass the system-font check, and downloads the rest in parallel through flatMap. Each font is
 * identified by an md5() key built from its url, name and style. That key indexes a stored string
 * set and the per-font name, style and timestamp entries that every step shares.
 */
package com.raltetia.roktsdk.internal.util

import android.annotation.SuppressLint
import android.content.Context
import com.raltetia.core.utilities.Utils as CoreUtils
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.api.RoktAPI
import com.raltetia.roktsdk.internal.api.models.FontItem
import com.raltetia.roktsdk.internal.api.models.FontStyle
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.raltetia.roktsdk.internal.requestutils.InitStatus
import com.raltetia.roktsdk.internal.requestutils.SchedulerProvider
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

@Suppress("TooManyFunctions")
internal class FontManager(
    private val api: RoktAPI,
    private val diagnosticsRequestHandler: DiagnosticsRequestHandler,
    private val schedulers: SchedulerProvider,
    private val context: Context,
    private val assetUtil: AssetUtil,
    private val preference: PreferenceUtil,
    private val timeProvider: TimeProvider,
    private val logger: Logger,
    private val initStatus: InitStatus
) {

    /**
     * The subscription result is discarded, so the chain runs to completion and cannot be
     * cancelled here. A null list leaves the cache untouched.
     */
    @SuppressLint("CheckResult")
    fun downloadFonts(fonts: List<FontItem>?) {
        if (fonts == null) return

        // Runs before the stream subscribes, so stale keys are already gone when the freshness
        // filter reads the stored set.
        deleteUnusedFonts(fonts)

        Observable.fromIterable(fonts)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.io())
            .filter { font -> isFontNotCachedAndNotExpired(font) } // check if cached font is valid
            .filter { font -> !CoreUtils.isFontFamilyAvailableInSystem(font.fontName) } // check availability in system fonts
            .flatMap { downloadFont(it) } // download font files if not cached
            .toList()
            .subscribe(
                {
                    // Reached only when every download succeeds. It stores keys for the whole
                    // input list, including fonts that were skipped.
                    preference.saveStringSet(
                        KEY_DOWNLOADED_FONTS,
                        fonts.map { font -> getFontKey(font) }.toSet()
                    )
                },
                { throwable ->
                    initStatus.initialised = false
                    // The first failing download ends the flatMap stream, so this runs after that
                    // font's doOnError has posted diagnostics.
                    val errorMsg = context.getString(R.string.rokt_err_init_failed_font)
                    logger.log(Constants.SDK_LOG_TAG, errorMsg)
                }
            )
    }

    // True when the font is not recorded as downloaded, its cache has expired or its file is missing
    private fun isFontNotCachedAndNotExpired(fontItem: FontItem): Boolean {
        val fontKey = getFontKey(fontItem)
        val downloadedFonts = preference.getStringSet(KEY_DOWNLOADED_FONTS)

        if (downloadedFonts.contains(fontKey)) {
            val timeStamp = preference.getLong(fontKey + KEY_FONT_TIMESTAMP_SUFFIX)
            return isFontCacheExpired(timeStamp) || !assetUtil.isFileExists(fontItem.fontName)
        }

        return true
    }

    private fun isFontCacheExpired(timeStamp: Long): Boolean {
        // The cache counts as expired only when strictly older than the limit. With a 7-day limit,
        // an age of exactly 604,800,000 ms is still fresh.
        return (timeProvider.getCurrentTimeMillis() - timeStamp) > TimeUnit.DAYS.toMillis(Constants.FONT_CACHE_TIME_DAYS)
    }

    private fun getFontKey(fontItem: FontItem): String {
        val fontUrl = fontItem.fontUrl
        val fontName = fontItem.fontName
        val fontStyle = (fontItem.fontStyle ?: FontStyle.Normal).toString()

        // A missing style is treated as Normal, so a null style and an explicit Normal give the
        // same key.
        return "$fontUrl $fontName $fontStyle".md5()
    }

    private fun deleteUnusedFonts(fonts: List<FontItem>) {
        val downloadedFonts = preference.getStringSet(KEY_DOWNLOADED_FONTS)

        downloadedFonts.forEach { fontKey ->
            val unused = fonts.none { getFontKey(it) == fontKey }

            // Each removal rereads the stored set before subtracting, so removals made earlier in
            // this loop are kept.
            if (unused) {
                // Remove the file
                preference.getString(fontKey + KEY_FONT_NAME_SUFFIX)?.apply {
                    assetUtil.deletePrivateFile(this)
                }

                // Remove preference keys
                preference.removeKey(fontKey + KEY_FONT_NAME_SUFFIX)
                preference.removeKey(fontKey + KEY_FONT_STYLE_SUFFIX)
                preference.removeKey(fontKey + KEY_FONT_TIMESTAMP_SUFFIX)

                // Save the updated set without the removed fontKey
                preference.saveStringSet(KEY_DOWNLOADED_FONTS, preference.getStringSet(KEY_DOWNLOADED_FONTS).minus(fontKey))
            }
        }
    }

    /**
     * Emits the font key once the body is saved as a private file named fontName. The retry
     * predicate receives the retry count, so with a limit of 3 at most two retries follow the
     * first try. A failed save is not retried, because it happens after retry in the chain.
     */
    private fun downloadFont(fontItem: FontItem): Observable<String> {
        return api.getCustomFont(fontItem.fontUrl)
            .timeout(Constants.DEFAULT_FONT_TIMEOUT_CONSTANT_MILLIS, TimeUnit.MILLISECONDS, schedulers.computation())
            .retry { times, throwable ->
                NetworkUtil.isRetriable(throwable) && times < Constants.DEFAULT_RETRY_TIMES_ON_FAILURE
            }
            .map { responseBody ->
                if (assetUtil.saveFilePrivate(
                        fontItem.fontName, responseBody.byteStream()
                    )
                ) {
                    logger.logInternal(TAG, "Font file saved ${fontItem.fontName}")
                    // Font file successfully saved, persist the font details
                    val fontKey = getFontKey(fontItem)
                    // These entries are written only after the file is saved. The name entry is
                    // what deleteUnusedFonts uses to find the file to delete.
                    preference.saveLong(
                        fontKey + KEY_FONT_TIMESTAMP_SUFFIX,
                        timeProvider.getCurrentTimeMillis()
                    )
                    preference.saveString(
                        fontKey + KEY_FONT_NAME_SUFFIX,
                        fontItem.fontName
                    )
                    preference.saveString(
                        fontKey + KEY_FONT_STYLE_SUFFIX,
                        (fontItem.fontStyle ?: FontStyle.Normal).name
                    )
                    fontKey
                } else {
                    throw RuntimeException("Custom font save error")
                }
            }
            .doOnError {
                initStatus.initialised = false
                diagnosticsRequestHandler.postDiagnostics(
                    Constants.DiagnosticsErrorType.FONT,
                    "font: ${fontItem.fontUrl}, error: $it"
                )
            }
    }

    companion object {
        /**
         * The suffixes below are appended to a font key to form that font's own preference
         * entries.
         */
        private const val KEY_DOWNLOADED_FONTS = "DownloadedFonts"
        private const val KEY_FONT_TIMESTAMP_SUFFIX = "_timestamp"
        private const val KEY_FONT_NAME_SUFFIX = "_name"
        private const val KEY_FONT_STYLE_SUFFIX = "_style"
        private const val TAG = "ROKT_INIT"
    }
}
