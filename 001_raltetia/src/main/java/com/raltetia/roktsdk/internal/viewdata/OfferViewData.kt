/*
 * Represents an offer as a sealed hierarchy whose variants share an instance GUID and a token. The
 * Offer variant bundles everything needed to render one offer: text blocks, buttons, images,
 * margins, padding and layout flags. GhostOffer carries only the shared identifiers.
 */
package com.raltetia.roktsdk.internal.viewdata

internal sealed class OfferViewData(
    val instanceGuid: String,
    val token: String
) {
    /**
     * Besides the Boolean flags, only the positive button, background, padding and title image are
     * required, and every other section is nullable, so consumers must handle its absence. The
     * creative GUID and creative token are separate from the inherited instance values.
     */
    internal class Offer(
        instanceGuid: String,
        token: String,
        val creativeInstanceGuid: String,
        val creativeToken: String,
        val positiveButton: ButtonViewData.PositiveButton,
        val negativeButton: ButtonViewData.NegativeButton?,
        val beforeOfferContent: TextViewData?,
        val beforeOfferMargin: BoundingBox?,
        val content: TextViewData?,
        val title: TextViewData?,
        val copy: TextViewData?,
        val confirmationMessage: TextViewData?,
        val afterOfferContent: TextViewData?,
        val disclaimer: TextViewData?,
        val pageIndicatorViewData: PageIndicatorViewData?,
        val imageViewData: ImageViewData?,
        val background: Map<Int, String>,
        val padding: BoundingBox,
        val positiveButtonFirst: Boolean,
        val termsAndConditionsButton: LinkViewData.WebBrowserLinkViewData?,
        val privacyPolicyButton: LinkViewData.WebBrowserLinkViewData?,
        val buttonsStacked: Boolean,
        val singleButton: Boolean,
        val canLoadNextOffer: Boolean,
        val confirmationMessagePadding: BoundingBox?,
        val confirmationMessageMargin: BoundingBox?,
        val afterOfferContentPadding: BoundingBox?,
        val disclaimerMargin: BoundingBox?,
        val titleImageViewData: TitleImageViewData,
        val imageMargin: BoundingBox?,
        val isInLineCopyWithHeading: Boolean,
    ) : OfferViewData(instanceGuid, token)

    /**
     * Has no fields of its own, so code handling it has only instanceGuid and token to work with.
     */
    internal class GhostOffer(
        instanceGuid: String,
        token: String
    ) : OfferViewData(instanceGuid, token)
}
