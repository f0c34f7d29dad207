/*
 * Models a link's display text and optional text style as a sealed pair of variants: one carries a
 * plain URL, the other carries launch data.
 */
package com.raltetia.roktsdk.internal.viewdata

import java.io.Serializable

internal sealed class LinkViewData(val text: String, val textStyleViewData: TextStyleViewData?) : Serializable {
    internal class WebBrowserLinkViewData(
        text: String,
        textStyleViewData: TextStyleViewData? = null,
        val link: String
    ) : LinkViewData(text = text, textStyleViewData = textStyleViewData)

    /**
     * Unlike the web-browser variant, this one requires a text style.
     */
    internal class CustomTabLinkViewData(
        text: String,
        textStyleViewData: TextStyleViewData,
        val linkLaunchViewData: LinkLaunchViewData
    ) : LinkViewData(text = text, textStyleViewData = textStyleViewData)
}
