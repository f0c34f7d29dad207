/*
 * Turns a placement response (its slots, creatives and a flat string map of placement
 * configurables) into the view data tree that the renderer draws. transformPlacement is the entry
 * point: it picks the layout variant from the placement's layout code and fills it by calling the
 * other builders, each of which reads its own keys from the lazily cached configurables map or
 * from a creative's copy map. Required keys go through getConfigurable or explicit error calls,
 * which throw IllegalStateException when a key is missing or unparseable; optional ones go through
 * getNullableConfigurable and fall back to defaults. Any Exception raised below transformPlacement
 * is caught there, reported as a validation diagnostic and turned into a null result, so one bad
 * key drops the whole placement. Offers are built in slot order with a running index of real
 * offers, and that index drives the per-position rules for images, indicators and extra copy.
 */
package com.raltetia.roktsdk.internal.transformer

import android.view.Gravity
import android.view.View
import android.webkit.URLUtil
import androidx.annotation.VisibleForTesting
import androidx.core.view.GravityCompat
import com.raltetia.roktsdk.RoktLegacy
import com.raltetia.roktsdk.internal.api.models.Action
import com.raltetia.roktsdk.internal.api.models.Creative
import com.raltetia.roktsdk.internal.api.models.EventType
import com.raltetia.roktsdk.internal.api.models.Placement
import com.raltetia.roktsdk.internal.api.models.PlacementLayoutCode
import com.raltetia.roktsdk.internal.api.models.ResponseOption
import com.raltetia.roktsdk.internal.api.models.SignalType
import com.raltetia.roktsdk.internal.api.models.Slot
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.toDiagnosticsString
import com.raltetia.roktsdk.internal.util.toTitleCase
import com.raltetia.roktsdk.internal.viewdata.BoundingBox
import com.raltetia.roktsdk.internal.viewdata.ButtonStyleViewData
import com.raltetia.roktsdk.internal.viewdata.ButtonViewData
import com.raltetia.roktsdk.internal.viewdata.CreativeTitleImageAlignment
import com.raltetia.roktsdk.internal.viewdata.CreativeTitleImageArrangement
import com.raltetia.roktsdk.internal.viewdata.DividerViewData
import com.raltetia.roktsdk.internal.viewdata.EndMessageViewData
import com.raltetia.roktsdk.internal.viewdata.FooterViewData
import com.raltetia.roktsdk.internal.viewdata.ImageStyleViewData
import com.raltetia.roktsdk.internal.viewdata.ImageViewData
import com.raltetia.roktsdk.internal.viewdata.LinkLaunchViewData
import com.raltetia.roktsdk.internal.viewdata.LinkViewData
import com.raltetia.roktsdk.internal.viewdata.LoadingIndicatorViewData
import com.raltetia.roktsdk.internal.viewdata.OfferLayoutCode
import com.raltetia.roktsdk.internal.viewdata.OfferViewData
import com.raltetia.roktsdk.internal.viewdata.OfferViewData.Offer
import com.raltetia.roktsdk.internal.viewdata.PageIndicatorLocation
import com.raltetia.roktsdk.internal.viewdata.PageIndicatorViewData
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData
import com.raltetia.roktsdk.internal.viewdata.ScaleType
import com.raltetia.roktsdk.internal.viewdata.TextStyleViewData
import com.raltetia.roktsdk.internal.viewdata.TextViewData
import com.raltetia.roktsdk.internal.viewdata.TitleImageViewData
import com.raltetia.roktsdk.internal.viewdata.TitlePositioning
import com.raltetia.roktsdk.internal.viewdata.TitleViewData
import com.raltetia.roktsdk.internal.viewdata.UpperViewWithoutFooterViewData
import java.util.Locale



// Builders for the page indicator view data (dashes and text indicators), which read their
// settings from the placement configurables.
private const val PAGE_INDICATOR_LOCATION =
    "MobileSdk.Placement.PageIndicator.Location"
/**
 * Margin for the dashes and text indicators, read as an optional four-value bounding box; the
 * circle indicators read the same key through the companion constant PAGE_INDICATOR_MARGIN_KEY.
 */
private const val PAGE_INDICATOR_MARGIN =
    "MobileSdk.Placement.PageIndicator.Margin"
private const val PAGE_INDICATOR_TEXT_CONTENT =
    "MobileSdk.Placement.PageIndicator.Text.Content"
private const val KEY_DASHES_WIDTH =
    "MobileSdk.Placement.PageIndicator.Dashes.Width"
private const val KEY_DASHES_HEIGHT =
    "MobileSdk.Placement.PageIndicator.Dashes.Height"
/**
 * Dash spacing comes from the indicator Padding key, the same key the circle indicators read as
 * their padding, so one configured value sets both.
 */
private const val KEY_DASHES_SPACING =
    "MobileSdk.Placement.PageIndicator.Padding"
private const val PAGE_INDICATOR_SEEN_COLOR_LIGHT =
    "MobileSdk.Placement.PageIndicator.Seen.Color.Light"
private const val PAGE_INDICATOR_SEEN_COLOR_DARK =
    "MobileSdk.Placement.PageIndicator.Seen.Color.Dark"
private const val PAGE_INDICATOR_UNSEEN_COLOR_LIGHT =
    "MobileSdk.Placement.PageIndicator.Unseen.Color.Light"
private const val PAGE_INDICATOR_UNSEEN_COLOR_DARK =
    "MobileSdk.Placement.PageIndicator.Unseen.Color.Dark"
private const val PAGE_INDICATOR_TEXT_FONT_FAMILY =
    "MobileSdk.Placement.PageIndicator.Text.Font.Family"
private const val PAGE_INDICATOR_TEXT_FONT_SIZE =
    "MobileSdk.Placement.PageIndicator.Text.Font.Size"
private const val PAGE_INDICATOR_TEXT_COLOR_LIGHT =
    "MobileSdk.Placement.PageIndicator.Text.Font.Color.Light"
private const val PAGE_INDICATOR_TEXT_COLOR_DARK =
    "MobileSdk.Placement.PageIndicator.Text.Font.Color.Dark"
private const val PAGE_INDICATOR_TEXT_ALIGNMENT =
    "MobileSdk.Placement.PageIndicator.Text.Alignment"
private const val PAGE_INDICATOR_TEXT_LINE_SPACING =
    "MobileSdk.Placement.PageIndicator.Text.LineSpacing"

/**
 * Holds one placement plus its session identifiers and builds its view data. The session id,
 * session token and page instance guid are copied unchanged into every layout variant, and the
 * diagnostics handler is used only to report a failed transform.
 */
@Suppress("TooManyFunctions")
internal class PlacementTransformer(
    private val placement: Placement,
    private val sessionId: String,
    private val sessionToken: String,
    private val pageInstanceGuid: String,
    private val diagnosticsRequestHandler: DiagnosticsRequestHandler,
) {
    /**
     * Lazy, so the placement's configurables are read on first use and the same map is then reused
     * for every key lookup in every builder.
     */
    private val placementConfigurables: Map<String, String> by lazy {
        placement.placementConfigurables
    }

    /**
     * Accessor used by the inline readers below; it returns the cached map, so all builders see
     * the same configurables.
     */
    @JvmName("placementConfigurablesMap")
    private fun getPlacementConfigurables(): Map<String, String> = placementConfigurables


    // Builds the view data for the placement's layout; on any failure a validation
    // diagnostic is posted and null is returned.
    fun transformPlacement(): PlacementViewData? {
        // Any Exception thrown while building lands in the catch below, including the
        // IllegalStateException from a missing or malformed required key and from an unknown
        // layout code.
        return try {
            // These shared values are read before the layout is chosen, so the background colours,
            // the launch delay and the title keys are required for every layout. A missing one
            // fails even an Embedded placement, which does not use the title.
            val placementBackgroundColorMap = createColorMap(
                "MobileSdk.Placement.BackgroundColor.Light",
                "MobileSdk.Placement.BackgroundColor.Dark"
            )
            // LaunchDelayMilliseconds must be present and parse as a Long. "500" gives 500L, while
            // "0.5" or a missing key fails the whole placement.
            val placementLaunchDelayMilliseconds =
                getConfigurable<Long>("MobileSdk.Placement.LaunchDelayMilliseconds")
            val placementTitleViewData = transformTitleView()

            // Each branch builds one PlacementViewData subtype. Arguments are evaluated in the
            // order written, so a failure in an earlier builder stops the later ones.
            when (placement.placementLayoutCode) {
                // Expandable and Dismissible default to false when missing. CornerRadius,
                // BorderThickness and DefaultHeight stay null when missing or not whole numbers,
                // and the border colour needs both light and dark values or is null.
                PlacementLayoutCode.BottomSheetLayout -> {
                    PlacementViewData.BottomSheet(
                        sessionId = sessionId,
                        pageInstanceGuid = pageInstanceGuid,
                        instanceGuid = placement.instanceGuid,
                        placementId = placement.id,
                        token = placement.token,
                        sessionToken = sessionToken,
                        backgroundColor = placementBackgroundColorMap,
                        launchDelayMilliseconds = placementLaunchDelayMilliseconds,
                        offerLayoutCode = transformOfferLayoutCode(),
                        upperViewWithoutFooter = transformUpperViewWithoutFooterViewData(),
                        titleDivider = transformPlacementTitleDividerView(),
                        title = placementTitleViewData,
                        offers = transformOffers(),
                        footerViewData = transformFooterView(),
                        margin = transformBoundingBox("MobileSdk.Placement.Margin"),
                        transparentBackground = createColorMap(
                            "MobileSdk.Placement.Lightbox.BackgroundColor.Light",
                            "MobileSdk.Placement.Lightbox.BackgroundColor.Dark"
                        ),
                        cornerRadius = getNullableConfigurable<Int>("MobileSdk.Placement.CornerRadius"),
                        borderThickness = getNullableConfigurable<Int>("MobileSdk.Placement.BorderThickness"),
                        borderColor = createNullableColorMap(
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
                // Embedded placements carry padding and an optional end message but no title,
                // title divider, lightbox background or border.
                PlacementLayoutCode.EmbeddedLayout -> {
                    // Only the exact value ShowEndMessage builds the end message, which then
                    // requires its title and body content and styles. Any other value, or a
                    // missing key, leaves the end message null.
                    val endOfJourneyBehavior =
                        getNullableConfigurable<String>("MobileSdk.Placement.EndOfJourneyBehavior")

                    PlacementViewData.Embedded(
                        sessionId = sessionId,
                        pageInstanceGuid = pageInstanceGuid,
                        instanceGuid = placement.instanceGuid,
                        placementId = placement.id,
                        token = placement.token,
                        sessionToken = sessionToken,
                        launchDelayMilliseconds = placementLaunchDelayMilliseconds,
                        offerLayoutCode = transformOfferLayoutCode(),
                        upperViewWithoutFooter = transformUpperViewWithoutFooterViewData(),
                        targetElement = placement.targetElementSelector,
                        backgroundColor = placementBackgroundColorMap,
                        endMessageViewData = when (endOfJourneyBehavior) {
                            "ShowEndMessage" -> {
                                transformEndMessage()
                            }
                            else -> {
                                null
                            }
                        },
                        offers = transformOffers(),
                        footerViewData = transformFooterView(true),
                        padding = transformBoundingBox("MobileSdk.Placement.Padding"),
                        margin = transformBoundingBox("MobileSdk.Placement.Margin"),
                        cornerRadius = getNullableConfigurable<Int>("MobileSdk.Placement.CornerRadius")
                    )
                }
                // LightBox takes no margin, corner radius or border settings; it gets only the
                // title, divider, offers and footer beyond the shared fields.
                PlacementLayoutCode.LightBoxLayout -> {
                    PlacementViewData.LightBox(
                        sessionId = sessionId,
                        pageInstanceGuid = pageInstanceGuid,
                        instanceGuid = placement.instanceGuid,
                        placementId = placement.id,
                        token = placement.token,
                        sessionToken = sessionToken,
                        backgroundColor = placementBackgroundColorMap,
                        launchDelayMilliseconds = placementLaunchDelayMilliseconds,
                        offerLayoutCode = transformOfferLayoutCode(),
                        upperViewWithoutFooter = transformUpperViewWithoutFooterViewData(),
                        title = transformTitleView(),
                        titleDivider = transformPlacementTitleDividerView(),
                        offers = transformOffers(),
                        footerViewData = transformFooterView()
                    )
                }
                // Overlay reads the same margin, lightbox background, corner and border keys as
                // the bottom sheet, without the sheet-only expand, dismiss and height settings.
                PlacementLayoutCode.OverlayLayout -> {
                    PlacementViewData.Overlay(
                        sessionId = sessionId,
                        pageInstanceGuid = pageInstanceGuid,
                        instanceGuid = placement.instanceGuid,
                        placementId = placement.id,
                        token = placement.token,
                        sessionToken = sessionToken,
                        backgroundColor = placementBackgroundColorMap,
                        launchDelayMilliseconds = placementLaunchDelayMilliseconds,
                        offerLayoutCode = transformOfferLayoutCode(),
                        upperViewWithoutFooter = transformUpperViewWithoutFooterViewData(),
                        title = placementTitleViewData,
                        titleDivider = transformPlacementTitleDividerView(),
                        offers = transformOffers(),
                        footerViewData = transformFooterView(),
                        margin = transformBoundingBox("MobileSdk.Placement.Margin"),
                        transparentBackground = createColorMap(
                            "MobileSdk.Placement.Lightbox.BackgroundColor.Light",
                            "MobileSdk.Placement.Lightbox.BackgroundColor.Dark"
                        ),
                        cornerRadius = getNullableConfigurable<Int>("MobileSdk.Placement.CornerRadius"),
                        borderThickness = getNullableConfigurable<Int>("MobileSdk.Placement.BorderThickness"),
                        borderColor = createNullableColorMap(
                            "MobileSdk.Placement.BorderColor.Light",
                            "MobileSdk.Placement.BorderColor.Dark"
                        )
                    )
                }
                else -> {
                    // Other layout codes throw here and are reported through the catch below like
                    // any other validation failure.
                    throw IllegalStateException("Placement layout code not supported ${placement.placementLayoutCode}")
                }
            }
        } catch (ex: Exception) {
            // The exception text is sent as a VALIDATION diagnostic tagged with this session id
            // before null is returned, so callers see only the null.
            diagnosticsRequestHandler.postDiagnostics(
                Constants.DiagnosticsErrorType.VALIDATION,
                ex.toDiagnosticsString(),
                sessionId = sessionId
            )
            null
        }
    }

    // Builds the offer list for a placement and the title-image and privacy/terms link data.

    private fun transformOffers(): List<OfferViewData> {
        // Counts only slots with an offer, so the page indicator total skips ghost slots. For
        // slots [offer, null, offer] it is 2, not 3.
        val totalValidOffers = placement.slots.count { it.offer != null }
        // This is the index among real offers only. It advances after each Offer, so a ghost slot
        // leaves it unchanged; for slots [offer, null, offer] the two offers get indices 0 and 1.
        var validOfferIndex = 0
        // Button order, stacking and the two flags below are read once and passed to every offer,
        // so all offers in the placement share them.
        val positiveButtonFirst = getIsPositiveButtonFirst()
        val buttonsStacked = getIsButtonsStacked()
        // A missing key defaults to true. A present value other than true in any case, such as
        // yes, gives false, and the offers are then marked single-button.
        val showNegativeButton =
            getPlacementConfigurables().getOrElse("MobileSdk.Creative.NegativeButton.Show") { "true" }.toBoolean()
        // CanLoadNextOffer follows the same rule: a missing key means true, and anything other
        // than true means false.
        val canLoadNextOffer =
            getPlacementConfigurables().getOrElse("MobileSdk.Placement.CanLoadNextOffer") { "true" }.toBoolean()

        // map walks the slots in order and runs eagerly, which the mutable index relies on. The
        // result keeps one entry per slot, ghosts included.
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
                // Only real offers advance the index, so position rules count offers rather than
                // slots.
                if (it is Offer) {
                    validOfferIndex++
                }
            }
        }
    }

    /**
     * Builds one slot's entry. A slot without an offer becomes a bare ghost carrying the slot's
     * guid and token; otherwise the full offer is built, and its per-position parts depend on
     * validOfferIndex.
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
            // Ghost offers read no configurables, so they can never fail the placement.
            OfferViewData.GhostOffer(
                instanceGuid = slot.instanceGuid,
                token = slot.token
            )
        } else {

            // Computed once, so the arrangement it picks is used both for the title image data and
            // for the image margin below.
            val titleImageViewData = transformTitleImage()
            // The offer needs a positive response option, creative.copy in its copy map and every
            // required style key; any missing one throws and fails the whole placement, not just
            // this offer. The negative button is built even when singleButton is true, so its
            // style keys are read whenever the creative has a negative option.
            Offer(
                instanceGuid = slot.instanceGuid,
                token = slot.token,
                creativeInstanceGuid = slot.offer.creative.instanceGuid,
                creativeToken = slot.offer.creative.token,
                positiveButton = transformPositiveButton(creative = slot.offer.creative),
                negativeButton = transformNegativeButton(creative = slot.offer.creative),
                beforeOfferContent = transformBeforeOfferContent(validOfferIndex),
                beforeOfferMargin = transformOptionalBoundingBox("MobileSdk.Placement.BeforeOffer.Margin"),
                content = transformOfferContent(copy = slot.offer.creative.copy),
                title = transformTitleContent(copy = slot.offer.creative.copy),
                copy = transformCopyContent(copy = slot.offer.creative.copy),
                confirmationMessage = transformConfirmationMessage(
                    index = validOfferIndex,
                    copy = slot.offer.creative.copy
                ),
                afterOfferContent = transformAfterOfferContent(validOfferIndex),
                disclaimer = transformDisclaimer(copy = slot.offer.creative.copy),
                pageIndicatorViewData = transformPageIndicator(
                    index = validOfferIndex,
                    totalValidOffers = totalValidOffers
                ),
                imageViewData = transformImage(
                    index = validOfferIndex,
                    copy = slot.offer.creative.copy
                ),
                padding = transformBoundingBox("MobileSdk.Offer.Padding"),
                background = createColorMap(
                    "MobileSdk.Offer.BackgroundColor.Light",
                    "MobileSdk.Offer.BackgroundColor.Dark"
                ),
                privacyPolicyButton = transformCreativePrivacyPolicy(copy = slot.offer.creative.copy),
                termsAndConditionsButton = transformCreativeTermsAndConditions(copy = slot.offer.creative.copy),
                positiveButtonFirst = positiveButtonFirst,
                buttonsStacked = buttonsStacked,
                singleButton = !showNegativeButton,
                canLoadNextOffer = canLoadNextOffer,
                confirmationMessagePadding = transformOptionalBoundingBox("MobileSdk.Creative.ConfirmationMessage.Padding"),
                confirmationMessageMargin = transformOptionalBoundingBox("MobileSdk.Creative.ConfirmationMessage.Margin"),
                afterOfferContentPadding = transformOptionalBoundingBox("MobileSdk.Placement.AfterOffer.Padding"),
                disclaimerMargin = transformOptionalBoundingBox("MobileSdk.Creative.Disclaimer.Margin"),
                titleImageViewData = titleImageViewData,
                imageMargin = transformImageBoundingBox(titleImageViewData.creativeTitleImageArrangement),
                isInLineCopyWithHeading =
                (
                    getPlacementConfigurables().getOrElse("MobileSdk.Creative.InlineCopyWithHeading") { "true" }
                        .toBoolean()
                    )
            )
        }

    /**
     * Missing or unmatched values fall back: the arrangement to Bottom and the alignment to
     * Center. Matching compares each enum's value string exactly, so case matters.
     */
    private fun transformTitleImage(): TitleImageViewData {
        val creativeTitleImageArrangement: CreativeTitleImageArrangement =
            getPlacementConfigurables()["MobileSdk.Creative.TitleWithImage.Arrangement"]?.let { value ->
                CreativeTitleImageArrangement.values().find { it.value == value }
            } ?: CreativeTitleImageArrangement.Bottom

        val creativeTitleImageAlignment: CreativeTitleImageAlignment =
            getPlacementConfigurables()["MobileSdk.Creative.TitleWithImage.Alignment"]?.let { value ->
                CreativeTitleImageAlignment.values().find { it.value == value }
            } ?: CreativeTitleImageAlignment.Center

        return TitleImageViewData(
            creativeTitleImageArrangement = creativeTitleImageArrangement,
            creativeTitleImageAlignment = creativeTitleImageAlignment,
        )
    }

    /**
     * Returns null when the copy has no privacy policy link or the link is empty. A non-empty link
     * also requires creative.privacyPolicy.title in the copy or it throws, and the link goes
     * through getTransformedLink before it is stored.
     */
    @VisibleForTesting
    internal fun transformCreativePrivacyPolicy(copy: Map<String, String>): LinkViewData.WebBrowserLinkViewData? {
        return getNullableCreativeConfigurable(key = "creative.privacyPolicy.link", copy = copy)?.let { link ->
            if (link.isNotEmpty()) {
                val transformedLink = getTransformedLink(link)
                LinkViewData.WebBrowserLinkViewData(
                    text = getCreativeConfigurable(key = "creative.privacyPolicy.title", copy = copy),
                    link = transformedLink
                )
            } else {
                null
            }
        }
    }

    /**
     * Follows the same rules as the privacy policy link but uses the termsAndConditions link and
     * title keys.
     */
    @VisibleForTesting
    internal fun transformCreativeTermsAndConditions(copy: Map<String, String>): LinkViewData.WebBrowserLinkViewData? {
        return getNullableCreativeConfigurable(key = "creative.termsAndConditions.link", copy = copy)?.let { link ->
            if (link.isNotEmpty()) {
                val transformedLink = getTransformedLink(link)
                LinkViewData.WebBrowserLinkViewData(
                    text = getCreativeConfigurable(key = "creative.termsAndConditions.title", copy = copy),
                    link = transformedLink
                )
            } else {
                null
            }
        }
    }


    /**
     * For example, with Position1 true and Position2+ missing, offer 0 shows the message and
     * offers 1 and later get null. A missing creative.confirmation.message gives null whatever the
     * flags say, and the six style keys are read only when the message is shown.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformConfirmationMessage(index: Int, copy: Map<String, String>): TextViewData? {
        val confirmationMessage =
            getNullableCreativeConfigurable("creative.confirmation.message", copy)
        val showConfirmationOnPos1 =
            getNullableConfigurable<Boolean>("MobileSdk.Creative.ConfirmationMessage.Show.Position1") ?: false
        val showConfirmationOnPosTwoPlus =
            getNullableConfigurable<Boolean>("MobileSdk.Creative.ConfirmationMessage.Show.Position2+") ?: false

        return if (confirmationMessage != null &&
            ((index == 0 && showConfirmationOnPos1) || (index != 0 && showConfirmationOnPosTwoPlus))
        ) {
            val textStyleViewData = createTextStyleViewData(
                "MobileSdk.Creative.ConfirmationMessage.Font.Family",
                "MobileSdk.Creative.ConfirmationMessage.Font.Size",
                "MobileSdk.Creative.ConfirmationMessage.Font.Color.Light",
                "MobileSdk.Creative.ConfirmationMessage.Font.Color.Dark",
                "MobileSdk.Creative.ConfirmationMessage.Alignment",
                "MobileSdk.Creative.ConfirmationMessage.LineSpacing"
            )
            TextViewData(
                textStyleViewData = textStyleViewData,
                text = confirmationMessage
            )
        } else {
            null
        }
    }

    /**
     * A StartingPosition of Position1 shows the indicator on every offer, Position2+ shows it on
     * every offer but the first, and any other value or none hides it everywhere.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformPageIndicator(index: Int, totalValidOffers: Int): PageIndicatorViewData? {
        val pageIndicatorStartingPos =
            getNullableConfigurable<String>("MobileSdk.Placement.PageIndicator.StartingPosition")
        val position1Plus = pageIndicatorStartingPos == "Position1"
        val position2Plus = pageIndicatorStartingPos == "Position2+"

        return if ((index == 0 && position1Plus) ||
            (index != 0 && (position1Plus || position2Plus))
        ) {
            // The two following parameters display the correct indicator when starting pos is Position2+
            // and CountPos1 is false.
            val countPos1 =
                getNullableConfigurable<Boolean>("MobileSdk.Placement.PageIndicator.CountPos1")
                    ?: false

            // With Position2+ and CountPos1 false, the first offer is left out of the count. For
            // example, with three offers, index 2 gives realIndex 1 and realTotalOffers 2, so the
            // indicator shows two seen and none unseen.
            val realIndex = if (position2Plus && !countPos1) {
                index - 1
            } else {
                index
            }

            val realTotalOffers = if (position2Plus && !countPos1) {
                totalValidOffers - 1
            } else {
                totalValidOffers
            }

            // The type key is required once the indicator is shown. The values dashes,
            // circleWithText and text pick their builders, and any other value gets the plain
            // circle.
            when (
                getConfigurable<String>(
                    key = "MobileSdk.Placement.PageIndicator.Type"
                )
            ) {
                "dashes" -> transformDashesIndicator(realIndex, realTotalOffers)
                "circleWithText" -> transformCircleWithTextIndicator(realIndex, realTotalOffers)
                "text" -> transformTextIndicator(realIndex, realTotalOffers)
                else -> transformCircleIndicator(realIndex, realTotalOffers)
            }
        } else {
            null
        }
    }


    /**
     * Returns null when getCreativeImageUrl finds no image for this position. Sizes must be whole
     * numbers: "120" gives 120, while "120.5" or "auto" throw NumberFormatException and become
     * null instead of failing the placement.
     */
    @VisibleForTesting
    internal fun transformImage(
        index: Int,
        copy: Map<String, String>
    ): ImageViewData? =
        getCreativeImageUrl(
            index,
            copy
        )?.let { url ->
            // Shared height of image
            val height = try {
                getNullableConfigurable<String>("MobileSdk.Creative.Image.Height")?.toInt()
            } catch (e: NumberFormatException) {
                null
            }
            // Shared width of image
            val width = try {
                getNullableConfigurable<String>("MobileSdk.Creative.Image.Width")?.toInt()
            } catch (e: NumberFormatException) {
                null
            }
            // Shared maxHeight of image
            val maxHeight = try {
                getNullableConfigurable<String>("MobileSdk.Creative.Image.MaxHeight")?.toInt()
            } catch (e: NumberFormatException) {
                null
            }
            // Shared maxWidth of image
            val maxWidth = try {
                getNullableConfigurable<String>("MobileSdk.Creative.Image.MaxWidth")?.toInt()
            } catch (e: NumberFormatException) {
                null
            }
            // The scale string, which may be null, is passed unchanged to ScaleType.valueOfScale.
            val scale = getNullableConfigurable<String>("MobileSdk.Creative.Image.ScaleType")
            val scaleType = ScaleType.valueOfScale(scale)
            val sdkImageStyle = ImageStyleViewData(
                height = height,
                width = width,
                maxHeight = maxHeight,
                maxWidth = maxWidth,
                scaleType = scaleType,
            )
            // getImageVisibility maps a missing or unrecognised value to HideOnDark, so hideOnDark
            // is true unless the key is exactly Visible. Hidden never reaches this point, because
            // getCreativeImageUrl returns null for it.
            val hiddenOnDarkMode =
                getImageVisibility("MobileSdk.Creative.Image.Visibility") == "HideOnDark"
            ImageViewData(
                url = url,
                imageStyleViewData = sdkImageStyle,
                hideOnDark = hiddenOnDarkMode
            )
        }



    // Start of Indicator logic

    private fun transformCircleWithTextIndicator(
        realIndex: Int,
        realTotalOffers: Int
    ): PageIndicatorViewData.CircleWithTextIndicatorViewData {
        // The seen count includes the current offer. For example, realIndex 1 and realTotalOffers
        // 4 give 2 seen and 2 unseen.
        val seenIndicatorCount = realIndex + 1
        val unSeenIndicatorCount = realTotalOffers - seenIndicatorCount
        val seenColorMap = createColorMap(
            keyLight = PAGE_INDICATOR_SEEN_COLOR_LIGHT_KEY,
            keyDark = PAGE_INDICATOR_SEEN_COLOR_DARK_KEY,
        )
        val unSeenColorMap = createColorMap(
            keyLight = PAGE_INDICATOR_UNSEEN_COLOR_LIGHT_KEY,
            keyDark = PAGE_INDICATOR_UNSEEN_COLOR_DARK_KEY,
        )
        // Padding and diameter are required and must parse as Float: "6" gives 6.0f, but a missing
        // key or "6dp" throws and fails the placement.
        val paddingValue = getPlacementConfigurables()[PAGE_INDICATOR_PADDING_KEY]
            ?: error("$PAGE_INDICATOR_PADDING_KEY not available")
        val indicatorPadding = paddingValue.toFloatOrNull() ?: error("$PAGE_INDICATOR_PADDING_KEY is not a Float")
        // The raw value, null included, is passed to PageIndicatorLocation.valueOfOrDefault.
        val location = getPlacementConfigurables()[PAGE_INDICATOR_LOCATION_KEY].let { value ->
            PageIndicatorLocation.valueOfOrDefault(value)
        }
        val margin = transformOptionalBoundingBox(PAGE_INDICATOR_MARGIN_KEY)
        // No alignment or line spacing keys are passed, so both number styles are centred and have
        // zero line spacing.
        val seenStyle = createTextStyleViewData(
            PAGE_INDICATOR_SEEN_FONT_FAMILY_KEY,
            PAGE_INDICATOR_SEEN_FONT_SIZE_KEY,
            PAGE_INDICATOR_SEEN_FONT_COLOR_LIGHT_KEY,
            PAGE_INDICATOR_SEEN_FONT_COLOR_DARK_KEY,
            defaultAlignment = View.TEXT_ALIGNMENT_CENTER
        )
        val unseenStyle = createTextStyleViewData(
            PAGE_INDICATOR_UNSEEN_FONT_FAMILY_KEY,
            PAGE_INDICATOR_UNSEEN_FONT_SIZE_KEY,
            PAGE_INDICATOR_UNSEEN_FONT_COLOR_LIGHT_KEY,
            PAGE_INDICATOR_UNSEEN_FONT_COLOR_DARK_KEY,
            defaultAlignment = View.TEXT_ALIGNMENT_CENTER
        )
        val diameterValue = getPlacementConfigurables()[PAGE_INDICATOR_DIAMETER_KEY]
            ?: error("$PAGE_INDICATOR_DIAMETER_KEY not available")
        val indicatorDiameter = diameterValue.toFloatOrNull() ?: error("$PAGE_INDICATOR_DIAMETER_KEY is not a Float")
        // StartNumberCounter falls back to 1 when it is missing or not a whole number.
        val startNumber = getPlacementConfigurables()[PAGE_INDICATOR_START_NUMBER_COUNTER_KEY]?.toIntOrNull() ?: 1
        return PageIndicatorViewData.CircleWithTextIndicatorViewData(
            seenItems = seenIndicatorCount,
            unseenItems = unSeenIndicatorCount,
            location = location,
            margin = margin,
            backgroundSeen = seenColorMap,
            backgroundUnseen = unSeenColorMap,
            paddingSize = indicatorPadding,
            textViewDataSeen = seenStyle,
            textViewDataUnseen = unseenStyle,
            diameter = indicatorDiameter,
            startIndex = startNumber,
        )
    }

    /**
     * Uses the same counting, colour, padding, location, margin and diameter rules as the
     * circle-with-text indicator, without the number styles or the start counter.
     */
    private fun transformCircleIndicator(realIndex: Int, realTotalOffers: Int): PageIndicatorViewData.CircleIndicatorViewData {
        val seenIndicatorCount = realIndex + 1
        val unSeenIndicatorCount = realTotalOffers - seenIndicatorCount
        val seenColorMap = createColorMap(
            keyLight = PAGE_INDICATOR_SEEN_COLOR_LIGHT_KEY,
            keyDark = PAGE_INDICATOR_SEEN_COLOR_DARK_KEY,
        )
        val unSeenColorMap = createColorMap(
            keyLight = PAGE_INDICATOR_UNSEEN_COLOR_LIGHT_KEY,
            keyDark = PAGE_INDICATOR_UNSEEN_COLOR_DARK_KEY,
        )
        val paddingValue = getPlacementConfigurables()[PAGE_INDICATOR_PADDING_KEY]
            ?: error("$PAGE_INDICATOR_PADDING_KEY not available")
        val indicatorPadding = paddingValue.toFloatOrNull() ?: error("$PAGE_INDICATOR_PADDING_KEY is not a Float")
        val location = getPlacementConfigurables()[PAGE_INDICATOR_LOCATION_KEY].let { value ->
            PageIndicatorLocation.valueOfOrDefault(value)
        }
        val margin = transformOptionalBoundingBox(PAGE_INDICATOR_MARGIN_KEY)

        val diameterValue = getPlacementConfigurables()[PAGE_INDICATOR_DIAMETER_KEY]
            ?: error("$PAGE_INDICATOR_DIAMETER_KEY not available")
        val indicatorDiameter = diameterValue.toFloatOrNull() ?: error("$PAGE_INDICATOR_DIAMETER_KEY is not a Float")

        return PageIndicatorViewData.CircleIndicatorViewData(
            seenItems = seenIndicatorCount,
            unseenItems = unSeenIndicatorCount,
            location = location,
            margin = margin,
            backgroundSeen = seenColorMap,
            backgroundUnseen = unSeenColorMap,
            paddingSize = indicatorPadding,
            diameter = indicatorDiameter
        )
    }


    /**
     * The seen and unseen counts are passed positionally as realPageIndex + 1 and the remainder.
     * For index 0 of 3 offers they are 1 and 2.
     */
    private fun transformDashesIndicator(realPageIndex: Int, totalOffers: Int): PageIndicatorViewData.DashesIndicatorViewData {
        val seenColorMap = createColorMap(
            PAGE_INDICATOR_SEEN_COLOR_LIGHT,
            PAGE_INDICATOR_SEEN_COLOR_DARK,
        )
        val unseenColorMap = createColorMap(
            PAGE_INDICATOR_UNSEEN_COLOR_LIGHT,
            PAGE_INDICATOR_UNSEEN_COLOR_DARK,
        )
        // The spacing is required and must parse as Float, unlike the dash width and height, which
        // fall back to defaults.
        val dashesSpacing: Float = getConfigurable<Float>(KEY_DASHES_SPACING)
        val location = PageIndicatorLocation.valueOfOrDefault(
            getNullableConfigurable<String>(PAGE_INDICATOR_LOCATION),
        )
        // The margin needs all four values or it is null.
        val boundingBox: BoundingBox? = transformOptionalBoundingBox(PAGE_INDICATOR_MARGIN)
        // Missing or non-numeric dash sizes fall back to the default size
        val dashesWidth: Int = try {
            // toInt accepts only whole numbers, so a value like "1.5" also throws and falls back
            // to the default width.
            getNullableConfigurable<String>(KEY_DASHES_WIDTH)?.toInt() ?: DEFAULT_DASH_INDICATOR_WIDTH
        } catch (e: NumberFormatException) {
            DEFAULT_DASH_INDICATOR_WIDTH
        }
        val dashesHeight: Int = try {
            getNullableConfigurable<String>(KEY_DASHES_HEIGHT)?.toInt() ?: DEFAULT_DASH_INDICATOR_HEIGHT
        } catch (e: NumberFormatException) {
            DEFAULT_DASH_INDICATOR_HEIGHT
        }
        return PageIndicatorViewData.DashesIndicatorViewData(
            realPageIndex + 1,
            totalOffers - (realPageIndex + 1),
            location,
            boundingBox,
            seenColorMap,
            unseenColorMap,
            dashesSpacing,
            dashesWidth,
            dashesHeight,
        )
    }

    /**
     * The text content key is required, and all six style keys, including alignment and line
     * spacing, must be present for the text indicator to build.
     */
    private fun transformTextIndicator(realPageIndex: Int, totalOffers: Int): PageIndicatorViewData.TextIndicatorViewData {
        val location = PageIndicatorLocation.valueOfOrDefault(
            getNullableConfigurable<String>(PAGE_INDICATOR_LOCATION),
        )
        val boundingBox: BoundingBox? = transformOptionalBoundingBox(PAGE_INDICATOR_MARGIN)
        val text: String = getConfigurable<String>(PAGE_INDICATOR_TEXT_CONTENT)
        val textStyleViewData: TextStyleViewData = createTextStyleViewData(
            PAGE_INDICATOR_TEXT_FONT_FAMILY,
            PAGE_INDICATOR_TEXT_FONT_SIZE,
            PAGE_INDICATOR_TEXT_COLOR_LIGHT,
            PAGE_INDICATOR_TEXT_COLOR_DARK,
            PAGE_INDICATOR_TEXT_ALIGNMENT,
            PAGE_INDICATOR_TEXT_LINE_SPACING,
        )
        return PageIndicatorViewData.TextIndicatorViewData(
            realPageIndex + 1,
            totalOffers - (realPageIndex + 1),
            location,
            boundingBox,
            TextViewData(textStyleViewData, text),
        )
    }

	// Builds the positive button from the creative's positive response option and the placement configurables.
	@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
	internal fun transformPositiveButton(creative: Creative): ButtonViewData.PositiveButton {
		// The first option flagged positive is used. A creative with none throws, which fails the
		// whole placement.
		val positiveResponse = creative.responseOptions.find(ResponseOption::isPositive)
			?: throw IllegalStateException("Positive response not found")
		// This default text style is also passed to the custom tab link, so the same keys style
		// both.
		val buttonTextViewData = createTextStyleViewData(
			keyFontFamily = "MobileSdk.Creative.PositiveButton.Default.Font.Family",
			keySize = "MobileSdk.Creative.PositiveButton.Default.Font.Size",
			keyColorLight = "MobileSdk.Creative.PositiveButton.Default.Font.Color.Light",
			keyColorDark = "MobileSdk.Creative.PositiveButton.Default.Font.Color.Dark",
			keyBackgroundColorLight = "MobileSdk.Creative.PositiveButton.Default.BackgroundColor.Light",
			keyBackgroundColorDark = "MobileSdk.Creative.PositiveButton.Default.BackgroundColor.Dark",
			defaultAlignment = View.TEXT_ALIGNMENT_CENTER
		)
		// Only a Url action builds a link. It needs a non-empty url, and it also reads the
		// placement title and loading indicator keys, because the custom tab gets a title bar with
		// its text blanked and a loading indicator.
		val positiveResponseViewData = if (positiveResponse.action == Action.Url) {
			if (positiveResponse.url.isNullOrEmpty()) {
				throw IllegalStateException("Url missing in positive response")
			}
			LinkViewData.CustomTabLinkViewData(
				text = "",
				textStyleViewData = buttonTextViewData,
				linkLaunchViewData = LinkLaunchViewData(
					link = positiveResponse.url,
					titleViewData = transformTitleView().copy(text = ""),
					loadingIndicatorViewData = transformLoadingIndicator()
				)
			)
		} else {
			null
		}
		// Shadow and animation default to true when missing, and the external browser flag
		// defaults to false. A null action throws here even when no link was built, and both state
		// styles require their corner radius and border thickness as Floats.
		return ButtonViewData.PositiveButton(
			text = transformButtonText(
				text = positiveResponse.shortLabel,
				key = "MobileSdk.Creative.PositiveButton.TextCaseOption"
			),
			instanceGuid = positiveResponse.instanceGuid,
			token = positiveResponse.token,
			eventType = positiveResponse.signalType.toEventType(),
			showShadow = getNullableConfigurable<Boolean>("MobileSdk.Creative.PositiveButton.Shadow.Show")
				?: true,
			showAnimation = getNullableConfigurable<Boolean>("MobileSdk.Creative.PositiveButton.Animation.Show")
				?: true,
			action = positiveResponse.action ?: throw IllegalStateException(
				"Action missing in positive response"
			),
			default = ButtonStyleViewData(
				textStyleViewData = buttonTextViewData,
				cornerRadius = getConfigurable<Float>("MobileSdk.Creative.PositiveButton.Default.CornerRadius"),
				borderThickness = getConfigurable<Float>("MobileSdk.Creative.PositiveButton.Default.BorderThickness"),
				borderColor = createColorMap(
					keyLight = "MobileSdk.Creative.PositiveButton.Default.BorderColor.Light",
					keyDark = "MobileSdk.Creative.PositiveButton.Default.BorderColor.Dark"
				)
			),
			pressed = ButtonStyleViewData(
				textStyleViewData = createTextStyleViewData(
					keyFontFamily = "MobileSdk.Creative.PositiveButton.Pressed.Font.Family",
					keySize = "MobileSdk.Creative.PositiveButton.Pressed.Font.Size",
					keyColorLight = "MobileSdk.Creative.PositiveButton.Pressed.Font.Color.Light",
					keyColorDark = "MobileSdk.Creative.PositiveButton.Pressed.Font.Color.Dark",
					keyBackgroundColorLight = "MobileSdk.Creative.PositiveButton.Pressed.BackgroundColor.Light",
					keyBackgroundColorDark = "MobileSdk.Creative.PositiveButton.Pressed.BackgroundColor.Dark",
					defaultAlignment = View.TEXT_ALIGNMENT_CENTER
				),
				cornerRadius = getConfigurable<Float>("MobileSdk.Creative.PositiveButton.Pressed.CornerRadius"),
				borderThickness = getConfigurable<Float>("MobileSdk.Creative.PositiveButton.Pressed.BorderThickness"),
				borderColor = createColorMap(
					keyLight = "MobileSdk.Creative.PositiveButton.Pressed.BorderColor.Light",
					keyDark = "MobileSdk.Creative.PositiveButton.Pressed.BorderColor.Dark"
				)
			),
			minHeight = null,
			link = positiveResponseViewData,
			actionInExternalBrowser = getNullableConfigurable<Boolean>("MobileSdk.Placement.Action.Default.Mobile.Browser")
				?: false,
		)
	}


    /**
     * Builds the negative button view data from the creative's first non-positive response option,
     * reading its text case, colours, fonts, borders and flags from the placement configurables.
     * Returns null when the creative has no negative response option.
     */
    @VisibleForTesting
    internal fun transformNegativeButton(creative: Creative): ButtonViewData.NegativeButton? {
        // With more than one non-positive option, only the first is used.
        val negativeResponseOption = creative.responseOptions.firstOrNull { !it.isPositive }
            ?: return null
        // The flags and the style values fail differently. A missing flag takes its default:
        // closeOnPress false, shadow and animation true. A flag that is present but isn't "true"
        // (in any case) becomes false, even where the default is true. CornerRadius and
        // BorderThickness have no default, so a missing or non-numeric value throws
        // IllegalStateException and no button is built. For example, a CornerRadius of "8" gives
        // 8.0f, but "8px" throws. Default and Pressed read the same keys with a different state
        // segment, so both state styles must be configured. The default text alignment is centre in
        // both.
        return ButtonViewData.NegativeButton(
            instanceGuid = negativeResponseOption.instanceGuid,
            text = transformButtonText(
                negativeResponseOption.shortLabel,
                "MobileSdk.Creative.NegativeButton.TextCaseOption",
            ),
            token = negativeResponseOption.token,
            eventType = negativeResponseOption.signalType.toEventType(),
            closeOnPress = getPlacementConfigurables()["MobileSdk.Creative.NegativeButton.CloseOnPress"]?.toBoolean()
                ?: false,
            showShadow = getPlacementConfigurables()["MobileSdk.Creative.NegativeButton.Shadow.Show"]?.toBoolean()
                ?: true,
            showAnimation = getPlacementConfigurables()["MobileSdk.Creative.NegativeButton.Animation.Show"]?.toBoolean()
                ?: true,
            default = ButtonStyleViewData(
                textStyleViewData = createTextStyleViewData(
                    "MobileSdk.Creative.NegativeButton.Default.Font.Family",
                    "MobileSdk.Creative.NegativeButton.Default.Font.Size",
                    "MobileSdk.Creative.NegativeButton.Default.Font.Color.Light",
                    "MobileSdk.Creative.NegativeButton.Default.Font.Color.Dark",
                    keyBackgroundColorLight = "MobileSdk.Creative.NegativeButton.Default.BackgroundColor.Light",
                    keyBackgroundColorDark = "MobileSdk.Creative.NegativeButton.Default.BackgroundColor.Dark",
                    defaultAlignment = View.TEXT_ALIGNMENT_CENTER,
                ),
                cornerRadius = (
                    getPlacementConfigurables()["MobileSdk.Creative.NegativeButton.Default.CornerRadius"]
                        ?: error("MobileSdk.Creative.NegativeButton.Default.CornerRadius not available")
                    ).toFloatOrNull()
                    ?: error("MobileSdk.Creative.NegativeButton.Default.CornerRadius is not a Float"),
                borderThickness = (
                    getPlacementConfigurables()["MobileSdk.Creative.NegativeButton.Default.BorderThickness"]
                        ?: error("MobileSdk.Creative.NegativeButton.Default.BorderThickness not available")
                    ).toFloatOrNull()
                    ?: error("MobileSdk.Creative.NegativeButton.Default.BorderThickness is not a Float"),
                borderColor = createColorMap(
                    "MobileSdk.Creative.NegativeButton.Default.BorderColor.Light",
                    "MobileSdk.Creative.NegativeButton.Default.BorderColor.Dark",
                ),
            ),
            pressed = ButtonStyleViewData(
                textStyleViewData = createTextStyleViewData(
                    "MobileSdk.Creative.NegativeButton.Pressed.Font.Family",
                    "MobileSdk.Creative.NegativeButton.Pressed.Font.Size",
                    "MobileSdk.Creative.NegativeButton.Pressed.Font.Color.Light",
                    "MobileSdk.Creative.NegativeButton.Pressed.Font.Color.Dark",
                    keyBackgroundColorLight = "MobileSdk.Creative.NegativeButton.Pressed.BackgroundColor.Light",
                    keyBackgroundColorDark = "MobileSdk.Creative.NegativeButton.Pressed.BackgroundColor.Dark",
                    defaultAlignment = View.TEXT_ALIGNMENT_CENTER,
                ),
                cornerRadius = (
                    getPlacementConfigurables()["MobileSdk.Creative.NegativeButton.Pressed.CornerRadius"]
                        ?: error("MobileSdk.Creative.NegativeButton.Pressed.CornerRadius not available")
                    ).toFloatOrNull()
                    ?: error("MobileSdk.Creative.NegativeButton.Pressed.CornerRadius is not a Float"),
                borderThickness = (
                    getPlacementConfigurables()["MobileSdk.Creative.NegativeButton.Pressed.BorderThickness"]
                        ?: error("MobileSdk.Creative.NegativeButton.Pressed.BorderThickness not available")
                    ).toFloatOrNull()
                    ?: error("MobileSdk.Creative.NegativeButton.Pressed.BorderThickness is not a Float"),
                borderColor = createColorMap(
                    "MobileSdk.Creative.NegativeButton.Pressed.BorderColor.Light",
                    "MobileSdk.Creative.NegativeButton.Pressed.BorderColor.Dark",
                ),
            ),
            minHeight = null,
        )
    }

    // Builds the navigate button, which reads its settings from the placement configuration
    // and assembles the button view data.
    @VisibleForTesting
    internal fun transformNavigateButton(): ButtonViewData.NavigateButton? {
        // Only a value that parses to true shows the button. A missing key, false or any other
        // string returns null without reading the other navigate keys.
        val show = getNullableConfigurable<Boolean>("MobileSdk.Placement.NavigateButton.Show")

        if (show != true) {
            return null
        }

        // Once the button is shown, the text content and both state styles are required. The event
        // type is always SignalDismissal, close on press defaults to true, and the margin is null
        // unless all four values are given.
        return ButtonViewData.NavigateButton(
            text = transformButtonText(
                text = getConfigurable("MobileSdk.Placement.NavigateButton.Text.Content"),
                key = "MobileSdk.Placement.NavigateButton.TextCaseOption"
            ),
            eventType = EventType.SignalDismissal,
            showShadow = getNullableConfigurable("MobileSdk.Placement.NavigateButton.Shadow.Show") ?: true,
            showAnimation = getNullableConfigurable("MobileSdk.Placement.NavigateButton.Animation.Show") ?: true,
            default = ButtonStyleViewData(
                textStyleViewData = createTextStyleViewData(
                    keyFontFamily = "MobileSdk.Placement.NavigateButton.Default.Font.Family",
                    keySize = "MobileSdk.Placement.NavigateButton.Default.Font.Size",
                    keyColorLight = "MobileSdk.Placement.NavigateButton.Default.Font.Color.Light",
                    keyColorDark = "MobileSdk.Placement.NavigateButton.Default.Font.Color.Dark",
                    keyBackgroundColorLight = "MobileSdk.Placement.NavigateButton.Default.BackgroundColor.Light",
                    keyBackgroundColorDark = "MobileSdk.Placement.NavigateButton.Default.BackgroundColor.Dark",
                    defaultAlignment = View.TEXT_ALIGNMENT_CENTER
                ),
                cornerRadius = getConfigurable("MobileSdk.Placement.NavigateButton.Default.CornerRadius"),
                borderThickness = getConfigurable("MobileSdk.Placement.NavigateButton.Default.BorderThickness"),
                borderColor = createColorMap(
                    keyLight = "MobileSdk.Placement.NavigateButton.Default.BorderColor.Light",
                    keyDark = "MobileSdk.Placement.NavigateButton.Default.BorderColor.Dark"
                )
            ),
            pressed = ButtonStyleViewData(
                textStyleViewData = createTextStyleViewData(
                    keyFontFamily = "MobileSdk.Placement.NavigateButton.Pressed.Font.Family",
                    keySize = "MobileSdk.Placement.NavigateButton.Pressed.Font.Size",
                    keyColorLight = "MobileSdk.Placement.NavigateButton.Pressed.Font.Color.Light",
                    keyColorDark = "MobileSdk.Placement.NavigateButton.Pressed.Font.Color.Dark",
                    keyBackgroundColorLight = "MobileSdk.Placement.NavigateButton.Pressed.BackgroundColor.Light",
                    keyBackgroundColorDark = "MobileSdk.Placement.NavigateButton.Pressed.BackgroundColor.Dark",
                    defaultAlignment = View.TEXT_ALIGNMENT_CENTER
                ),
                cornerRadius = getConfigurable("MobileSdk.Placement.NavigateButton.Pressed.CornerRadius"),
                borderThickness = getConfigurable("MobileSdk.Placement.NavigateButton.Pressed.BorderThickness"),
                borderColor = createColorMap(
                    keyLight = "MobileSdk.Placement.NavigateButton.Pressed.BorderColor.Light",
                    keyDark = "MobileSdk.Placement.NavigateButton.Pressed.BorderColor.Dark"
                )
            ),
            closeOnPress = getNullableConfigurable("MobileSdk.Placement.NavigateButton.CloseOnPress") ?: true,
            margin = transformOptionalBoundingBox("MobileSdk.Placement.NavigateButton.Margin"),
            minHeight = getNullableConfigurable("MobileSdk.Placement.NavigateButton.MinHeight")
        )
    }


    /**
     * Returns null when the flag for this position is not true or when the copy content is
     * missing. Both positions share one content key and one style.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformBeforeOfferContent(offerIndex: Int): TextViewData? {
        // The first offer and all later offers have separate visibility flags
        if (offerIndex == 0) {
            if (getNullableConfigurable<Boolean>("MobileSdk.Placement.BeforeOffer.Show.Position1") != true) return null
        }
        if (offerIndex > 0) {
            if (getNullableConfigurable<Boolean>("MobileSdk.Placement.BeforeOffer.Show.Position2+") != true) return null
        }
        // The style keys are read only when there is content, so a placement with no before-offer
        // copy needs none of them.
        return getNullableConfigurable<String>("MobileSdk.Placement.BeforeOffer.Copy.Content")?.let { copyContent ->
            val beforeOfferTextStyleViewData = createTextStyleViewData(
                keyFontFamily = "MobileSdk.Placement.BeforeOffer.Copy.Font.Family",
                keySize = "MobileSdk.Placement.BeforeOffer.Copy.Font.Size",
                keyColorLight = "MobileSdk.Placement.BeforeOffer.Copy.Font.Color.Light",
                keyColorDark = "MobileSdk.Placement.BeforeOffer.Copy.Font.Color.Dark",
                keyAlignment = "MobileSdk.Placement.BeforeOffer.Copy.Alignment",
                keyLineSpacing = "MobileSdk.Placement.BeforeOffer.Copy.LineSpacing"
            )
            TextViewData(
                textStyleViewData = beforeOfferTextStyleViewData,
                text = copyContent
            )
        }
    }

    /**
     * Works like the before-offer copy, except that each position has its own content key while
     * both share one style.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformAfterOfferContent(offerIndex: Int): TextViewData? {
        // The first offer and all later offers have separate visibility flags
        if (offerIndex == 0) {
            if (getNullableConfigurable<Boolean>("MobileSdk.Placement.AfterOffer.Show.Position1") != true) return null
        }
        if (offerIndex > 0) {
            if (getNullableConfigurable<Boolean>("MobileSdk.Placement.AfterOffer.Show.Position2+") != true) return null
        }
        // For example, offer index 2 reads the Position2+ content key, and only if the Position2+
        // flag is true.
        val copyContent = if (offerIndex == 0) {
            getNullableConfigurable<String>("MobileSdk.Placement.AfterOffer.Copy.Position1.Content")
        } else {
            getNullableConfigurable<String>("MobileSdk.Placement.AfterOffer.Copy.Position2+.Content")
        }
        return copyContent?.let {
            val afterOfferTextStyleViewData = createTextStyleViewData(
                keyFontFamily = "MobileSdk.Placement.AfterOffer.Copy.Font.Family",
                keySize = "MobileSdk.Placement.AfterOffer.Copy.Font.Size",
                keyColorLight = "MobileSdk.Placement.AfterOffer.Copy.Font.Color.Light",
                keyColorDark = "MobileSdk.Placement.AfterOffer.Copy.Font.Color.Dark",
                keyAlignment = "MobileSdk.Placement.AfterOffer.Copy.Alignment",
                keyLineSpacing = "MobileSdk.Placement.AfterOffer.Copy.LineSpacing"
            )
            TextViewData(
                textStyleViewData = afterOfferTextStyleViewData,
                text = it
            )
        }
    }

    /**
     * The text is the title and copy joined by transformOfferText, styled with the general
     * creative font, colour, alignment and line spacing keys.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformOfferContent(copy: Map<String, String>): TextViewData {
        val content = transformOfferText(copy)
        val offerTextStyleViewData = createTextStyleViewData(
            keyFontFamily = "MobileSdk.Creative.Font.Family",
            keySize = "MobileSdk.Creative.Font.Size",
            keyColorLight = "MobileSdk.Creative.Font.Color.Light",
            keyColorDark = "MobileSdk.Creative.Font.Color.Dark",
            keyAlignment = "MobileSdk.Creative.Alignment",
            keyLineSpacing = "MobileSdk.Creative.LineSpacing"
        )
        return TextViewData(textStyleViewData = offerTextStyleViewData, text = content)
    }


    // Title style keys fall back to the general creative keys when no title-specific value is configured.
    @VisibleForTesting
    internal fun transformTitleContent(
        copy: Map<String, String>,
    ): TextViewData? = getNullableCreativeConfigurable("creative.title", copy)
        ?.takeIf { it.isNotEmpty() }
        ?.let { s ->
            TextViewData(
                textStyleViewData = createTextStyleViewData(
                    keyFontFamily = "MobileSdk.Creative.Title.Font.Family".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.Font.Family",
                    keySize = "MobileSdk.Creative.Title.Font.Size".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.Font.Size",
                    keyColorLight = "MobileSdk.Creative.Title.Font.Color.Light".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.Font.Color.Light",
                    keyColorDark = "MobileSdk.Creative.Title.Font.Color.Dark".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.Font.Color.Dark",
                    keyLineSpacing = "MobileSdk.Creative.Title.LineSpacing".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.LineSpacing",
                    keyAlignment = "MobileSdk.Creative.Title.Alignment".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.Alignment",
                ),
                text = s,
            )
        }

    /**
     * creative.copy is required here; a missing value throws and fails the placement.
     */
    @VisibleForTesting
    internal fun transformCopyContent(
        copy: Map<String, String>,
    ): TextViewData = TextViewData(
        text = getCreativeConfigurable("creative.copy", copy),
        textStyleViewData = createTextStyleViewData(
            keyFontFamily = "MobileSdk.Creative.Font.Family",
            keySize = "MobileSdk.Creative.Font.Size",
            keyColorLight = "MobileSdk.Creative.Font.Color.Light",
            keyColorDark = "MobileSdk.Creative.Font.Color.Dark",
            keyLineSpacing = "MobileSdk.Creative.LineSpacing",
            keyAlignment = "MobileSdk.Creative.Alignment",
        ),
    )

    @VisibleForTesting
    internal fun transformOfferText(copy: Map<String, String>): String {
        val copyText = getCreativeConfigurable("creative.copy", copy)
        val titleText = getNullableCreativeConfigurable("creative.title", copy)
        // For example, title Save and copy 20% off give "Save 20% off"; with no title the copy
        // alone is returned.
        return titleText?.let { "$it $copyText" } ?: copyText
    }

    /**
     * All four colours are required. The positive button builds this indicator whenever its action
     * is Url.
     */
    @VisibleForTesting
    internal fun transformLoadingIndicator(): LoadingIndicatorViewData = LoadingIndicatorViewData(
        foregroundColor = createColorMap(
            keyLight = "MobileSdk.Placement.LoadingIndicator.ForegroundColor.Light",
            keyDark = "MobileSdk.Placement.LoadingIndicator.ForegroundColor.Dark",
        ),
        backgroundColor = createColorMap(
            keyLight = "MobileSdk.Placement.LoadingIndicator.BackgroundColor.Light",
            keyDark = "MobileSdk.Placement.LoadingIndicator.BackgroundColor.Dark",
        ),
    )

    /**
     * Returns null when the copy has no disclaimer. The background is optional and is null unless
     * both its light and dark keys are set.
     */
    @VisibleForTesting
    internal fun transformDisclaimer(copy: Map<String, String>): TextViewData? = getNullableCreativeConfigurable("creative.disclaimer", copy)
        ?.let { disclaimerText ->
            TextViewData(
                textStyleViewData = createTextStyleViewData(
                    keyFontFamily = "MobileSdk.Creative.Disclaimer.Font.Family",
                    keySize = "MobileSdk.Creative.Disclaimer.Font.Size",
                    keyColorLight = "MobileSdk.Creative.Disclaimer.Font.Color.Light",
                    keyColorDark = "MobileSdk.Creative.Disclaimer.Font.Color.Dark",
                    keyLineSpacing = "MobileSdk.Creative.Disclaimer.LineSpacing",
                    keyAlignment = "MobileSdk.Creative.Disclaimer.Alignment",
                    keyBackgroundColorLight = "MobileSdk.Creative.Disclaimer.BackgroundColor.Light",
                    keyBackgroundColorDark = "MobileSdk.Creative.Disclaimer.BackgroundColor.Dark",
                ),
                text = disclaimerText,
            )
        }
    /**
     * Each privacy link is shown only when its Link key is non-empty. Its Content key and its
     * font, colour and line spacing keys then become required, while alignment and background may
     * be missing.
     */
    private fun transformFooterView(isEmbeddedPlacement: Boolean = false): FooterViewData {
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
        // The navigate button and its divider live in the footer, so every layout reads their
        // keys. The footer background is null unless both colours are set, and an unrecognised
        // alignment falls to end.
        return FooterViewData(
            showRoktPrivacyPolicy = showRoktPrivacyPolicy,
            showPartnerPrivacyPolicy = showPartnerPrivacyPolicy,
            separator = transformDividerView(isEmbeddedPlacement),
            backgroundColor = createNullableColorMap(
                keyLight = "MobileSdk.Placement.Footer.BackgroundColor.Light",
                keyDark = "MobileSdk.Placement.Footer.BackgroundColor.Dark"
            ),
            roktPrivacyPolicy = roktPrivacyPolicyViewData,
            partnerPrivacyPolicy = partnerPrivacyPolicyViewData,
            alignment = getGravity("MobileSdk.Placement.Footer.Alignment"),
            navigateButtonDivider = transformNavigateButtonDividerView(),
            navigateButton = transformNavigateButton(),
            privacyPolicyMargin = if (isEmbeddedPlacement) {
                // Embedded footers get only a top margin of 16; other layouts also get 16 at end
                // and start, in the top, end, bottom, start order used throughout.
                BoundingBox(SIZE_2X, 0, 0, 0)
            } else {
                BoundingBox(SIZE_2X, SIZE_2X, 0, SIZE_2X)
            }
        )
    }

    /**
     * The divider is hidden unless Show is true in any case. The margin defaults to 16 on top when
     * the key is missing or has fewer than four values, and a height that is not a whole number is
     * null.
     */
    @VisibleForTesting
    internal fun transformPlacementTitleDividerView(): DividerViewData {
        return DividerViewData(
            margin = transformOptionalBoundingBox(
                "MobileSdk.Placement.Title.Divider.Margin"
            ) ?: BoundingBox(SIZE_2X, 0, 0, 0),
            isVisible = getPlacementConfigurables()["MobileSdk.Placement.Title.Divider.Show"]?.toBoolean()
                ?: false,
            backgroundColor = createNullableColorMap(
                keyLight = "MobileSdk.Placement.Title.Divider.BackgroundColor.Light",
                keyDark = "MobileSdk.Placement.Title.Divider.BackgroundColor.Dark"
            ),
            height = getPlacementConfigurables()["MobileSdk.Placement.Title.Divider.Height"]?.toIntOrNull()
        )
    }

    // Builds the divider, navigate-button divider and title view data from placement configuration values.

    @VisibleForTesting
    internal fun transformDividerView(isEmbeddedPlacement: Boolean = false): DividerViewData {
        // A configured margin needs all four values. Otherwise the default depends on the
        // placement kind, the same way the footer's privacy link margin does.
        val margin =
            transformOptionalBoundingBox("MobileSdk.Placement.Footer.Divider.Margin") ?: if (isEmbeddedPlacement) {
                BoundingBox(SIZE_2X, 0, 0, 0)
            } else {
                BoundingBox(SIZE_2X, SIZE_2X, 0, SIZE_2X)
            }

        // Arguments are positional: visibility (default true), the colour map, the margin, then
        // the height.
        return DividerViewData(
            getNullableConfigurable("MobileSdk.Placement.Footer.Divider.Show") ?: true,
            createNullableColorMap(
                "MobileSdk.Placement.Footer.Divider.BackgroundColor.Light",
                "MobileSdk.Placement.Footer.Divider.BackgroundColor.Dark"
            ),
            margin,
            getNullableConfigurable("MobileSdk.Placement.Footer.Divider.Height")
        )
    }

    @VisibleForTesting
    internal fun transformNavigateButtonDividerView(): DividerViewData {
        // The navigate button divider is hidden by default, unlike the footer divider, and its
        // default margin is 16 on top.
        return DividerViewData(
            getNullableConfigurable("MobileSdk.Placement.NavigateButton.Divider.Show") ?: false,
            createNullableColorMap(
                "MobileSdk.Placement.NavigateButton.Divider.BackgroundColor.Light",
                "MobileSdk.Placement.NavigateButton.Divider.BackgroundColor.Dark"
            ),
            transformOptionalBoundingBox("MobileSdk.Placement.NavigateButton.Divider.Margin") ?: BoundingBox(SIZE_2X, 0, 0, 0),
            getNullableConfigurable("MobileSdk.Placement.NavigateButton.Divider.Height")
        )
    }

    /**
     * The content, fonts, line spacing, title background and close button colours are required;
     * the close circle colour is optional. The margin defaults to 16 at end and 4 at start.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformTitleView(): TitleViewData {
        return TitleViewData(
            getConfigurable("MobileSdk.Placement.Title.Content"),
            createTextStyleViewData(
                "MobileSdk.Placement.Title.Font.Family",
                "MobileSdk.Placement.Title.Font.Size",
                "MobileSdk.Placement.Title.Font.Color.Light",
                "MobileSdk.Placement.Title.Font.Color.Dark",
                "MobileSdk.Placement.Title.Alignment",
                "MobileSdk.Placement.Title.LineSpacing"
            ),
            createColorMap("MobileSdk.Placement.Title.BackgroundColor.Light", "MobileSdk.Placement.Title.BackgroundColor.Dark"),
            createColorMap(
                "MobileSdk.Placement.Title.CloseButton.Color.Light",
                "MobileSdk.Placement.Title.CloseButton.Color.Dark"
            ),
            createNullableColorMap(
                "MobileSdk.Placement.Title.CloseButtonCircle.Color.Light",
                "MobileSdk.Placement.Title.CloseButtonCircle.Color.Dark"
            ),
            getNullableConfigurable("MobileSdk.Placement.Title.CloseButton.ThinVariant") ?: false,
            getNullableConfigurable("MobileSdk.Placement.Title.WordWrap") ?: false,
            transformOptionalBoundingBox("MobileSdk.Placement.Title.Margin") ?: BoundingBox(0, SIZE_2X, 0, SIZE_0_5_X),
            getTitlePositioning(),
            getNullableConfigurable("MobileSdk.Placement.Title.CloseButton.Show.OnRight") ?: false
        )
    }


    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformEndMessage(): EndMessageViewData {
        // Reads the lazy map directly. Both content keys and all twelve style keys are required,
        // so ShowEndMessage without them fails the placement.
        val titleContent = placementConfigurables[END_MESSAGE_TITLE_CONTENT]
            ?: throw IllegalStateException("$END_MESSAGE_TITLE_CONTENT not available")
        val titleStyle = createTextStyleViewData(
            END_MESSAGE_TITLE_FONT_FAMILY,
            END_MESSAGE_TITLE_FONT_SIZE,
            END_MESSAGE_TITLE_FONT_COLOR_LIGHT,
            END_MESSAGE_TITLE_FONT_COLOR_DARK,
            END_MESSAGE_TITLE_ALIGNMENT,
            END_MESSAGE_TITLE_LINE_SPACING
        )
        val titleViewData = TextViewData(titleStyle, titleContent)
        val bodyContent = placementConfigurables[END_MESSAGE_BODY_CONTENT]
            ?: throw IllegalStateException("$END_MESSAGE_BODY_CONTENT not available")
        val bodyStyle = createTextStyleViewData(
            END_MESSAGE_BODY_FONT_FAMILY,
            END_MESSAGE_BODY_FONT_SIZE,
            END_MESSAGE_BODY_FONT_COLOR_LIGHT,
            END_MESSAGE_BODY_FONT_COLOR_DARK,
            END_MESSAGE_BODY_ALIGNMENT,
            END_MESSAGE_BODY_LINE_SPACING
        )
        val bodyViewData = TextViewData(bodyStyle, bodyContent)
        return EndMessageViewData(
            content = bodyViewData,
            title = titleViewData
        )
    }

    // Padding values are ordered top, end, bottom, start.
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformBoundingBox(configKey: String): BoundingBox {
        // A missing key becomes an empty string, which yields no numbers, so every side is 0. For
        // example, "8, 16" splits into 8, an empty part that is dropped, and 16, giving top 8, end
        // 16, bottom 0 and start 0; values after the fourth are ignored.
        val padding = placementConfigurables[configKey] ?: ""
        val paddingValues = padding.splitPadding()
        return BoundingBox(
            top = paddingValues.getOrNull(BoundingBox.INDEX_TOP) ?: 0,
            end = paddingValues.getOrNull(BoundingBox.INDEX_END) ?: 0,
            bottom = paddingValues.getOrNull(BoundingBox.INDEX_BOTTOM) ?: 0,
            start = paddingValues.getOrNull(BoundingBox.INDEX_START) ?: 0
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformOptionalBoundingBox(configKey: String): BoundingBox? {
        // Unlike transformBoundingBox, a partial value gives null rather than zeros: "8 16"
        // returns null, while "8 16 8 16" returns a full box.
        return placementConfigurables[configKey]?.let { padding ->
            val paddingValues = padding.splitPadding()
            val top = paddingValues.getOrNull(BoundingBox.INDEX_TOP)
            val end = paddingValues.getOrNull(BoundingBox.INDEX_END)
            val bottom = paddingValues.getOrNull(BoundingBox.INDEX_BOTTOM)
            val start = paddingValues.getOrNull(BoundingBox.INDEX_START)
            if (top != null && end != null && bottom != null && start != null) {
                BoundingBox(top, end, bottom, start)
            } else {
                null
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformImageBoundingBox(arrangement: CreativeTitleImageArrangement): BoundingBox? {
        // MinSpacing must be a whole number. It becomes the start margin for a Start arrangement
        // and the end margin for End. Other arrangements, or a missing or non-integer value, give
        // null; for example, MinSpacing 12 with End gives end 12 and zeros elsewhere.
        return placementConfigurables[CREATIVE_TITLE_WITH_IMAGE_MIN_SPACING]?.toIntOrNull()?.let { minSpacing ->
            when (arrangement) {
                CreativeTitleImageArrangement.Start -> BoundingBox(
                    top = 0,
                    end = 0,
                    bottom = 0,
                    start = minSpacing
                )

                CreativeTitleImageArrangement.End -> BoundingBox(
                    top = 0,
                    end = minSpacing,
                    bottom = 0,
                    start = 0
                )

                else -> null
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformOfferLayoutCode(): OfferLayoutCode {
        // Only MobileSdkOfferLayout1 maps to a layout; anything else throws and fails the
        // placement.
        return when (placement.offerLayoutCode) {
            OFFER_LAYOUT_1 -> OfferLayoutCode.Layout1
            else -> throw IllegalStateException("Unsupported offer layout code ${placement.offerLayoutCode}")
        }
    }

    @VisibleForTesting
    internal fun transformUpperViewWithoutFooterViewData(): UpperViewWithoutFooterViewData {
        // Everything here is optional. Corner radius and border thickness are null when missing or
        // not Float, the colour maps need both modes, and the padding falls back to zeros.
        return UpperViewWithoutFooterViewData(
            backgroundColor = createNullableColorMap(
                WITHOUT_FOOTER_BACKGROUND_COLOR_LIGHT,
                WITHOUT_FOOTER_BACKGROUND_COLOR_DARK
            ),
            cornerRadius = placementConfigurables[WITHOUT_FOOTER_CORNER_RADIUS]?.toFloatOrNull(),
            borderThickness = placementConfigurables[WITHOUT_FOOTER_BORDER_THICKNESS]?.toFloatOrNull(),
            borderColor = createNullableColorMap(
                WITHOUT_FOOTER_BORDER_COLOR_LIGHT,
                WITHOUT_FOOTER_BORDER_COLOR_DARK
            ),
            padding = transformBoundingBox(
                WITHOUT_FOOTER_PADDING
            )
        )
    }

    // Helpers that build text styles and colour maps from the placement configurables.

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun createTextStyleViewData(
        keyFontFamily: String,
        keySize: String,
        keyColorLight: String,
        keyColorDark: String,
        keyAlignment: String? = null,
        keyLineSpacing: String? = null,
        keyBackgroundColorLight: String? = null,
        keyBackgroundColorDark: String? = null,
        defaultAlignment: Int = View.TEXT_ALIGNMENT_VIEW_START
    ): TextStyleViewData {
        // Family, size and both colours are always required. Alignment uses defaultAlignment when
        // its key is null, missing or unknown. Line spacing is required only when its key is given
        // and is 0f otherwise. The background needs both keys to be passed and is still null
        // unless both values are set.
        return TextStyleViewData(
            family = getConfigurable<String>(keyFontFamily),
            color = createColorMap(keyColorLight, keyColorDark),
            size = getConfigurable<Float>(keySize),
            alignment = getAlignment(keyAlignment, defaultAlignment),
            lineSpacing = if (keyLineSpacing != null) {
                getConfigurable<Float>(keyLineSpacing)
            } else {
                0f
            },
            background = if (keyBackgroundColorDark != null && keyBackgroundColorLight != null) {
                createNullableColorMap(keyBackgroundColorLight, keyBackgroundColorDark)
            } else {
                null
            }
        )
    }

    // Keys of the colour maps: 0 is the light mode colour, 1 the dark mode colour.
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun createColorMap(keyLight: String, keyDark: String): Map<Int, String> {
        // Both the light and dark colours are required strings and are stored without any format
        // check, under 0 for light and 1 for dark.
        return mapOf(
            0 to getConfigurable<String>(keyLight),
            1 to getConfigurable<String>(keyDark)
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun createNullableColorMap(keyLight: String, keyDark: String): Map<Int, String>? {
        // Unlike createColorMap, a missing colour makes the whole map null rather than throwing,
        // so one mode cannot be set on its own.
        val light = getNullableConfigurable<String>(keyLight)
        val dark = getNullableConfigurable<String>(keyDark)
        return if (light != null && dark != null) {
            mapOf(0 to light, 1 to dark)
        } else {
            null
        }
    }

    @VisibleForTesting
    internal inline fun <reified T> getConfigurable(key: String): T {
        // A missing key throws IllegalStateException, and so does error() below, so
        // transformPlacement catches both.
        val value = getPlacementConfigurables()[key] ?: throw IllegalStateException("$key not available")

        // Dispatches on the reified type. For example, "12" as Int gives 12, while "12.5" as Int
        // throws. A Boolean never fails, since any value other than true in any case becomes
        // false, and any other requested type throws even when the key exists.
        return when (T::class) {
            String::class -> value as T
            Float::class -> value.toFloatOrNull() as? T ?: error("$key is not a Float")
            Double::class -> value.toDoubleOrNull() as? T ?: error("$key is not a Double")
            Int::class -> value.toIntOrNull() as? T ?: error("$key is not an Int")
            Long::class -> value.toLongOrNull() as? T ?: error("$key is not a Long")
            Boolean::class -> value.toBoolean() as? T ?: error("$key is not a Boolean")
            else -> error("$key is not in correct format")
        }
    }

    @VisibleForTesting
    internal inline fun <reified T> getNullableConfigurable(key: String): T? {
        val value = getPlacementConfigurables()[key]

        // Missing keys and unparseable numbers give null rather than throwing, so callers supply
        // defaults with ?:; for example, "abc" as Int is null. An unsupported type still throws,
        // whether or not the key is present.
        return when (T::class) {
            String::class -> value as T?
            Float::class -> value?.toFloatOrNull() as T?
            Double::class -> value?.toDoubleOrNull() as T?
            Int::class -> value?.toIntOrNull() as T?
            Long::class -> value?.toLongOrNull() as T?
            Boolean::class -> value?.toBoolean() as T?
            else -> error("$key is not in correct format")
        }
    }

    @VisibleForTesting
    internal fun getCreativeConfigurable(key: String, copy: Map<String, String>): String {
        // Reads from the creative's copy map, not the placement configurables; a missing key
        // throws.
        return copy[key] ?: error("$key not available")
    }

    @VisibleForTesting
    internal fun getNullableCreativeConfigurable(key: String, copy: Map<String, String>): String? {
        return copy[key]
    }

    @VisibleForTesting
    internal fun getAlignment(key: String?, default: Int = View.TEXT_ALIGNMENT_VIEW_START): Int {
        // Only the lowercase strings start, center and end are recognised, mapping to
        // view-relative start, centre and view-relative end; anything else returns the caller's
        // default.
        return when (getPlacementConfigurables()[key]) {
            "start" -> View.TEXT_ALIGNMENT_VIEW_START
            "center" -> View.TEXT_ALIGNMENT_CENTER
            "end" -> View.TEXT_ALIGNMENT_VIEW_END
            else -> default
        }
    }

    @VisibleForTesting
    internal fun getGravity(key: String?): Int {
        // Unlike getAlignment, there is no caller default: a missing or unknown value gives end
        // gravity.
        return when (getPlacementConfigurables()[key]) {
            "start" -> {
                GravityCompat.START
            }

            "center" -> {
                Gravity.CENTER
            }

            else -> {
                GravityCompat.END
            }
        }
    }

    @VisibleForTesting
    internal fun transformButtonText(text: String, key: String?): String {
        // UpperCase uses the device's default locale, and TitleCase goes through toTitleCase.
        // AsTyped, any other value and a missing key all leave the text unchanged.
        return when (getPlacementConfigurables()[key]) {
            "UpperCase" -> text.uppercase(Locale.getDefault())
            "TitleCase" -> text.toTitleCase()
            "AsTyped" -> text
            else -> text
        }
    }

    @VisibleForTesting
    internal fun getTitlePositioning(): TitlePositioning {
        // Only bottom changes the position; every other value, and a missing key, gives inline.
        return when (getPlacementConfigurables()["MobileSdk.Placement.Title.Position"]) {
            "inline" -> TitlePositioning.Inline
            "bottom" -> TitlePositioning.Bottom
            else -> TitlePositioning.Inline
        }
    }

    @VisibleForTesting
    internal fun getCreativeImageUrl(offerIndex: Int, copy: Map<String, String>): String? {
        val imageKey = "creative.image.src"
        // Hidden suppresses the image at every position, whatever the position flags say.
        val shouldHIdeImage = getImageVisibility(ImageVisibilityKey) == "Hidden"

        // A position flag hides the image only when it parses to false. A missing key shows it,
        // but any present value other than true, such as no, also hides it. The image itself is
        // optional in the copy, so the result can still be null.
        if (offerIndex == 0 &&
            getNullableConfigurable<Boolean>(FirstPositionKey) != false &&
            !shouldHIdeImage
        ) {
            return getNullableCreativeConfigurable(imageKey, copy)
        }

        if (offerIndex > 0 &&
            getNullableConfigurable<Boolean>(FollowingPositionKey) != false &&
            !shouldHIdeImage
        ) {
            return getNullableCreativeConfigurable(imageKey, copy)
        }

        return null
    }

    @VisibleForTesting
    internal fun getIsPositiveButtonFirst(): Boolean {
        // A missing key means positive first; any other value puts the negative button first.
        val responseOrder = getNullableConfigurable<String>(ResponseOrderKey) ?: "positiveFirst"
        return responseOrder == "positiveFirst"
    }

    @VisibleForTesting
    internal fun getIsButtonsStacked(): Boolean {
        // A missing key means stacked; any other value lays the buttons out unstacked.
        val isButtonsStacked = getNullableConfigurable<String>(ButtonDisplayKey) ?: "Stacked"
        return isButtonsStacked == "Stacked"
    }

    @VisibleForTesting
    internal fun getImageVisibility(key: String?): String {
        val strImageVisibility: String? = getPlacementConfigurables()[key]
        // Visible and Hidden pass through unchanged; anything else, including a missing key,
        // becomes HideOnDark.
        return when (strImageVisibility) {
            "Visible", "Hidden" -> strImageVisibility
            else -> "HideOnDark"
        }
    }

    private fun SignalType.toEventType(): EventType {
        // Maps the two signal types one to one onto their event types.
        return when (this) {
            SignalType.SignalResponse -> EventType.SignalResponse
            SignalType.SignalGatedResponse -> EventType.SignalGatedResponse
        }
    }

    // Relative links are resolved against the API host
    private fun getTransformedLink(link: String): String {
        // A custom URL set on the legacy implementation takes the place of the built-in host.
        // Trailing slashes are trimmed, so a link starting with a slash joins with exactly one.
        val baseUrl = RoktLegacy.roktImplementation.customUrl?.trimEnd('/') ?: "https://mobile-api.example"
        // Links that URLUtil accepts as valid pass through unchanged; anything else, such as a
        // bare path, is appended to the base.
        return if (URLUtil.isValidUrl(link)) {
            link
        } else {
            "$baseUrl$link"
        }
    }


    companion object {
        private const val SHOW_END_MESSAGE = "ShowEndMessage"
        private const val POSITION1 = "Position1"
        private const val POSITION2PLUS = "Position2+"
        private const val VISIBLE = "Visible"
        private const val HIDDEN = "Hidden"
        private const val HIDE_ON_DARK = "HideOnDark"
        private const val CIRCLE_WITH_TEXT = "circleWithText"
        private const val DASHES = "dashes"
        private const val TEXT = "text"
        private const val POSITIVE_FIRST = "positiveFirst"
        private const val STACKED = "Stacked"
        private const val START = "start"
        private const val CENTER = "center"
        private const val END = "end"
        private const val OFFER_LAYOUT1 = "MobileSdkOfferLayout1"
        private const val AS_TYPED = "AsTyped"
        private const val TITLE_CASE = "TitleCase"
        private const val UPPER_CASE = "UpperCase"
        private const val DEFAULT_PLACEMENT_INDICATOR = 1
        /**
         * The dash size used when the width or height key is missing or not a whole number: 32
         * wide and 4 high.
         */
        private const val DEFAULT_DASH_INDICATOR_WIDTH = 32
        private const val DEFAULT_DASH_INDICATOR_HEIGHT = 4
        /**
         * The 16 unit used for the default divider, title and footer margins; SIZE_0_5_X is 4,
         * used at the title's start.
         */
        private const val SIZE_2X = 16
        private const val SIZE_0_5_X = 4
        private const val INLINE = "inline"
        private const val BOTTOM = "bottom"
        private const val PAGE_INDICATOR_MARGIN_KEY = "MobileSdk.Placement.PageIndicator.Margin"
        private const val PAGE_INDICATOR_LOCATION_KEY = "MobileSdk.Placement.PageIndicator.Location"
        /**
         * Diameter and padding are required Float keys for both circle indicators, and a missing
         * or non-numeric value fails the placement.
         */
        private const val PAGE_INDICATOR_DIAMETER_KEY = "MobileSdk.Placement.PageIndicator.Diameter"
        private const val PAGE_INDICATOR_PADDING_KEY = "MobileSdk.Placement.PageIndicator.Padding"
        private const val PAGE_INDICATOR_START_NUMBER_COUNTER_KEY = "MobileSdk.Placement.PageIndicator.StartNumberCounter"

        private const val PAGE_INDICATOR_SEEN_COLOR_LIGHT_KEY = "MobileSdk.Placement.PageIndicator.Seen.Color.Light"
        private const val PAGE_INDICATOR_SEEN_COLOR_DARK_KEY = "MobileSdk.Placement.PageIndicator.Seen.Color.Dark"
        private const val PAGE_INDICATOR_UNSEEN_COLOR_LIGHT_KEY = "MobileSdk.Placement.PageIndicator.Unseen.Color.Light"
        private const val PAGE_INDICATOR_UNSEEN_COLOR_DARK_KEY = "MobileSdk.Placement.PageIndicator.Unseen.Color.Dark"

        private const val PAGE_INDICATOR_SEEN_FONT_FAMILY_KEY = "MobileSdk.Placement.PageIndicator.Seen.Font.Family"
        private const val PAGE_INDICATOR_SEEN_FONT_SIZE_KEY = "MobileSdk.Placement.PageIndicator.Seen.Font.Size"
        private const val PAGE_INDICATOR_SEEN_FONT_COLOR_LIGHT_KEY = "MobileSdk.Placement.PageIndicator.Seen.Font.Color.Light"
        private const val PAGE_INDICATOR_SEEN_FONT_COLOR_DARK_KEY = "MobileSdk.Placement.PageIndicator.Seen.Font.Color.Dark"
        private const val PAGE_INDICATOR_UNSEEN_FONT_FAMILY_KEY = "MobileSdk.Placement.PageIndicator.Unseen.Font.Family"
        private const val PAGE_INDICATOR_UNSEEN_FONT_SIZE_KEY = "MobileSdk.Placement.PageIndicator.Unseen.Font.Size"
        private const val PAGE_INDICATOR_UNSEEN_FONT_COLOR_LIGHT_KEY = "MobileSdk.Placement.PageIndicator.Unseen.Font.Color.Light"
        private const val PAGE_INDICATOR_UNSEEN_FONT_COLOR_DARK_KEY = "MobileSdk.Placement.PageIndicator.Unseen.Font.Color.Dark"
        const val END_MESSAGE_TITLE_CONTENT = "MobileSdk.Placement.EndMessage.Title.Content"
        const val END_MESSAGE_TITLE_FONT_FAMILY = "MobileSdk.Placement.EndMessage.Title.Font.Family"
        const val END_MESSAGE_TITLE_FONT_SIZE = "MobileSdk.Placement.EndMessage.Title.Font.Size"
        const val END_MESSAGE_TITLE_FONT_COLOR_LIGHT = "MobileSdk.Placement.EndMessage.Title.Font.Color.Light"
        const val END_MESSAGE_TITLE_FONT_COLOR_DARK = "MobileSdk.Placement.EndMessage.Title.Font.Color.Dark"
        const val END_MESSAGE_TITLE_ALIGNMENT = "MobileSdk.Placement.EndMessage.Title.Alignment"
        const val END_MESSAGE_TITLE_LINE_SPACING = "MobileSdk.Placement.EndMessage.Title.LineSpacing"
        const val END_MESSAGE_BODY_CONTENT = "MobileSdk.Placement.EndMessage.Body.Content"
        const val END_MESSAGE_BODY_FONT_FAMILY = "MobileSdk.Placement.EndMessage.Body.Font.Family"
        const val END_MESSAGE_BODY_FONT_SIZE = "MobileSdk.Placement.EndMessage.Body.Font.Size"
        const val END_MESSAGE_BODY_FONT_COLOR_LIGHT = "MobileSdk.Placement.EndMessage.Body.Font.Color.Light"
        const val END_MESSAGE_BODY_FONT_COLOR_DARK = "MobileSdk.Placement.EndMessage.Body.Font.Color.Dark"
        const val END_MESSAGE_BODY_ALIGNMENT = "MobileSdk.Placement.EndMessage.Body.Alignment"
        const val END_MESSAGE_BODY_LINE_SPACING = "MobileSdk.Placement.EndMessage.Body.LineSpacing"
        /**
         * Read as a whole number by transformImageBoundingBox and ignored when it does not parse.
         */
        const val CREATIVE_TITLE_WITH_IMAGE_MIN_SPACING = "MobileSdk.Creative.TitleWithImage.MinSpacing"
        const val OFFER_LAYOUT_1 = "MobileSdkOfferLayout1"
        const val WITHOUT_FOOTER_BACKGROUND_COLOR_LIGHT = "MobileSdk.Placement.WithoutFooter.BackgroundColor.Light"
        const val WITHOUT_FOOTER_BACKGROUND_COLOR_DARK = "MobileSdk.Placement.WithoutFooter.BackgroundColor.Dark"
        const val WITHOUT_FOOTER_CORNER_RADIUS = "MobileSdk.Placement.WithoutFooter.CornerRadius"
        const val WITHOUT_FOOTER_BORDER_THICKNESS = "MobileSdk.Placement.WithoutFooter.BorderThickness"
        const val WITHOUT_FOOTER_BORDER_COLOR_LIGHT = "MobileSdk.Placement.WithoutFooter.BorderColor.Light"
        const val WITHOUT_FOOTER_BORDER_COLOR_DARK = "MobileSdk.Placement.WithoutFooter.BorderColor.Dark"
        const val WITHOUT_FOOTER_PADDING = "MobileSdk.Placement.WithoutFooter.Padding"
        /**
         * The image position flags read by getCreativeImageUrl, where only a value that parses to
         * false hides the image.
         */
        @VisibleForTesting
        internal const val FirstPositionKey = "MobileSdk.Creative.Image.Show.Position1"

        @VisibleForTesting
        internal const val FollowingPositionKey = "MobileSdk.Creative.Image.Show.Position2+"

        @VisibleForTesting
        internal const val ResponseOrderKey = "MobileSdk.Creative.ResponseOrder"

        @VisibleForTesting
        internal const val ButtonDisplayKey = "MobileSdk.Creative.ButtonDisplay"

        @VisibleForTesting
        internal const val ImageVisibilityKey = "MobileSdk.Creative.Image.Visibility"
    }
}

/** "top end bottom start" (spaces or commas between) to its whole numbers; other parts are dropped. */
internal fun String.splitPadding(): List<Int> =
    split(' ', ',').mapNotNull { it.trim().toFloatOrNull()?.toInt() }
