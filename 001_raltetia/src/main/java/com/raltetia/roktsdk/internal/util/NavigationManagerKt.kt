package com.raltetia.roktsdk.internal.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Some app on the device can handle this intent. */
internal fun Intent.canOpenInExternalApp(context: Context): Boolean =
    resolveActivity(context.packageManager) != null

/** A link into an app rather than a web page: any scheme other than http or https. */
internal fun String.isDeepLink(): Boolean {
    val scheme = Uri.parse(this).scheme?.lowercase() ?: return false
    return scheme != "http" && scheme != "https"
}

internal fun String.isPlayStoreLink(): Boolean {
    val uri = Uri.parse(this)
    return uri.scheme.equals("market", ignoreCase = true) ||
        uri.host?.removePrefix("www.") == Constants.PLAY_STORE_DOMAIN
}
