package com.raltetia.roktsdk.internal.transformer

import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.api.models.Placement
import com.raltetia.roktsdk.internal.api.models.Slot
import com.raltetia.roktsdk.internal.viewdata.CreativeTitleImageAlignment
import com.raltetia.roktsdk.internal.viewdata.CreativeTitleImageArrangement
import com.raltetia.roktsdk.internal.viewdata.LinkViewData
import com.raltetia.roktsdk.internal.viewdata.OfferViewData
import com.raltetia.roktsdk.internal.viewdata.OfferViewData.Offer
import com.raltetia.roktsdk.internal.viewdata.TitleImageViewData

// This file holds one section of PlacementTransformer: it builds the offer list for a
// placement and the title-image and privacy/terms link data. The members below belong to
// other sections of the same class and are used here:
//   private fun getPlacementConfigurables(): Map<String, String>
//   internal fun transformConfirmationMessage(index: Int, copy: Map<String, String>): TextViewData
//   internal fun transformPageIndicator(index: Int, totalValidOffers: Int): PageIndicatorViewData
//   internal fun transformImage(index: Int, copy: Map<String, String>): ImageViewData
//   internal fun transformPositiveButton(creative: Creative): ButtonViewData.PositiveButton
//   internal fun transformNegativeButton(creative: Creative): ButtonViewData.NegativeButton
//   internal fun transformBeforeOfferContent(offerIndex: Int): TextViewData
//   internal fun transformAfterOfferContent(offerIndex: Int): TextViewData
//   internal fun transformOfferContent(copy: Map<String, String>): TextViewData
//   internal fun transformTitleContent(copy: Map<String, String>): TextViewData
//   internal fun transformCopyContent(copy: Map<String, String>): TextViewData
//   internal fun transformDisclaimer(copy: Map<String, String>): TextViewData
//   internal fun transformBoundingBox(configKey: String): BoundingBox
//   internal fun transformOptionalBoundingBox(configKey: String): BoundingBox
//   internal fun transformImageBoundingBox(arrangement: CreativeTitleImageArrangement): BoundingBox
//   internal fun createColorMap(keyLight: String, keyDark: String): Map<Int, String>
//   internal fun getCreativeConfigurable(key: String, copy: Map<String, String>): String
//   internal fun getNullableCreativeConfigurable(key: String, copy: Map<String, String>): String?
//   internal fun getIsPositiveButtonFirst(): Boolean
//   internal fun getIsButtonsStacked(): Boolean
//   private fun getTransformedLink(link: String): String
internal class PlacementTransformer(private val placement: Placement) {

    /**
     * Builds one entry per slot, in slot order, so the result has the same size as
     * placement.slots. Settings shared by every offer are read once, before the loop.
     */
    private fun transformOffers(): List<OfferViewData> {
        // Counts only slots with an offer, so the page indicator total skips ghost slots. In the
        // example above it is 2, not 3.
        val totalValidOffers = placement.slots.count { it.offer != null }
        var validOfferIndex = 0
        val positiveButtonFirst = getIsPositiveButtonFirst()
        val buttonsStacked = getIsButtonsStacked()
        // A missing key defaults to "true". toBoolean() is true only for "true" in any letter
        // case, so any other stored value, including a malformed one, hides the negative button.
        val showNegativeButton =
            getPlacementConfigurables().getOrElse("MobileSdk.Creative.NegativeButton.Show") { "true" }.toBoolean()
        // Same rule as above: missing means true, and any value other than "true" (any case) means
        // false.
        val canLoadNextOffer =
            getPlacementConfigurables().getOrElse("MobileSdk.Placement.CanLoadNextOffer") { "true" }.toBoolean()

        return placement.slots.map { slot ->
            transformOffer(
                totalValidOffers = totalValidOffers,
                validOfferIndex = validOfferIndex,
                positiveButtonFirst = positiveButtonFirst,
                buttonsStacked = buttonsStacked,
                showNegativeButton = showNegativeButton,
                canLoadNextOffer = canLoadNextOffer,
                slot = slot
            ).also {
                // Only real offers advance the index, so ghost slots never use up a position. For
                // slots [offer, null, offer] the offers get indices 0 and 1. This relies on map
                // visiting slots in order.
                if (it is Offer) {
                    validOfferIndex++
                }
            }
        }
    }

    /**
     * Turns one slot into either a GhostOffer or a full Offer. validOfferIndex is the slot's
     * position among real offers only, and it drives the before/after content, confirmation
     * message, page indicator and image.
     */
    private fun transformOffer(
        totalValidOffers: Int,
        validOfferIndex: Int,
        positiveButtonFirst: Boolean,
        buttonsStacked: Boolean,
        showNegativeButton: Boolean,
        canLoadNextOffer: Boolean,
        slot: Slot
    ) =
        // If the offer is null we return a GhostOffer
        if (slot.offer == null) {
            // A ghost keeps only the slot's instanceGuid and token and does not read any creative
            // configuration.
            OfferViewData.GhostOffer(
                instanceGuid = slot.instanceGuid,
                token = slot.token
            )
        } else {

            // Computed once so that titleImageViewData and imageBoundingBox use the same
            // arrangement.
            val titleImageViewData = transformTitleImage()
            Offer(
                instanceGuid = slot.instanceGuid,
                token = slot.token,
                creativeInstanceGuid = slot.offer.creative.instanceGuid,
                creativeToken = slot.offer.creative.token,
                positiveButton = transformPositiveButton(creative = slot.offer.creative),
                negativeButton = transformNegativeButton(creative = slot.offer.creative),
                beforeOfferContent = transformBeforeOfferContent(validOfferIndex),
                beforeOfferMargin = transformOptionalBoundingBox("MobileSdk.Placement.BeforeOffer.Margin"),
                offerContent = transformOfferContent(copy = slot.offer.creative.copy),
                titleContent = transformTitleContent(copy = slot.offer.creative.copy),
                copyContent = transformCopyContent(copy = slot.offer.creative.copy),
                successContent = transformConfirmationMessage(
                    index = validOfferIndex,
                    copy = slot.offer.creative.copy
                ),
                afterOfferContent = transformAfterOfferContent(validOfferIndex),
                disclaimer = transformDisclaimer(copy = slot.offer.creative.copy),
                pageIndicator = transformPageIndicator(
                    index = validOfferIndex,
                    totalValidOffers = totalValidOffers
                ),
                image = transformImage(
                    index = validOfferIndex,
                    copy = slot.offer.creative.copy
                ),
                padding = transformBoundingBox("MobileSdk.Offer.Padding"),
                backgroundColorMap = createColorMap(
                    "MobileSdk.Offer.BackgroundColor.Light",
                    "MobileSdk.Offer.BackgroundColor.Dark"
                ),
                privacyPolicy = transformCreativePrivacyPolicy(copy = slot.offer.creative.copy),
                termsAndConditions = transformCreativeTermsAndConditions(copy = slot.offer.creative.copy),
                isPositiveFirst = positiveButtonFirst,
                isButtonStacked = buttonsStacked,
                hideNegativeButton = !showNegativeButton,
                canLoadNextOffer = canLoadNextOffer,
                successPadding = transformOptionalBoundingBox("MobileSdk.Creative.ConfirmationMessage.Padding"),
                successMargin = transformOptionalBoundingBox("MobileSdk.Creative.ConfirmationMessage.Margin"),
                afterOfferPadding = transformOptionalBoundingBox("MobileSdk.Placement.AfterOffer.Padding"),
                disclaimerMargin = transformOptionalBoundingBox("MobileSdk.Creative.Disclaimer.Margin"),
                titleImageViewData = titleImageViewData,
                imageBoundingBox = transformImageBoundingBox(titleImageViewData.creativeTitleImageArrangement),
                includeCopyInHeading =
                (
                    getPlacementConfigurables().getOrElse("MobileSdk.Creative.InlineCopyWithHeading") { "true" }
                        .toBoolean()
                    )
            )
        }

    private fun transformTitleImage(): TitleImageViewData {
        // A missing key or a value that matches no enum entry falls back to Bottom.
        val creativeTitleImageArrangement: CreativeTitleImageArrangement =
            getPlacementConfigurables()["MobileSdk.Creative.TitleWithImage.Arrangement"]?.let { value ->
                CreativeTitleImageArrangement.values().find { it.value == value }
            } ?: CreativeTitleImageArrangement.Bottom

        // A missing key or a value that matches no enum entry falls back to Center.
        val creativeTitleImageAlignment: CreativeTitleImageAlignment =
            getPlacementConfigurables()["MobileSdk.Creative.TitleWithImage.Alignment"]?.let { value ->
                CreativeTitleImageAlignment.values().find { it.value == value }
            } ?: CreativeTitleImageAlignment.Center

        return TitleImageViewData(
            creativeTitleImageArrangement = creativeTitleImageArrangement,
            creativeTitleImageAlignment = creativeTitleImageAlignment,
        )
    }

    @VisibleForTesting
    internal fun transformCreativePrivacyPolicy(copy: Map<String, String>): LinkViewData.WebBrowserLinkViewData? {
        // Returns null when the link key is absent or its value is empty. The title is looked up
        // only when a non-empty link exists.
        return getNullableCreativeConfigurable(key = "creative.privacyPolicy.link", copy = copy)?.let { link ->
            if (link.isNotEmpty()) {
                // The transformed link is stored in place of the raw configured value.
                val transformedLink = getTransformedLink(link)
                LinkViewData.WebBrowserLinkViewData(
                    linkText = getCreativeConfigurable(key = "creative.privacyPolicy.title", copy = copy),
                    link = transformedLink
                )
            } else {
                null
            }
        }
    }

    @VisibleForTesting
    internal fun transformCreativeTermsAndConditions(copy: Map<String, String>): LinkViewData.WebBrowserLinkViewData? {
        // Same rules as the privacy policy link: absent or empty gives null, and the title is read
        // only for a non-empty link.
        return getNullableCreativeConfigurable(key = "creative.termsAndConditions.link", copy = copy)?.let { link ->
            if (link.isNotEmpty()) {
                val transformedLink = getTransformedLink(link)
                LinkViewData.WebBrowserLinkViewData(
                    linkText = getCreativeConfigurable(key = "creative.termsAndConditions.title", copy = copy),
                    link = transformedLink
                )
            } else {
                null
            }
        }
    }

}
