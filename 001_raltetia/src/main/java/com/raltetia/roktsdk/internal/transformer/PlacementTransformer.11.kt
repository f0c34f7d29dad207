package com.raltetia.roktsdk.internal.transformer

import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.viewdata.TextViewData

class PlacementTransformer {

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformBeforeOfferContent(offerIndex: Int): TextViewData? {
        // The first offer and all later offers have separate visibility flags
        if (offerIndex == 0) {
            // A missing or null flag counts as false, so the text is shown only when the flag is
            // explicitly true.
            if (getNullableConfigurable<Boolean>("MobileSdk.Placement.BeforeOffer.Show.Position1") != true) return null
        }
        if (offerIndex > 0) {
            if (getNullableConfigurable<Boolean>("MobileSdk.Placement.BeforeOffer.Show.Position2+") != true) return null
        }
        // One copy string serves every position here. Only the visibility flag depends on the
        // offer index. If there is no copy, the result is null even when the flag allows display.
        return getNullableConfigurable<String>("MobileSdk.Placement.BeforeOffer.Copy.Content")?.let { copyContent ->
            val beforeOfferTextStyleViewData = createTextStyleViewData(
                fontFamilyKey = "MobileSdk.Placement.BeforeOffer.Copy.Font.Family",
                fontSizeKey = "MobileSdk.Placement.BeforeOffer.Copy.Font.Size",
                lightFontColorKey = "MobileSdk.Placement.BeforeOffer.Copy.Font.Color.Light",
                darkFontColorKey = "MobileSdk.Placement.BeforeOffer.Copy.Font.Color.Dark",
                alignmentKey = "MobileSdk.Placement.BeforeOffer.Copy.Alignment",
                lineSpacingKey = "MobileSdk.Placement.BeforeOffer.Copy.LineSpacing"
            )
            TextViewData(
                textStyle = beforeOfferTextStyleViewData,
                content = copyContent
            )
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformAfterOfferContent(offerIndex: Int): TextViewData? {
        // The first offer and all later offers have separate visibility flags
        if (offerIndex == 0) {
            if (getNullableConfigurable<Boolean>("MobileSdk.Placement.AfterOffer.Show.Position1") != true) return null
        }
        if (offerIndex > 0) {
            if (getNullableConfigurable<Boolean>("MobileSdk.Placement.AfterOffer.Show.Position2+") != true) return null
        }
        // Unlike the before-offer text, the copy itself differs between the first offer and later
        // offers. Index 0 reads the Position1 key, and any other index reads Position2+.
        val copyContent = if (offerIndex == 0) {
            getNullableConfigurable<String>("MobileSdk.Placement.AfterOffer.Copy.Position1.Content")
        } else {
            getNullableConfigurable<String>("MobileSdk.Placement.AfterOffer.Copy.Position2+.Content")
        }
        // A flag set to true with no copy for that position still yields null.
        return copyContent?.let {
            val afterOfferTextStyleViewData = createTextStyleViewData(
                fontFamilyKey = "MobileSdk.Placement.AfterOffer.Copy.Font.Family",
                fontSizeKey = "MobileSdk.Placement.AfterOffer.Copy.Font.Size",
                lightFontColorKey = "MobileSdk.Placement.AfterOffer.Copy.Font.Color.Light",
                darkFontColorKey = "MobileSdk.Placement.AfterOffer.Copy.Font.Color.Dark",
                alignmentKey = "MobileSdk.Placement.AfterOffer.Copy.Alignment",
                lineSpacingKey = "MobileSdk.Placement.AfterOffer.Copy.LineSpacing"
            )
            TextViewData(
                textStyle = afterOfferTextStyleViewData,
                content = it
            )
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformOfferContent(copy: Map<String, String>): TextViewData {
        val content = transformOfferText(copy)
        // The offer text is never null. Its styling comes from the Creative keys rather than the
        // Placement ones.
        val offerTextStyleViewData = createTextStyleViewData(
            fontFamilyKey = "MobileSdk.Creative.Font.Family",
            fontSizeKey = "MobileSdk.Creative.Font.Size",
            lightFontColorKey = "MobileSdk.Creative.Font.Color.Light",
            darkFontColorKey = "MobileSdk.Creative.Font.Color.Dark",
            alignmentKey = "MobileSdk.Creative.Alignment",
            lineSpacingKey = "MobileSdk.Creative.LineSpacing"
        )
        return TextViewData(textStyle = offerTextStyleViewData, content = content)
    }
}
