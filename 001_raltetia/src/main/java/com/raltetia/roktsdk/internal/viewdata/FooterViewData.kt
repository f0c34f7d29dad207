/*
 * Collects footer settings: two privacy-policy flags with optional web-browser links, a separator,
 * an alignment value, background colour and margin, and an optional navigate button with its own
 * divider.
 */
package com.raltetia.roktsdk.internal.viewdata

internal class FooterViewData(
    val showRoktPrivacyPolicy: Boolean,
    val showPartnerPrivacyPolicy: Boolean,
    val separator: DividerViewData,
    val backgroundColor: Map<Int, String>? = null,
    val roktPrivacyPolicy: LinkViewData.WebBrowserLinkViewData? = null,
    val partnerPrivacyPolicy: LinkViewData.WebBrowserLinkViewData? = null,
    val alignment: Int,
    val navigateButtonDivider: DividerViewData? = null,
    val navigateButton: ButtonViewData.NavigateButton? = null,
    val privacyPolicyMargin: BoundingBox
)
