/*
 * Backs a screen that shows a link. It holds the link's view data, a diagnostics error callback
 * and a loading flag, and it sends URLs to the clipboard, a share chooser or an external app.
 * setViewData must run before linkUrl or getErrorDetails is read. Top-level helpers read package=
 * and browser_fallback_url= values from URL strings and turn a package into a Play Store URL.
 */
package com.raltetia.roktsdk.internal.viewmodel

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.NavigationManager
import com.raltetia.roktsdk.internal.util.canOpenInExternalApp
import com.raltetia.roktsdk.internal.util.isDeepLink
import com.raltetia.roktsdk.internal.util.isPlayStoreLink
import com.raltetia.roktsdk.internal.viewdata.LinkLaunchViewData

internal class LinkViewModel(
    private val navigationManager: NavigationManager,
    diagnosticsRequestHandler: DiagnosticsRequestHandler,
    internal val sessionId: String
) {
    private lateinit var linkViewData: LinkLaunchViewData
    /**
     * Read on first access and then cached, so a later setViewData does not change it. Reading it
     * before setViewData throws, because linkViewData is lateinit.
     */
    val linkUrl: String by lazy {
        linkViewData.link
    }

    val loadingStatusLiveData = MutableLiveData<Boolean>().apply { value = true }

    /**
     * Sends the exception's toString() as the call stack, tagged with this sessionId.
     */
    val errorHandler: (message: Constants.DiagnosticsErrorType, exception: Throwable) -> Unit =
        { message, exception ->
            diagnosticsRequestHandler.postDiagnostics(
                message = message,
                callStack = exception.toString(),
                sessionId = sessionId
            )
        }

    fun setViewData(viewData: LinkLaunchViewData) {
        this.linkViewData = viewData
    }

    fun getErrorDetails(): String =
        "OriginalUrl: ${linkUrl}".plus(" ,text: ${linkViewData.titleViewData.text}")

    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("uri", text)
        clipboard.setPrimaryClip(clip)
    }

    fun openLinkInExternalBrowser(context: Context, uriString: String) {
        // Throws if the string is not a valid URI. With URI_INTENT_SCHEME, an intent: string also
        // brings its encoded action, extras and flags.
        val newIntent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME)
        newIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Clearing component and selector and masking off the four URI-grant flags leaves an
        // intent that is resolved by matching and carries no URI grants from the parsed string.
        newIntent.component = null
        newIntent.selector = null
        newIntent.flags = newIntent.flags and (
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            ).inv()
        if (newIntent.canOpenInExternalApp(context)) {
            context.startActivity(newIntent)
        }
    }

    fun share(context: Context, contentUri: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, contentUri)
        intent.type = "text/html"
        val share = Intent.createChooser(intent, null)
        context.startActivity(share)
    }

    fun shouldOverrideUrlLoading(url: String): Boolean {
        // isDeepLink is checked only when navigationManager did not handle the url.
        return navigationManager.didHandleDeepLink(url) || url.isDeepLink()
    }
}

internal fun shouldOpenInExternalApp(url: String): Boolean {
    return url.isPlayStoreLink() || url.isDeepLink()
}

internal fun String.getFallBackUrl(): String? {
    return substringOrNull("browser_fallback_url=")
}

private fun String.toNullIfEmpty() = if (isEmpty() || isBlank()) null else this

/**
 * Takes the text after the first match up to the next semicolon, or to the end if there is none.
 * For example, "x;package=com.a;end" gives "com.a", while "package=;" gives null because a blank
 * value counts as absent.
 */
private fun String.substringOrNull(substring: String): String? =
    if (contains(substring)) substringAfter(substring).substringBefore(";").toNullIfEmpty() else null

private fun String.getPackageName(): String? {
    return substringOrNull("package=")
}

internal fun String.getPlayStoreUrlFromPackage(): String? {
    return this.getPackageName()?.convertToPlayStoreUrl()
}

private fun String.convertToPlayStoreUrl(): String {
    return "https://play.google.com/store/apps/details?id=${this}"
}

internal fun Uri.getHostName(): String? {
    return this.host?.removePrefix("www.")
}
