@file:JvmName("LinkViewModelKt")

package com.raltetia.roktsdk.internal.viewmodel

import android.net.Uri
import com.raltetia.roktsdk.internal.util.isDeepLink
import com.raltetia.roktsdk.internal.util.isPlayStoreLink

internal fun shouldOpenInExternalApp(url: String): Boolean {
    return url.isPlayStoreLink() || url.isDeepLink()
}

internal fun String.getFallBackUrl(): String? {
    return substringOrNull("browser_fallback_url=")
}

private fun String.toNullIfEmpty() = if (isEmpty() || isBlank()) null else this

/**
 * Text after the first key up to the next ";", or null if the key is absent or the value blank;
 * e.g. "#Intent;package=com.a;end" gives "com.a".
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
