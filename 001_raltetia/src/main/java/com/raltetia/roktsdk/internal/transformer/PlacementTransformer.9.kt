package com.raltetia.roktsdk.internal.transformer

import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.api.models.Creative
import com.raltetia.roktsdk.internal.api.models.ResponseOption
import com.raltetia.roktsdk.internal.viewdata.ButtonStyleViewData
import com.raltetia.roktsdk.internal.viewdata.ButtonViewData

/**
 * Turns a Creative and the placement configurables into button view data for display.
 */
internal class PlacementTransformer {

    /**
     * Builds the negative button view data from the creative's first non-positive response option,
     * reading its text case, colours, fonts, borders and flags from the placement configurables.
     * Returns null when the creative has no negative response option.
     */
    @VisibleForTesting
    internal fun transformNegativeButton(creative: Creative): ButtonViewData.NegativeButton? {
        // Only the first non-positive option is used, so any later negative options are ignored.
        // An empty or all-positive list returns null rather than throwing.
        val negativeResponseOption = creative.responseOptions.firstOrNull { !it.isPositive }
            ?: return null
        // The flags and the style values fail differently. A missing flag takes its default:
        // closeOnPress false, shadow and animation true. A flag that is present but isn't "true"
        // (in any case) becomes false, even where the default is true. CornerRadius and
        // BorderThickness have no default, so a missing or non-numeric value throws
        // IllegalStateException and no button is built. For example, a CornerRadius of "8" gives
        // 8.0f, but "8px" throws. Default and Pressed read the same keys with a different state
        // segment, so both state styles must be configured. The font size default is 4 in both.
        return ButtonViewData.NegativeButton(
            instanceGuid = negativeResponseOption.instanceGuid,
            text = transformButtonText(
                negativeResponseOption.shortLabel,
                "MobileSdk.Creative.NegativeButton.TextCaseOption",
            ),
            token = negativeResponseOption.token,
            signalType = negativeResponseOption.signalType.toEventType(),
            closeOnPress = getPlacementConfigurables()["MobileSdk.Creative.NegativeButton.CloseOnPress"]?.toBoolean()
                ?: false,
            shadow = getPlacementConfigurables()["MobileSdk.Creative.NegativeButton.Shadow.Show"]?.toBoolean()
                ?: true,
            animation = getPlacementConfigurables()["MobileSdk.Creative.NegativeButton.Animation.Show"]?.toBoolean()
                ?: true,
            default = ButtonStyleViewData(
                textStyle = createTextStyleViewData(
                    "MobileSdk.Creative.NegativeButton.Default.Font.Family",
                    "MobileSdk.Creative.NegativeButton.Default.Font.Size",
                    "MobileSdk.Creative.NegativeButton.Default.Font.Color.Light",
                    "MobileSdk.Creative.NegativeButton.Default.Font.Color.Dark",
                    backgroundColorLightKey = "MobileSdk.Creative.NegativeButton.Default.BackgroundColor.Light",
                    backgroundColorDarkKey = "MobileSdk.Creative.NegativeButton.Default.BackgroundColor.Dark",
                    defaultFontSize = 4,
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
                colorMap = createColorMap(
                    "MobileSdk.Creative.NegativeButton.Default.BorderColor.Light",
                    "MobileSdk.Creative.NegativeButton.Default.BorderColor.Dark",
                ),
            ),
            onPressed = ButtonStyleViewData(
                textStyle = createTextStyleViewData(
                    "MobileSdk.Creative.NegativeButton.Pressed.Font.Family",
                    "MobileSdk.Creative.NegativeButton.Pressed.Font.Size",
                    "MobileSdk.Creative.NegativeButton.Pressed.Font.Color.Light",
                    "MobileSdk.Creative.NegativeButton.Pressed.Font.Color.Dark",
                    backgroundColorLightKey = "MobileSdk.Creative.NegativeButton.Pressed.BackgroundColor.Light",
                    backgroundColorDarkKey = "MobileSdk.Creative.NegativeButton.Pressed.BackgroundColor.Dark",
                    defaultFontSize = 4,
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
                colorMap = createColorMap(
                    "MobileSdk.Creative.NegativeButton.Pressed.BorderColor.Light",
                    "MobileSdk.Creative.NegativeButton.Pressed.BorderColor.Dark",
                ),
            ),
        )
    }
}
