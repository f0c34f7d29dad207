package com.raltetia.roktsdk.internal.transformer

import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.viewdata.BoundingBox
import com.raltetia.roktsdk.internal.viewdata.DividerViewData
import com.raltetia.roktsdk.internal.viewdata.TitleViewData

// Builds the divider, navigate-button divider and title view data from placement configuration values.
internal class PlacementTransformer(
    private val placementAttributes: Map<String, String> = mapOf(),
    private val imageTransformer: ImageTransformer
) {

    @VisibleForTesting
    internal fun transformDividerView(isEmbeddedPlacement: Boolean = false): DividerViewData {
        // A configured margin always wins; isEmbeddedPlacement only picks the fallback, which
        // differs just in the second and fourth values (0 vs 16).
        val margin =
            transformOptionalBoundingBox("MobileSdk.Placement.Footer.Divider.Margin") ?: if (isEmbeddedPlacement) {
                BoundingBox(16, 0, 0, 0)
            } else {
                BoundingBox(16, 16, 0, 16)
            }

        // The divider shows by default when its Show key is unset; the height stays null when not
        // configured.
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
        // Unlike the footer divider, this one stays hidden unless Show is configured. Its fallback
        // margin matches the embedded footer default.
        return DividerViewData(
            getNullableConfigurable("MobileSdk.Placement.NavigateButton.Divider.Show") ?: false,
            createNullableColorMap(
                "MobileSdk.Placement.NavigateButton.Divider.BackgroundColor.Light",
                "MobileSdk.Placement.NavigateButton.Divider.BackgroundColor.Dark"
            ),
            transformOptionalBoundingBox("MobileSdk.Placement.NavigateButton.Divider.Margin") ?: BoundingBox(16, 0, 0, 0),
            getNullableConfigurable("MobileSdk.Placement.NavigateButton.Divider.Height")
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun transformTitleView(): TitleViewData {
        // Content, font, background and close-button colours use the non-nullable getters. The
        // circle colour, thin variant, word wrap, margin and right-side close button may be
        // absent, and each flag falls back to false.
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
            transformOptionalBoundingBox("MobileSdk.Placement.Title.Margin") ?: BoundingBox(0, 16, 0, 4),
            getTitlePositioning(),
            getNullableConfigurable("MobileSdk.Placement.Title.CloseButton.Show.OnRight") ?: false
        )
    }
}
