package com.raltetia.roktsdk.internal.transformer

import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.viewdata.BoundingBox
import com.raltetia.roktsdk.internal.viewdata.DividerViewData
import com.raltetia.roktsdk.internal.viewdata.FooterViewData
import com.raltetia.roktsdk.internal.viewdata.LinkViewData

class PlacementTransformer {
    private fun transformFooterView(isEmbeddedPlacement: Boolean = false): FooterViewData {
        // A policy is shown only when its Link value is non-null and non-empty. Once shown, a
        // missing Content value throws IllegalStateException rather than dropping that link.
        val showRoktPrivacyPolicy =
            !getPlacementConfigurables()["MobileSdk.Placement.Footer.RoktPrivacyPolicy.Link"].isNullOrEmpty()
        val showPartnerPrivacyPolicy =
            !getPlacementConfigurables()["MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Link"].isNullOrEmpty()
        val roktPrivacyPolicyViewData = if (showRoktPrivacyPolicy) {
            LinkViewData.WebBrowserLinkViewData(
                getPlacementConfigurables()["MobileSdk.Placement.Footer.RoktPrivacyPolicy.Content"]
                    ?: throw IllegalStateException("MobileSdk.Placement.Footer.RoktPrivacyPolicy.Content not available"),
                createTextStyleViewData(
                    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Font.Family",
                    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Font.Size",
                    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Font.Color.Light",
                    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Font.Color.Dark",
                    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.Alignment",
                    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.LineSpacing",
                    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.BackgroundColor.Light",
                    "MobileSdk.Placement.Footer.RoktPrivacyPolicy.BackgroundColor.Dark"
                ),
                getPlacementConfigurables()["MobileSdk.Placement.Footer.RoktPrivacyPolicy.Link"]
                    ?: throw IllegalStateException("MobileSdk.Placement.Footer.RoktPrivacyPolicy.Link not available")
            )
        } else {
            null
        }
        // Same rule as the Rokt policy: a non-empty Link makes the Content key required.
        val partnerPrivacyPolicyViewData = if (showPartnerPrivacyPolicy) {
            LinkViewData.WebBrowserLinkViewData(
                getPlacementConfigurables()["MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Content"]
                    ?: throw IllegalStateException("MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Content not available"),
                createTextStyleViewData(
                    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Font.Family",
                    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Font.Size",
                    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Font.Color.Light",
                    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Font.Color.Dark",
                    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Alignment",
                    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.LineSpacing",
                    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.BackgroundColor.Light",
                    "MobileSdk.Placement.Footer.PartnerPrivacyPolicy.BackgroundColor.Dark"
                ),
                getPlacementConfigurables()["MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Link"]
                    ?: throw IllegalStateException("MobileSdk.Placement.Footer.PartnerPrivacyPolicy.Link not available")
            )
        } else {
            null
        }
        // Each show flag is true exactly when the matching policy view data is non-null, so the
        // view can rely on either one.
        return FooterViewData(
            showRoktPrivacyPolicy = showRoktPrivacyPolicy,
            showPartnerPrivacyPolicy = showPartnerPrivacyPolicy,
            dividerViewData = transformDividerView(isEmbeddedPlacement),
            backgroundColors = createNullableColorMap(
                keyLight = "MobileSdk.Placement.Footer.BackgroundColor.Light",
                keyDark = "MobileSdk.Placement.Footer.BackgroundColor.Dark"
            ),
            roktPrivacyPolicy = roktPrivacyPolicyViewData,
            partnerPrivacyPolicy = partnerPrivacyPolicyViewData,
            gravity = getGravity("MobileSdk.Placement.Footer.Alignment"),
            dividerViewDataForNavigateButton = transformNavigateButtonDividerView(),
            navigateButtonViewData = transformNavigateButton(),
            layoutMargin = if (isEmbeddedPlacement) {
                // Embedded placements keep only the first 16 of the margin and zero the other
                // three sides; other placements keep 16 on all sides but the third.
                BoundingBox(16, 0, 0, 0)
            } else {
                BoundingBox(16, 16, 0, 16)
            }
        )
    }

    @VisibleForTesting
    internal fun transformPlacementTitleDividerView(): DividerViewData {
        // When no Title divider margin is configured, this falls back to the same 16-first margin
        // used for embedded footers.
        return DividerViewData(
            layoutMargin = transformOptionalBoundingBox(
                "MobileSdk.Placement.Title.Divider.Margin"
            ) ?: BoundingBox(16, 0, 0, 0),
            shouldShow = getPlacementConfigurables()["MobileSdk.Placement.Title.Divider.Show"]?.toBoolean()
                ?: false,
            backgroundColors = createNullableColorMap(
                keyLight = "MobileSdk.Placement.Title.Divider.BackgroundColor.Light",
                keyDark = "MobileSdk.Placement.Title.Divider.BackgroundColor.Dark"
            ),
            height = getPlacementConfigurables()["MobileSdk.Placement.Title.Divider.Height"]?.toIntOrNull()
        )
    }
}
