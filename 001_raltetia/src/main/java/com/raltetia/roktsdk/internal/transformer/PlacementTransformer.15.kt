package com.raltetia.roktsdk.internal.transformer

import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.api.models.Placement
import com.raltetia.roktsdk.internal.viewdata.BoundingBox
import com.raltetia.roktsdk.internal.viewdata.CreativeTitleImageArrangement
import com.raltetia.roktsdk.internal.viewdata.EndMessageViewData
import com.raltetia.roktsdk.internal.viewdata.OfferLayoutCode
import com.raltetia.roktsdk.internal.viewdata.TextViewData
import com.raltetia.roktsdk.internal.viewdata.UpperViewWithoutFooterViewData

/**
 * Builds view data from configurable values looked up by the keys below. Colours come in light and
 * dark pairs.
 */
@Suppress("TooManyFunctions")
class PlacementTransformer(private val placement: Placement) {
    companion object {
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
        const val CREATIVE_TITLE_WITH_IMAGE_MIN_SPACING = "MobileSdk.Creative.TitleWithImage.MinSpacing"
        const val OFFER_LAYOUT_1 = "MobileSdkOfferLayout1"
        const val WITHOUT_FOOTER_BACKGROUND_COLOR_LIGHT = "MobileSdk.Placement.WithoutFooter.BackgroundColor.Light"
        const val WITHOUT_FOOTER_BACKGROUND_COLOR_DARK = "MobileSdk.Placement.WithoutFooter.BackgroundColor.Dark"
        const val WITHOUT_FOOTER_CORNER_RADIUS = "MobileSdk.Placement.WithoutFooter.CornerRadius"
        const val WITHOUT_FOOTER_BORDER_THICKNESS = "MobileSdk.Placement.WithoutFooter.BorderThickness"
        const val WITHOUT_FOOTER_BORDER_COLOR_LIGHT = "MobileSdk.Placement.WithoutFooter.BorderColor.Light"
        const val WITHOUT_FOOTER_BORDER_COLOR_DARK = "MobileSdk.Placement.WithoutFooter.BorderColor.Dark"
        const val WITHOUT_FOOTER_PADDING = "MobileSdk.Placement.WithoutFooter.Padding"
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformEndMessage(): EndMessageViewData {
        // Title and body content are required, and a missing key throws IllegalStateException
        // instead of producing empty text.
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
            body = bodyViewData,
            title = titleViewData
        )
    }

    // Padding values are ordered top, end, bottom, start.
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformBoundingBox(configKey: String): BoundingBox {
        // A missing key becomes empty text, and any side that splitPadding does not yield defaults
        // to 0, so this never returns null. For example, if splitPadding yields [8, 4], the box is
        // top 8, end 4, bottom 0, start 0.
        val padding = placementConfigurables[configKey] ?: ""
        val paddingValues = padding.splitPadding()
        return BoundingBox(
            top = paddingValues.getOrNull(0) ?: 0,
            end = paddingValues.getOrNull(1) ?: 0,
            bottom = paddingValues.getOrNull(2) ?: 0,
            start = paddingValues.getOrNull(3) ?: 0
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformOptionalBoundingBox(configKey: String): BoundingBox? {
        return placementConfigurables[configKey]?.let { padding ->
            val paddingValues = padding.splitPadding()
            val top = paddingValues.getOrNull(0)
            val end = paddingValues.getOrNull(1)
            val bottom = paddingValues.getOrNull(2)
            val start = paddingValues.getOrNull(3)
            // All four sides must be present, otherwise the result is null. This differs from
            // transformBoundingBox, which fills missing sides with 0. For example, if splitPadding
            // yields [8, 4], this returns null.
            if (top != null && end != null && bottom != null && start != null) {
                BoundingBox(top, end, bottom, start)
            } else {
                null
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformImageBoundingBox(arrangement: CreativeTitleImageArrangement): BoundingBox? {
        // A missing value, or one that is not an integer, gives null for every arrangement. Start
        // puts the spacing on the start side only, End puts it on the end side only, and any other
        // arrangement gives null.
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
        // OFFER_LAYOUT_1 is the only supported code; any other value throws.
        return when (placement.offerLayoutCode) {
            OFFER_LAYOUT_1 -> OfferLayoutCode.Layout1
            else -> throw IllegalStateException("Unsupported offer layout code ${placement.offerLayoutCode}")
        }
    }

    @VisibleForTesting
    internal fun transformUpperViewWithoutFooterViewData(): UpperViewWithoutFooterViewData {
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
            margin = transformBoundingBox(
                WITHOUT_FOOTER_PADDING
            )
        )
    }
}
