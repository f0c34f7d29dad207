package com.raltetia.roktsdk.internal.transformer

import com.raltetia.roktsdk.internal.api.models.Placement
import com.raltetia.roktsdk.internal.api.models.PlacementLayoutCode
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.toDiagnosticsString
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData

/**
 * Turns one API placement into layout-specific view data, attaching the session and page
 * identifiers that every variant carries.
 */
internal class PlacementTransformer constructor(
    private val placement: Placement,
    private val sessionId: String,
    private val sessionToken: String,
    private val pageInstanceGuid: String,
    private val diagnosticsRequestHandler: DiagnosticsRequestHandler
) {

    // Builds the view data for the placement's layout; on any failure a validation
    // diagnostic is posted and null is returned.
    fun transformPlacement(): PlacementViewData? {
        return try {
            // These values are read before the layout code is checked. A failure here is reported
            // in place of an unsupported layout code.
            val placementBackgroundColorMap = createColorMap(
                "MobileSdk.Placement.BackgroundColor.Light",
                "MobileSdk.Placement.BackgroundColor.Dark"
            )
            val placementLaunchDelayMilliseconds =
                getConfigurable<Long>("MobileSdk.Placement.LaunchDelayMilliseconds")
            // Built once and shared by the bottom sheet and overlay branches. Embedded doesn't use
            // it, but a failure here still stops embedded placements.
            val placementTitleViewData = transformTitleView()

            val placementViewData = when (placement.placementLayoutCode) {
                PlacementLayoutCode.BOTTOM_SHEET -> {
                    // Absent expandable and dismissible flags fall back to false. Corner radius,
                    // border and default height stay null when unconfigured.
                    PlacementViewData.BottomSheet(
                        sessionId = sessionId,
                        pageInstanceGuid = pageInstanceGuid,
                        instanceGuid = placement.instanceGuid,
                        id = placement.id,
                        token = placement.token,
                        sessionToken = sessionToken,
                        backgroundColorMap = placementBackgroundColorMap,
                        launchDelayMilliseconds = placementLaunchDelayMilliseconds,
                        offerLayoutCodeViewData = transformOfferLayoutCode(),
                        upperViewWithoutFooterViewData = transformUpperViewWithoutFooterViewData(),
                        titleDividerViewData = transformPlacementTitleDividerView(),
                        titleViewData = placementTitleViewData,
                        offers = transformOffers(),
                        footer = transformFooterView(),
                        bottomSheetMargin = transformBoundingBox("MobileSdk.Placement.Margin"),
                        bottomSheetBackgroundColorMap = createColorMap(
                            "MobileSdk.Placement.Lightbox.BackgroundColor.Light",
                            "MobileSdk.Placement.Lightbox.BackgroundColor.Dark"
                        ),
                        cornerRadius = getNullableConfigurable<Int>("MobileSdk.Placement.CornerRadius"),
                        borderThickness = getNullableConfigurable<Int>("MobileSdk.Placement.BorderThickness"),
                        borderColorMap = createNullableColorMap(
                            "MobileSdk.Placement.BorderColor.Light",
                            "MobileSdk.Placement.BorderColor.Dark"
                        ),
                        isExpandable = getNullableConfigurable<Boolean>("MobileSdk.Placement.BottomSheet.Expandable")
                            ?: false,
                        isDismissible = getNullableConfigurable<Boolean>("MobileSdk.Placement.BottomSheet.Dismissible")
                            ?: false,
                        defaultHeight = getNullableConfigurable<Int>("MobileSdk.Placement.BottomSheet.DefaultHeight")
                    )
                }
                PlacementLayoutCode.EMBEDDED -> {
                    // Only the exact, case-sensitive value "ShowEndMessage" produces an end
                    // message. An absent key or any other value leaves the end message null.
                    val endOfJourneyBehavior =
                        getNullableConfigurable<String>("MobileSdk.Placement.EndOfJourneyBehavior")

                    // Embedded is the only layout that passes true to the footer transform and
                    // reads a target element selector and padding.
                    PlacementViewData.Embedded(
                        sessionId = sessionId,
                        pageInstanceGuid = pageInstanceGuid,
                        instanceGuid = placement.instanceGuid,
                        id = placement.id,
                        token = placement.token,
                        sessionToken = sessionToken,
                        launchDelayMilliseconds = placementLaunchDelayMilliseconds,
                        offerLayoutCodeViewData = transformOfferLayoutCode(),
                        upperViewWithoutFooterViewData = transformUpperViewWithoutFooterViewData(),
                        targetElementSelector = placement.targetElementSelector,
                        backgroundColorMap = placementBackgroundColorMap,
                        endMessageViewData = when (endOfJourneyBehavior) {
                            "ShowEndMessage" -> {
                                // Called only in this branch, so end message content is needed
                                // only when the behaviour asks for it.
                                transformEndMessage()
                            }
                            else -> {
                                null
                            }
                        },
                        offers = transformOffers(),
                        footer = transformFooterView(true),
                        padding = transformBoundingBox("MobileSdk.Placement.Padding"),
                        margin = transformBoundingBox("MobileSdk.Placement.Margin"),
                        cornerRadius = getNullableConfigurable<Int>("MobileSdk.Placement.CornerRadius")
                    )
                }
                PlacementLayoutCode.LIGHTBOX -> {
                    // The title is built again here rather than taken from the shared value above.
                    // Lightbox sets no margin, corner radius or border.
                    PlacementViewData.LightBox(
                        sessionId = sessionId,
                        pageInstanceGuid = pageInstanceGuid,
                        instanceGuid = placement.instanceGuid,
                        id = placement.id,
                        token = placement.token,
                        sessionToken = sessionToken,
                        backgroundColorMap = placementBackgroundColorMap,
                        launchDelayMilliseconds = placementLaunchDelayMilliseconds,
                        offerLayoutCodeViewData = transformOfferLayoutCode(),
                        upperViewWithoutFooterViewData = transformUpperViewWithoutFooterViewData(),
                        titleViewData = transformTitleView(),
                        titleDividerViewData = transformPlacementTitleDividerView(),
                        offers = transformOffers(),
                        footer = transformFooterView()
                    )
                }
                PlacementLayoutCode.OVERLAY -> {
                    // Like the bottom sheet, the overlay takes its outer background from the
                    // Lightbox colour keys and its margin from the shared margin key.
                    PlacementViewData.Overlay(
                        sessionId = sessionId,
                        pageInstanceGuid = pageInstanceGuid,
                        instanceGuid = placement.instanceGuid,
                        id = placement.id,
                        token = placement.token,
                        sessionToken = sessionToken,
                        backgroundColorMap = placementBackgroundColorMap,
                        launchDelayMilliseconds = placementLaunchDelayMilliseconds,
                        offerLayoutCodeViewData = transformOfferLayoutCode(),
                        upperViewWithoutFooterViewData = transformUpperViewWithoutFooterViewData(),
                        titleViewData = placementTitleViewData,
                        titleDividerViewData = transformPlacementTitleDividerView(),
                        offers = transformOffers(),
                        footer = transformFooterView(),
                        overlayMargin = transformBoundingBox("MobileSdk.Placement.Margin"),
                        overlayBackgroundColorMap = createColorMap(
                            "MobileSdk.Placement.Lightbox.BackgroundColor.Light",
                            "MobileSdk.Placement.Lightbox.BackgroundColor.Dark"
                        ),
                        cornerRadius = getNullableConfigurable<Int>("MobileSdk.Placement.CornerRadius"),
                        borderThickness = getNullableConfigurable<Int>("MobileSdk.Placement.BorderThickness"),
                        borderColorMap = createNullableColorMap(
                            "MobileSdk.Placement.BorderColor.Light",
                            "MobileSdk.Placement.BorderColor.Dark"
                        )
                    )
                }
                else -> {
                    // Unsupported layout codes end up in the catch below. The caller gets a
                    // validation diagnostic and null, not a crash.
                    throw IllegalStateException("Placement layout code not supported ${placement.placementLayoutCode}")
                }
            }
            placementViewData
        } catch (ex: Exception) {
            // Any exception from the lookups or sub-transforms drops the whole placement. No
            // partially built view data is ever returned.
            diagnosticsRequestHandler.postDiagnostics(
                Constants.DiagnosticsErrorType.VALIDATION,
                ex.toDiagnosticsString(),
                sessionId = sessionId
            )
            // A null result tells the caller there is nothing to display for this placement.
            null
        }
    }
}
