/*
 * Downloads custom fonts and the icon font into app-private storage and tracks them in
 * preferences, so later runs can skip files that are still present. downloadFonts first drops
 * stored fonts that are no longer requested, then fetches the rest in parallel. It records the
 * successful ones under keys built from each item's hash code and publishes family and
 * PostScript-name maps to the FontFamilyStore. setUpRoktIcons seeds the icon font from a bundled
 * resource, then asks the repository for a newer copy using the stored eTag. Any failure posts a
 * FONT diagnostic and sets the SDK init state to FONT_FAILED rather than throwing.
 */
package com.raltetia.roktsdk

import android.annotation.SuppressLint
import com.raltetia.common.api.FontFamilyStore
import com.raltetia.common.api.FontItem
import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.init.FontItemModel
import com.raltetia.core.model.init.IconItemModel
import com.raltetia.core.model.init.UpdateStatusModel
import com.raltetia.core.models.InitState
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.core.utilities.AssetUtil
import com.raltetia.core.utilities.PreferenceUtil
import com.raltetia.core.utilities.TimeProvider
import com.raltetia.core.utilities.Utils
import com.raltetia.core.utilities.transformFontStyle
import com.raltetia.core.utilities.transformFontWeight
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktFontRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Used as the saved file name and as the value downloadFont returns; items without a PostScript
 * name fall back to the family name.
 */
internal fun FontItemModel.fontPostScriptNameOrFontName() =
    fontPostScriptName ?: fontName

public class FontManager(
    private val ioDispatcher: CoroutineDispatcher,
    private val preferenceUtil: PreferenceUtil,
    private val assetUtil: AssetUtil,
    private val timeProvider: TimeProvider,
    private val roktSdkConfig: RoktSdkConfig,
    private val fontRepository: RoktFontRepository,
    private val fontFamilyStore: FontFamilyStore,
    private val diagnosticRepository: RoktDiagnosticRepository
) {
    /**
     * Downloads custom fonts into the private storage of the app.
     * @param fonts List of FontItemModel which contains the URL and font style/ weight to be used
     * @return Map of font names to their PostScript names.
     */
    @SuppressLint("CheckResult")
    public suspend fun downloadFonts(fonts: List<FontItemModel>): Map<String, String> =
        withContext(ioDispatcher) {
            // Runs first, so stored fonts that are absent from this list lose their files and
            // preference entries before anything new is written.
            deleteUnusedFonts(fonts)

            val savedFonts = mutableSetOf<String>()
            // If any download throws, awaitAll rethrows and coroutineScope cancels the others, so
            // addAll never runs, savedFonts stays empty and nothing is cached.
            try {
                savedFonts.addAll(
                    coroutineScope {
                        fonts.filter {
                            // Fonts already on disk, or whose family the system already provides,
                            // are skipped and never enter savedFonts.
                            isFontDownloadRequired(it) &&
                                !Utils.isFontFamilyAvailableInSystem(it.fontPostScriptNameOrFontName())
                        }
                            .map {
                                async {
                                    downloadFont(it)
                                }
                            }.awaitAll()
                            .toSet()
                    }
                )
            } catch (e: Throwable) {
                invalidateAndPostDiagnostic(e)
            }

            // invalidateAndPostDiagnostic moves initState to FONT_FAILED, so a failed batch is
            // never cached; on success the stored set is replaced with the keys of fonts saved in
            // this call.
            if (roktSdkConfig.initState == InitState.INITIALZED && savedFonts.isNotEmpty()) {
                val fontsToCache =
                    fonts.filter {
                        savedFonts.contains(it.fontPostScriptNameOrFontName())
                    }.map {
                        getFontKey(it)
                    }
                preferenceUtil.saveStringSet(KEY_DOWNLOADED_FONTS, fontsToCache.toSet())
            }

            // Groups by family: two items named Body with weights 400 and 700 become one Body
            // entry holding two FontItems, each with no input stream.
            val fontMap =
                fonts.groupBy { it.fontName }.mapValues { entry ->
                    entry.value.map { fontItem ->
                        FontItem(
                            fontPostScriptName = fontItem.fontPostScriptNameOrFontName(),
                            fontWeight = transformFontWeight(fontItem.fontWeight),
                            fontStyle = transformFontStyle(fontItem.fontStyle.value),
                            fontInputStream = null
                        )
                    }
                }

            fontFamilyStore.setFontFamilyToFonts(fontMap)

            // Only items with a PostScript name are mapped; if one family lists several, associate
            // keeps the last.
            fontFamilyStore.fontNameToFontPostScriptNameMap =
                fonts.filter { it.fontPostScriptName != null }
                    .associate { it.fontName to requireNotNull(it.fontPostScriptName) }

            fontFamilyStore.fontNameToFontPostScriptNameMap
        }

    public suspend fun setUpRoktIcons() {
        withContext(ioDispatcher) {
            try {
                copyRoktIcons()
            } catch (e: Exception) {
                invalidateAndPostDiagnostic(e)
                // If the bundled copy cannot be installed, no update is attempted.
                return@withContext
            }

            try {
                val icon = updateRoktIcons()
                // Only an Updated response carries a new stream and eTag to store; any other
                // status keeps the current file and eTag.
                if (icon.updatedStatus == UpdateStatusModel.Updated) {
                    // A failed save throws, so the catch below reports it instead of storing an
                    // eTag for a file that was not written.
                    if (!assetUtil.saveFilePrivate(ROKT_ICONS, requireNotNull(icon.fontInputStream))) {
                        throw IllegalArgumentException()
                    }
                    preferenceUtil.saveString(ROKT_ICONS, requireNotNull(icon.eTag))
                }
            } catch (e: Exception) {
                invalidateAndPostDiagnostic(e)
            }
        }
    }

    private suspend fun updateRoktIcons(): IconItemModel {
        return fontRepository.getRoktIcons(
            // A Custom environment serves the icon font from its own host.
            iconUrl = (Rokt.roktImplementation.environment as? Rokt.Environment.Custom)
                ?.let { it.url.trimEnd('/') + "/icons/rokt-icons.otf" } ?: ICON_URL,
            cachedETag = getCachedETag()
        )
    }

    /**
     * Downloads a single custom font.
     * @param fontItem FontItemModel to download the fonts.
     * @return the font name that was stored
     */
    internal suspend fun downloadFont(fontItem: FontItemModel): String {
        val responseBody = fontRepository.getCustomFont(fontItem.fontUrl)
        // A false result from the save becomes an exception, which fails the whole awaitAll batch
        // in downloadFonts.
        if (!assetUtil.saveFilePrivate(fontItem.fontPostScriptNameOrFontName(), responseBody.byteStream())) {
            throw IllegalArgumentException()
        }
        val fontKey = getFontKey(fontItem)
        // Per-font preferences are keyed by the font key plus a suffix; deleteUnusedFonts removes
        // these same three keys.
        preferenceUtil.saveLong(
            key = fontKey + KEY_FONT_TIMESTAMP_SUFFIX,
            value = timeProvider.currentTimeMillis
        )
        preferenceUtil.saveString(key = fontKey + KEY_FONT_NAME_SUFFIX, value = fontItem.fontPostScriptNameOrFontName())
        preferenceUtil.saveString(key = fontKey + KEY_FONT_STYLE_SUFFIX, value = fontItem.fontStyle.toString())
        // The returned name is matched against fontPostScriptNameOrFontName in downloadFonts to
        // pick which keys to cache.
        return fontItem.fontPostScriptNameOrFontName()
    }

    /**
     * Checks whether the font has to be downloaded.
     * @param fontItem FontItemModel for which download status is to be checked.
     * @return false if the font is recorded in local preferences and its file is still usable.
     */
    internal fun isFontDownloadRequired(fontItem: FontItemModel): Boolean {
        val fontKey = getFontKey(fontItem)

        val storedStringSet = preferenceUtil.getStringSet(KEY_DOWNLOADED_FONTS)
        if (storedStringSet.contains(fontKey)) {
            val storedTimeStamp = preferenceUtil.getLong(fontKey + KEY_FONT_TIMESTAMP_SUFFIX)
            // With the flag on, a recorded font is fetched again when its timestamp is over seven
            // days old, for example saved eight days ago, or when its file is gone; with the flag
            // off, only a missing file forces a download.
            return if (roktSdkConfig.isFeatureFlagEnabled("mobile-sdk-use-temporary-font-cache")) {
                isFontCacheExpired(storedTimeStamp) ||
                    !assetUtil.isFileExists(fontItem.fontPostScriptNameOrFontName())
            } else {
                !assetUtil.isFileExists(fontItem.fontPostScriptNameOrFontName())
            }
        }

        // Fonts that were never recorded always need a download.
        return true
    }

    private fun deleteUnusedFonts(fonts: List<FontItemModel>) {
        val storedStringSet = preferenceUtil.getStringSet(KEY_DOWNLOADED_FONTS)
        storedStringSet.forEach { storedFontKey ->
            if (!fonts.any { getFontKey(it) == storedFontKey }) {
                // The file name comes from the stored name entry, because no FontItemModel for
                // this key is in the current list.
                preferenceUtil.getString(storedFontKey + KEY_FONT_NAME_SUFFIX)?.let {
                    assetUtil.deletePrivateFile(it)
                }
                preferenceUtil.removeKey(storedFontKey + KEY_FONT_NAME_SUFFIX)
                preferenceUtil.removeKey(storedFontKey + KEY_FONT_STYLE_SUFFIX)
                preferenceUtil.removeKey(storedFontKey + KEY_FONT_TIMESTAMP_SUFFIX)
                preferenceUtil.saveStringSet(KEY_DOWNLOADED_FONTS, storedStringSet - storedFontKey)
            }
        }
    }

    private fun isFontCacheExpired(timeStamp: Long): Boolean {
        // Strictly greater than 7 days, that is 604,800,000 ms; a font exactly that old is still
        // valid.
        return timeProvider.currentTimeMillis - timeStamp > TimeUnit.DAYS.toMillis(FONT_CACHE_TIME_DAYS)
    }

    /**
     * @param fontItem FontItemModel
     * @return Key to identify a font in the local storage
     */
    private fun getFontKey(fontItem: FontItemModel): String {
        // The key is the item's hash code as decimal text, so items with equal hash codes share
        // one key.
        return fontItem.hashCode().toString()
    }

    private fun copyRoktIcons() {
        // Installs the bundled icon font with the default eTag when either the file or its stored
        // eTag is missing, so the update request has a baseline.
        if (!assetUtil.isFileExists(ROKT_ICONS) || preferenceUtil.getString(ROKT_ICONS) == null) {
            assetUtil.saveFilePrivate(ROKT_ICONS, assetUtil.resToInputStream(R.font.rokt_icons))
            preferenceUtil.saveString(ROKT_ICONS, DEFAULT_ETAG)
        }
    }

    /**
     * Setting FONT_FAILED here is what keeps downloadFonts from caching after a failure.
     */
    private suspend fun invalidateAndPostDiagnostic(exception: Throwable) {
        val stacktrace = exception.stackTraceToString()
        diagnosticRepository.postDiagnostics(
            diagnosticErrorType = DiagnosticErrorTypeModel.FONT,
            callStack = stacktrace
        )
        roktSdkConfig.initState = InitState.FONT_FAILED
    }

    private fun getCachedETag(): String {
        // Falls back to the bundled font's eTag when none has been stored.
        return preferenceUtil.getString(ROKT_ICONS) ?: DEFAULT_ETAG
    }

    public companion object {
        /**
         * Preference key for the set of font keys that have been downloaded and cached.
         */
        private const val KEY_DOWNLOADED_FONTS = "DownloadedFonts"
        private const val KEY_FONT_NAME_SUFFIX = "_name"
        private const val KEY_FONT_STYLE_SUFFIX = "_style"
        private const val KEY_FONT_TIMESTAMP_SUFFIX = "_timestamp"
        private const val FONT_CACHE_TIME_DAYS = 7L // 7 Days
        /**
         * Used both as the private file name of the icon font and as the preference key for its
         * eTag.
         */
        private const val ROKT_ICONS = "rokt-icons"
        private const val DEFAULT_ETAG = "74e4c4b40e6ff6ad9a36e1a2881b561c"
        private const val ICON_URL = "https://apps.raltetia.com/icons/rokt-icons.otf"
    }
}
