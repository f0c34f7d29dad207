package com.raltetia.roktsdk.internal.transformer

import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.viewdata.LoadingIndicatorViewData
import com.raltetia.roktsdk.internal.viewdata.TextStyleViewData
import com.raltetia.roktsdk.internal.viewdata.TextViewData

/**
 * Style arguments are configurable key names, not resolved values.
 */
internal class PlacementTransformer {

    // Title style keys fall back to the general creative keys when no title-specific value is configured.
    @VisibleForTesting
    internal fun transformTitleContent(
        copy: Map<String, String>,
    ): TextViewData? = getNullableCreativeConfigurable("creative.title", copy)
        ?.takeIf { it.isNotEmpty() }
        ?.let { s ->
            TextViewData(
                textStyleViewData = createTextStyleViewData(
                    fontFamily = "MobileSdk.Creative.Title.Font.Family".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.Font.Family",
                    fontSize = "MobileSdk.Creative.Title.Font.Size".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.Font.Size",
                    colorLight = "MobileSdk.Creative.Title.Font.Color.Light".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.Font.Color.Light",
                    colorDark = "MobileSdk.Creative.Title.Font.Color.Dark".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.Font.Color.Dark",
                    lineSpacing = "MobileSdk.Creative.Title.LineSpacing".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.LineSpacing",
                    alignment = "MobileSdk.Creative.Title.Alignment".takeIf { getPlacementConfigurables()[it] != null } ?: "MobileSdk.Creative.Alignment",
                ),
                text = s,
            )
        }

    /**
     * Never returns null, because the copy lookup is non-nullable. It is styled only by the
     * general creative keys, the same ones the title falls back to.
     */
    @VisibleForTesting
    internal fun transformCopyContent(
        copy: Map<String, String>,
    ): TextViewData = TextViewData(
        text = getCreativeConfigurable("creative.copy", copy),
        textStyleViewData = createTextStyleViewData(
            fontFamily = "MobileSdk.Creative.Font.Family",
            fontSize = "MobileSdk.Creative.Font.Size",
            colorLight = "MobileSdk.Creative.Font.Color.Light",
            colorDark = "MobileSdk.Creative.Font.Color.Dark",
            lineSpacing = "MobileSdk.Creative.LineSpacing",
            alignment = "MobileSdk.Creative.Alignment",
        ),
    )

    @VisibleForTesting
    internal fun transformOfferText(copy: Map<String, String>): String {
        val copyText = getCreativeConfigurable("creative.copy", copy)
        val titleText = getNullableCreativeConfigurable("creative.title", copy)
        // A present title, even an empty one, is joined to the copy with one space. For example,
        // title "Save" and copy "10% off" give "Save 10% off". With no title, the copy is returned
        // alone.
        return titleText?.let { "$it $copyText" } ?: copyText
    }

    /**
     * Uses no creative copy; each colour comes from a light and a dark key.
     */
    @VisibleForTesting
    internal fun transformLoadingIndicator(): LoadingIndicatorViewData = LoadingIndicatorViewData(
        foreground = createColorMap(
            keyLight = "MobileSdk.Placement.LoadingIndicator.ForegroundColor.Light",
            keyDark = "MobileSdk.Placement.LoadingIndicator.ForegroundColor.Dark",
        ),
        background = createColorMap(
            keyLight = "MobileSdk.Placement.LoadingIndicator.BackgroundColor.Light",
            keyDark = "MobileSdk.Placement.LoadingIndicator.BackgroundColor.Dark",
        ),
    )

    /**
     * Returns null only when no disclaimer is configured; unlike the title, an empty disclaimer
     * still yields view data. Its style keys have no fallback to the general creative keys, and it
     * alone also sets background colours.
     */
    @VisibleForTesting
    internal fun transformDisclaimer(copy: Map<String, String>): TextViewData? = getNullableCreativeConfigurable("creative.disclaimer", copy)
        ?.let { disclaimerText ->
            TextViewData(
                textStyleViewData = createTextStyleViewData(
                    fontFamily = "MobileSdk.Creative.Disclaimer.Font.Family",
                    fontSize = "MobileSdk.Creative.Disclaimer.Font.Size",
                    colorLight = "MobileSdk.Creative.Disclaimer.Font.Color.Light",
                    colorDark = "MobileSdk.Creative.Disclaimer.Font.Color.Dark",
                    lineSpacing = "MobileSdk.Creative.Disclaimer.LineSpacing",
                    alignment = "MobileSdk.Creative.Disclaimer.Alignment",
                    backgroundColorLight = "MobileSdk.Creative.Disclaimer.BackgroundColor.Light",
                    backgroundColorDark = "MobileSdk.Creative.Disclaimer.BackgroundColor.Dark",
                ),
                text = disclaimerText,
            )
        }
}
