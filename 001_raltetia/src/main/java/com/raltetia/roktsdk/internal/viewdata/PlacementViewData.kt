/*
 * Holds the display data for one placement, split into four layout variants under a sealed base.
 * The base carries what every variant shares: identifiers, tokens, launch delay, layout code,
 * background colour, upper view, offers and footer. Each subclass passes those shared values up to
 * the base and declares only the extra fields its presentation needs. Every property is a val, so
 * nothing is reassigned after construction.
 */
package com.raltetia.roktsdk.internal.viewdata

/**
 * Because the class is sealed, only the four nested classes can extend it, so an exhaustive when
 * over it must cover Embedded, Overlay, LightBox and BottomSheet.
 */
internal sealed class PlacementViewData(
    val sessionId: String,
    val pageInstanceGuid: String,
    val instanceGuid: String,
    val placementId: String,
    val token: String,
    val sessionToken: String,
    val launchDelayMilliseconds: Long,
    val offerLayoutCode: OfferLayoutCode,
    val backgroundColor: Map<Int, String>,
    val upperViewWithoutFooter: UpperViewWithoutFooterViewData,
    val offers: List<OfferViewData>,
    val footerViewData: FooterViewData
) {
    /**
     * Only variant with a target element, an optional end message and padding; it has no title or
     * title divider, unlike the other three.
     */
    class Embedded(
        sessionId: String,
        pageInstanceGuid: String,
        instanceGuid: String,
        placementId: String,
        token: String,
        sessionToken: String,
        launchDelayMilliseconds: Long,
        offerLayoutCode: OfferLayoutCode,
        val targetElement: String,
        backgroundColor: Map<Int, String>,
        upperViewWithoutFooter: UpperViewWithoutFooterViewData,
        val endMessageViewData: EndMessageViewData?,
        val padding: BoundingBox,
        val margin: BoundingBox,
        offers: List<OfferViewData>,
        footerViewData: FooterViewData,
        val cornerRadius: Int?
    ) : PlacementViewData(
        sessionId,
        pageInstanceGuid,
        instanceGuid,
        placementId,
        token,
        sessionToken,
        launchDelayMilliseconds,
        offerLayoutCode,
        backgroundColor,
        upperViewWithoutFooter,
        offers,
        footerViewData
    )

    /**
     * The constructor lists instanceGuid before pageInstanceGuid, unlike Embedded and LightBox,
     * but passes them to the base in base order, so positional callers must follow this class's
     * own order.
     */
    class Overlay(
        sessionId: String,
        instanceGuid: String,
        placementId: String,
        token: String,
        sessionToken: String,
        pageInstanceGuid: String,
        launchDelayMilliseconds: Long,
        offerLayoutCode: OfferLayoutCode,
        backgroundColor: Map<Int, String>,
        upperViewWithoutFooter: UpperViewWithoutFooterViewData,
        val title: TitleViewData,
        val titleDivider: DividerViewData,
        offers: List<OfferViewData>,
        footerViewData: FooterViewData,
        val margin: BoundingBox,
        val transparentBackground: Map<Int, String>,
        val cornerRadius: Int?,
        val borderThickness: Int?,
        val borderColor: Map<Int, String>?
    ) : PlacementViewData(
        sessionId,
        pageInstanceGuid,
        instanceGuid,
        placementId,
        token,
        sessionToken,
        launchDelayMilliseconds,
        offerLayoutCode,
        backgroundColor,
        upperViewWithoutFooter,
        offers,
        footerViewData
    )

    /**
     * Adds only a title and title divider to the shared fields, with no margin, border, corner
     * radius or transparent background.
     */
    class LightBox(
        sessionId: String,
        pageInstanceGuid: String,
        instanceGuid: String,
        placementId: String,
        token: String,
        sessionToken: String,
        launchDelayMilliseconds: Long,
        offerLayoutCode: OfferLayoutCode,
        backgroundColor: Map<Int, String>,
        upperViewWithoutFooter: UpperViewWithoutFooterViewData,
        val title: TitleViewData,
        val titleDivider: DividerViewData,
        offers: List<OfferViewData>,
        footerViewData: FooterViewData
    ) : PlacementViewData(
        sessionId,
        pageInstanceGuid,
        instanceGuid,
        placementId,
        token,
        sessionToken,
        launchDelayMilliseconds,
        offerLayoutCode,
        backgroundColor,
        upperViewWithoutFooter,
        offers,
        footerViewData
    )

    /**
     * Has all of Overlay's extra fields plus isExpandable, isDismissible and a nullable
     * defaultHeight; like Overlay, it lists instanceGuid before pageInstanceGuid.
     */
    class BottomSheet(
        sessionId: String,
        instanceGuid: String,
        pageInstanceGuid: String,
        placementId: String,
        token: String,
        sessionToken: String,
        launchDelayMilliseconds: Long,
        offerLayoutCode: OfferLayoutCode,
        backgroundColor: Map<Int, String>,
        upperViewWithoutFooter: UpperViewWithoutFooterViewData,
        val title: TitleViewData,
        val titleDivider: DividerViewData,
        offers: List<OfferViewData>,
        footerViewData: FooterViewData,
        val margin: BoundingBox,
        val transparentBackground: Map<Int, String>,
        val cornerRadius: Int?,
        val borderThickness: Int?,
        val borderColor: Map<Int, String>?,
        val isExpandable: Boolean,
        val isDismissible: Boolean,
        val defaultHeight: Int?
    ) : PlacementViewData(
        sessionId,
        pageInstanceGuid,
        instanceGuid,
        placementId,
        token,
        sessionToken,
        launchDelayMilliseconds,
        offerLayoutCode,
        backgroundColor,
        upperViewWithoutFooter,
        offers,
        footerViewData
    )
}
