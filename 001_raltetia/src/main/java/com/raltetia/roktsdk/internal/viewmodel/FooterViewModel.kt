/*
 * Turns a FooterViewData into Android visibility flags, gravities and display data for the
 * footer's privacy-policy links, separator and navigate button, and passes footer clicks to the
 * NavigationManager. Getters read footerViewData on every call and keep no state of their own.
 * Click handlers do nothing when the matching optional element is absent.
 */
package com.raltetia.roktsdk.internal.viewmodel

import android.view.Gravity.CENTER
import android.view.Gravity.CENTER_VERTICAL
import android.view.Gravity.END
import android.view.View.GONE
import android.view.View.VISIBLE
import com.raltetia.roktsdk.internal.util.NavigationManager
import com.raltetia.roktsdk.internal.util.ViewErrorHandler
import com.raltetia.roktsdk.internal.viewdata.ButtonViewData
import com.raltetia.roktsdk.internal.viewdata.DividerViewData
import com.raltetia.roktsdk.internal.viewdata.FooterViewData
import com.raltetia.roktsdk.internal.viewdata.TextStyleViewData

internal class FooterViewModel(
    private val footerViewData: FooterViewData,
    private val navigationManager: NavigationManager,
    viewErrorHandler: ViewErrorHandler,
) {

    /**
     * Read once from the supplied handler at construction.
     */
    val errorHandler = viewErrorHandler.errorHandler

    // Getters for Rokt_Widget_RoktPrivacyPolicy view
    val roktPrivacyPolicyTextStyle: TextStyleViewData?
        get() = footerViewData.roktPrivacyPolicy?.textStyleViewData
    fun getRoktPrivacyPolicyText() = footerViewData.roktPrivacyPolicy?.text
    /**
     * Visibility follows the show flag alone, even when roktPrivacyPolicy is null.
     */
    fun getRoktPrivacyPolicyVisibility() = if (footerViewData.showRoktPrivacyPolicy) VISIBLE else GONE
    /**
     * A shown link aligns to END|CENTER_VERTICAL; a hidden one gets CENTER, though its view is
     * GONE then.
     */
    fun getRoktPrivacyPolicyGravity() = if (footerViewData.showRoktPrivacyPolicy) END or CENTER_VERTICAL else CENTER
    fun getFooterAlignment() = footerViewData.alignment

    // Getters for Rokt_Widget_PartnerPrivacyPolicy view
    val partnerPrivacyPolicyTextStyle: TextStyleViewData?
        get() = footerViewData.partnerPrivacyPolicy?.textStyleViewData
    fun getPartnerPrivacyPolicyText() = footerViewData.partnerPrivacyPolicy?.text
    fun getPartnerPrivacyPolicyVisibility() = if (footerViewData.showPartnerPrivacyPolicy) VISIBLE else GONE
    fun getPartnerPrivacyPolicyGravity() = if (footerViewData.showPartnerPrivacyPolicy) END or CENTER_VERTICAL else CENTER

    // Getters for Rokt_Widget_ButtonSeparator view
    fun getButtonSeparatorVisibility() = if (footerViewData.separator.isVisible) VISIBLE else GONE
    /**
     * Returns null rather than the divider when hidden, so a hidden separator yields no styling
     * data.
     */
    val buttonSeparatorData: DividerViewData?
        get() = if (footerViewData.separator.isVisible) footerViewData.separator else null
    fun getFooterBackgroundColor() = footerViewData.backgroundColor

    // Getters for Rokt_Widget_NavigateButton view
    fun getNavigateButtonVisibility() =
        if (footerViewData.navigateButton != null) VISIBLE else GONE
    val navigateButtonViewData: ButtonViewData.NavigateButton?
        get() = footerViewData.navigateButton

    // Getters for Rokt_Widget_NavigateButton_Divider view
    fun getNavigateButtonDividerVisibility() =
        if (footerViewData.navigateButtonDivider != null &&
            footerViewData.navigateButtonDivider.isVisible
        ) {
            // Visible only when the divider exists and its isVisible flag is set; a null divider
            // gives GONE.
            VISIBLE
        } else {
            GONE
        }
    /**
     * Unlike buttonSeparatorData, this returns the divider even when it is hidden, and it may be
     * null.
     */
    fun getNavigateButtonDividerData() = footerViewData.navigateButtonDivider

    // Privacy Policy Margin
    fun getPrivacyPolicyMargin() = footerViewData.privacyPolicyMargin

    /**
     * Passes the Rokt policy link to onWebBrowserLinkClicked; does nothing if no Rokt policy is
     * configured.
     */
    fun onRoktPrivacyPolicyClicked() {
        footerViewData.roktPrivacyPolicy?.let {
            navigationManager.onWebBrowserLinkClicked(it.link)
        }
    }

    /**
     * Same as the Rokt handler, but for the partner policy link.
     */
    fun onPartnerPrivacyPolicyClicked() {
        footerViewData.partnerPrivacyPolicy?.let {
            navigationManager.onWebBrowserLinkClicked(it.link)
        }
    }

    fun onNavigateButtonClicked() {
        // If close on press is true, then we should navigate back to the partner application
        footerViewData.navigateButton?.let {
            // A button without closeOnPress triggers no navigation here.
            if (it.closeOnPress) {
                navigationManager.onNavigateBackToPartnerApp()
            }
        }
    }
}
