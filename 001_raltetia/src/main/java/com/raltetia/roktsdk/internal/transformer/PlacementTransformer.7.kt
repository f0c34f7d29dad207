package com.raltetia.roktsdk.internal.transformer

import com.raltetia.roktsdk.internal.viewdata.BoundingBox
import com.raltetia.roktsdk.internal.viewdata.PageIndicatorLocation
import com.raltetia.roktsdk.internal.viewdata.PageIndicatorViewData
import com.raltetia.roktsdk.internal.viewdata.TextStyleViewData
import com.raltetia.roktsdk.internal.viewdata.TextViewData

// Builders for the page indicator view data (dashes and text indicators), which read their
// settings from the placement configurables.
private const val PAGE_INDICATOR_LOCATION =
    "MobileSdk.Placement.PageIndicator.Location"
private const val PAGE_INDICATOR_MARGIN =
    "MobileSdk.Placement.PageIndicator.Margin"
private const val PAGE_INDICATOR_TEXT_CONTENT =
    "MobileSdk.Placement.PageIndicator.Text.Content"
private const val KEY_DASHES_WIDTH =
    "MobileSdk.Placement.PageIndicator.Dashes.Width"
private const val KEY_DASHES_HEIGHT =
    "MobileSdk.Placement.PageIndicator.Dashes.Height"
/**
 * Dash spacing is read from the Padding key, not a Dashes key.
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

class PlacementTransformer {

    companion object

    /**
     * Builds the dashes indicator for the page at realPageIndex out of totalOffers pages.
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
        // Unlike width and height, spacing is read with no fallback.
        val dashesSpacing: Float = getConfigurable<Float>(KEY_DASHES_SPACING)
        val location = PageIndicatorLocation.valueOfOrDefault(
            getNullableConfigurable<String>(PAGE_INDICATOR_LOCATION),
        )
        val boundingBox: BoundingBox = transformOptionalBoundingBox(PAGE_INDICATOR_MARGIN)
        // Missing or non-numeric dash sizes fall back to the default size
        val dashesWidth: Int = try {
            // toInt accepts only whole numbers, so a value like "1.5" also throws and falls back
            // to 32.
            getNullableConfigurable<String>(KEY_DASHES_WIDTH)?.toInt() ?: 32
        } catch (e: NumberFormatException) {
            32
        }
        val dashesHeight: Int = try {
            getNullableConfigurable<String>(KEY_DASHES_HEIGHT)?.toInt() ?: 4
        } catch (e: NumberFormatException) {
            4
        }
        // The current page counts as seen, so seen is realPageIndex + 1 and the rest are unseen;
        // with realPageIndex 0 of 3 offers that is 1 seen and 2 unseen, and on the last page
        // (index 2) it is 3 seen and 0 unseen.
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
     * Builds the text indicator, whose text content is read with no fallback.
     */
    private fun transformTextIndicator(realPageIndex: Int, totalOffers: Int): PageIndicatorViewData.TextIndicatorViewData {
        val location = PageIndicatorLocation.valueOfOrDefault(
            getNullableConfigurable<String>(PAGE_INDICATOR_LOCATION),
        )
        val boundingBox: BoundingBox = transformOptionalBoundingBox(PAGE_INDICATOR_MARGIN)
        val text: String = getConfigurable<String>(PAGE_INDICATOR_TEXT_CONTENT)
        val textStyleViewData: TextStyleViewData = createTextStyleViewData(
            PAGE_INDICATOR_TEXT_FONT_FAMILY,
            PAGE_INDICATOR_TEXT_FONT_SIZE,
            PAGE_INDICATOR_TEXT_COLOR_LIGHT,
            PAGE_INDICATOR_TEXT_COLOR_DARK,
            PAGE_INDICATOR_TEXT_ALIGNMENT,
            PAGE_INDICATOR_TEXT_LINE_SPACING,
        )
        // Same seen and remaining split as the dashes indicator, so both styles agree on which
        // page is current.
        return PageIndicatorViewData.TextIndicatorViewData(
            realPageIndex + 1,
            totalOffers - (realPageIndex + 1),
            location,
            boundingBox,
            TextViewData(textStyleViewData, text),
        )
    }
}
