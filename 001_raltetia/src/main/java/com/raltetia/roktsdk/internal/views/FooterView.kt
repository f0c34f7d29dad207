/*
 * Binds a footer layout, inflated into this LinearLayout, from a FooterViewModel: a button
 * separator, the footer container, two privacy-policy links, and a navigate button with its
 * divider. Every visibility, color, margin, height, text and gravity value comes from the view
 * model's getters and properties. Clicks are routed back to the view model's handlers. Styling
 * problems go to the view model's errorHandler.
 */
package com.raltetia.roktsdk.internal.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RestrictTo
import androidx.core.text.parseAsHtml
import androidx.core.view.updateLayoutParams

import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.util.clickListenerThrottled
import com.raltetia.roktsdk.internal.util.dpToPx
import com.raltetia.roktsdk.internal.util.setBackgroundColorMap
import com.raltetia.roktsdk.internal.util.setButtonStyle
import com.raltetia.roktsdk.internal.util.setLayoutGravity
import com.raltetia.roktsdk.internal.util.setMarginDp
import com.raltetia.roktsdk.internal.util.setTextStyleViewData
import com.raltetia.roktsdk.internal.viewmodel.FooterViewModel

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class FooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById lookups in setViewModel can find them.
        inflate(context, R.layout.rokt_v_footer, this)
    }

    /**
     * Each child is looked up and bound in turn. Values with no data in the view model keep
     * whatever the layout already set.
     */
    fun setViewModel(footerViewModel: FooterViewModel) {
        // Button separator
        findViewById<View>(R.id.footer_vertical_separator).apply {
            // Visibility is applied even when buttonSeparatorData is null. In that case only the
            // styling is skipped.
            visibility = footerViewModel.getButtonSeparatorVisibility()
            footerViewModel.buttonSeparatorData?.let { viewData ->
                setBackgroundColorMap(viewData.backgroundColor, footerViewModel.errorHandler)
                setMarginDp(viewData.margin)
                viewData.height?.let { height ->
                    updateLayoutParams<ViewGroup.LayoutParams> {
                        // LayoutParams.height is in pixels, so the dp height from the view data is
                        // converted for this context before it is assigned.
                        this.height = dpToPx(height, context)
                    }
                }
            }
        }

        // Privacy policy
        findViewById<View>(R.id.footerViewContainer).apply {
            setBackgroundColorMap(footerViewModel.getFooterBackgroundColor(), footerViewModel.errorHandler)
            setMarginDp(footerViewModel.getPrivacyPolicyMargin())
        }

        // Both privacy-policy links are bound the same way. Only the getters, the text style and
        // the click handler differ.
        findViewById<TextView>(R.id.rokt_privacy_policy).apply {
            visibility = footerViewModel.getRoktPrivacyPolicyVisibility()
            footerViewModel.roktPrivacyPolicyTextStyle?.let { textStyleViewData ->
                setTextStyleViewData(textStyleViewData, footerViewModel.errorHandler, blueLinks = true)
            }
            // parseAsHtml turns the markup into styled text. A null result leaves the TextView
            // empty.
            text = footerViewModel.getRoktPrivacyPolicyText()?.parseAsHtml()
            // setLayoutGravity positions the view within its parent using the footer alignment.
            // The gravity on the next line aligns the text inside the view.
            setLayoutGravity(footerViewModel.getFooterAlignment())
            gravity = footerViewModel.getRoktPrivacyPolicyGravity()
            // setOnClickListener replaces any listener from an earlier call.
            setOnClickListener {
                footerViewModel.onRoktPrivacyPolicyClicked()
            }
        }

        findViewById<TextView>(R.id.partner_privacy_policy).apply {
            visibility = footerViewModel.getPartnerPrivacyPolicyVisibility()
            footerViewModel.partnerPrivacyPolicyTextStyle?.let { textStyleViewData ->
                setTextStyleViewData(textStyleViewData, footerViewModel.errorHandler, blueLinks = true)
            }
            text = footerViewModel.getPartnerPrivacyPolicyText()?.parseAsHtml()
            setLayoutGravity(footerViewModel.getFooterAlignment())
            gravity = footerViewModel.getPartnerPrivacyPolicyGravity()
            setOnClickListener {
                footerViewModel.onPartnerPrivacyPolicyClicked()
            }
        }

        // Navigate Button and vertical separator
        val navigationButtonDividerVisibility = footerViewModel.getNavigateButtonDividerVisibility()
        findViewById<View>(R.id.navigate_button_vertical_separator).apply {
            // The divider is styled only when it will be shown. Its visibility is applied
            // afterwards in every case.
            if (navigationButtonDividerVisibility == View.VISIBLE) {
                val dividerViewData = footerViewModel.getNavigateButtonDividerData()
                dividerViewData?.backgroundColor?.let {
                    setBackgroundColorMap(it, footerViewModel.errorHandler)
                }
                // Color, margin and height are applied independently, so a null field leaves that
                // attribute unchanged.
                dividerViewData?.margin?.let(::setMarginDp)
                dividerViewData?.height?.let {
                    updateLayoutParams<ViewGroup.LayoutParams> {
                        this.height = dpToPx(it, context)
                    }
                }
            }
            visibility = navigationButtonDividerVisibility
        }

        val navigateButtonVisibility = footerViewModel.getNavigateButtonVisibility()
        findViewById<Button>(R.id.navigate_button).apply {
            // The throttled click handler and the style are attached only when the button will be
            // visible.
            if (navigateButtonVisibility == View.VISIBLE) {
                val navigateButtonViewData = footerViewModel.navigateButtonViewData
                clickListenerThrottled {
                    footerViewModel.onNavigateButtonClicked()
                }
                navigateButtonViewData?.let { buttonViewData ->
                    setButtonStyle(buttonViewData, footerViewModel.errorHandler)
                }
                navigateButtonViewData?.margin?.let(::setMarginDp)
            }
            visibility = navigateButtonVisibility
        }
    }
}
