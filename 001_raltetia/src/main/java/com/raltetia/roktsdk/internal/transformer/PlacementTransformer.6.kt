package com.raltetia.roktsdk.internal.transformer

import com.raltetia.roktsdk.internal.viewdata.PageIndicatorLocation
import com.raltetia.roktsdk.internal.viewdata.PageIndicatorViewData

internal class PlacementTransformer {

    companion object {
        private const val PAGE_INDICATOR_MARGIN_KEY = "MobileSdk.Placement.PageIndicator.Margin"
        private const val PAGE_INDICATOR_LOCATION_KEY = "MobileSdk.Placement.PageIndicator.Location"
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
    }

    // Start of Indicator logic

    private fun transformCircleWithTextIndicator(
        realIndex: Int,
        realTotalOffers: Int
    ): PageIndicatorViewData.CircleWithTextIndicatorViewData {
        // realIndex is zero-based and the current page counts as seen. For example, realIndex 2 of
        // 5 offers gives 3 seen and 2 unseen. Nothing checks realIndex against realTotalOffers, so
        // an index past the end gives a negative unseen count.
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
        // Padding is required. A missing key or a value that does not parse as a Float throws
        // IllegalStateException, and the whole indicator fails to build.
        val paddingValue = getPlacementConfigurables()[PAGE_INDICATOR_PADDING_KEY]
            ?: error("$PAGE_INDICATOR_PADDING_KEY not available")
        val indicatorPadding = paddingValue.toFloatOrNull() ?: error("$PAGE_INDICATOR_PADDING_KEY is not a Float")
        // A missing location key is passed on as null instead of throwing, and valueOfOrDefault
        // resolves it.
        val location = getPlacementConfigurables()[PAGE_INDICATOR_LOCATION_KEY].let { value ->
            PageIndicatorLocation.valueOfOrDefault(value)
        }
        // The margin is read through the optional helper, unlike padding and diameter, which both
        // throw when absent.
        val margin = transformOptionalBoundingBox(PAGE_INDICATOR_MARGIN_KEY)
        // The seen and unseen text styles use the same alignment value, so only their font and
        // colour keys differ.
        val seenStyle = createTextStyleViewData(
            PAGE_INDICATOR_SEEN_FONT_FAMILY_KEY,
            PAGE_INDICATOR_SEEN_FONT_SIZE_KEY,
            PAGE_INDICATOR_SEEN_FONT_COLOR_LIGHT_KEY,
            PAGE_INDICATOR_SEEN_FONT_COLOR_DARK_KEY,
            textAlignment = 4
        )
        val unseenStyle = createTextStyleViewData(
            PAGE_INDICATOR_UNSEEN_FONT_FAMILY_KEY,
            PAGE_INDICATOR_UNSEEN_FONT_SIZE_KEY,
            PAGE_INDICATOR_UNSEEN_FONT_COLOR_LIGHT_KEY,
            PAGE_INDICATOR_UNSEEN_FONT_COLOR_DARK_KEY,
            textAlignment = 4
        )
        // Diameter follows the same rule as padding: it must be present and must parse as a Float,
        // or this throws.
        val diameterValue = getPlacementConfigurables()[PAGE_INDICATOR_DIAMETER_KEY]
            ?: error("$PAGE_INDICATOR_DIAMETER_KEY not available")
        val indicatorDiameter = diameterValue.toFloatOrNull() ?: error("$PAGE_INDICATOR_DIAMETER_KEY is not a Float")
        // The start number is optional. A missing or non-integer value falls back to 1, so the
        // counter starts at 1 unless configured otherwise.
        val startNumber = getPlacementConfigurables()[PAGE_INDICATOR_START_NUMBER_COUNTER_KEY]?.toIntOrNull() ?: 1
        return PageIndicatorViewData.CircleWithTextIndicatorViewData(
            seenIndicatorCount = seenIndicatorCount,
            unSeenIndicatorCount = unSeenIndicatorCount,
            location = location,
            margin = margin,
            seenColorList = seenColorMap,
            unSeenColorList = unSeenColorMap,
            indicatorPadding = indicatorPadding,
            activeTextStyle = seenStyle,
            inActiveTextStyle = unseenStyle,
            indicatorDiameter = indicatorDiameter,
            startNumber = startNumber,
        )
    }

    /**
     * This builds the same indicator data as transformCircleWithTextIndicator, minus the text
     * styles and start number. It uses the same seen/unseen counting and fails in the same way
     * when padding or diameter is missing or invalid.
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
            seenIndicatorCount = seenIndicatorCount,
            unSeenIndicatorCount = unSeenIndicatorCount,
            location = location,
            margin = margin,
            seenColorList = seenColorMap,
            unSeenColorList = unSeenColorMap,
            indicatorPadding = indicatorPadding,
            indicatorDiameter = indicatorDiameter
        )
    }
}
