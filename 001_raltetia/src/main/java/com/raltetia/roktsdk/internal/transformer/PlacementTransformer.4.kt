package com.raltetia.roktsdk.internal.transformer

import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.viewdata.PageIndicatorViewData
import com.raltetia.roktsdk.internal.viewdata.TextViewData

internal class PlacementTransformer {

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformConfirmationMessage(index: Int, copy: Map<String, String>): TextViewData? {
        val confirmationMessage =
            getNullableCreativeConfigurable("creative.confirmation.message", copy)
        val showConfirmationOnPos1 =
            getNullableConfigurable<Boolean>("MobileSdk.Creative.ConfirmationMessage.Show.Position1") ?: false
        val showConfirmationOnPosTwoPlus =
            getNullableConfigurable<Boolean>("MobileSdk.Creative.ConfirmationMessage.Show.Position2+") ?: false

        // The first offer follows the Position1 flag and every later offer follows the Position2+
        // flag. A missing flag counts as false, and a missing message always gives null.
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
                textStyle = textStyleViewData,
                value = confirmationMessage
            )
        } else {
            null
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformPageIndicator(index: Int, totalValidOffers: Int): PageIndicatorViewData? {
        val pageIndicatorStartingPos =
            getNullableConfigurable<String>("MobileSdk.Placement.PageIndicator.StartingPosition")
        val position1Plus = pageIndicatorStartingPos == "Position1"
        val position2Plus = pageIndicatorStartingPos == "Position2+"

        // Position1 shows the indicator on every offer, and Position2+ skips the first offer
        // (index 0). A missing or unrecognised starting position shows no indicator.
        return if ((index == 0 && position1Plus) ||
            (index != 0 && (position1Plus || position2Plus))
        ) {
            // The two following parameters display the correct indicator when starting pos is Position2+
            // and CountPos1 is false.
            val countPos1 =
                getNullableConfigurable<Boolean>("MobileSdk.Placement.PageIndicator.CountPos1")
                    ?: false

            // Position2+ without CountPos1 leaves the first offer out of the count. For example,
            // index 2 of 5 offers becomes 1 of 4, so the second offer shows as the first page.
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

            // Any type other than the three named values, including an unknown one, falls back to
            // the circle indicator.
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

}
