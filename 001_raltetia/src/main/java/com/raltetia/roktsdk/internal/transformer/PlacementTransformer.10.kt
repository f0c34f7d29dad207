package com.raltetia.roktsdk.internal.transformer

import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.api.models.EventType
import com.raltetia.roktsdk.internal.viewdata.ButtonStyleViewData
import com.raltetia.roktsdk.internal.viewdata.ButtonViewData

// Builds the navigate button, which reads its settings from the placement configuration
// and assembles the button view data.
//
// Members used here, declared elsewhere in this class:
//   private fun getPlacementConfigurables(): Map<String, String>
//   internal fun transformOptionalBoundingBox(configKey: String): BoundingBox?
//   internal fun createTextStyleViewData(fontFamilyKey: String, fontSizeKey: String, fontColorLightKey: String, fontColorDarkKey: String, fontWeightKey: String?, fontStyleKey: String?, backgroundColorLightKey: String, backgroundColorDarkKey: String, textAlignment: Int): TextStyleViewData
//   internal fun createColorMap(keyLight: String, keyDark: String): Map<Int, String>
//   internal fun transformButtonText(text: String, key: String?): String
//   private inline fun <reified T> getConfigurable(key: String): T
//   private inline fun <reified T> getNullableConfigurable(key: String): T?
class PlacementTransformer {
    /**
     * Returns null whenever the button is not shown, so callers must handle a placement with no
     * navigate button.
     */
    @VisibleForTesting
    internal fun transformNavigateButton(): ButtonViewData.NavigateButton? {
        // Read as nullable so that a placement without this key is treated as hidden rather than
        // read as a required value.
        val show = getNullableConfigurable<Boolean>("MobileSdk.Placement.NavigateButton.Show")

        // Only an explicit true shows the button; a missing key and false both return null. So the
        // button defaults to hidden, while shadow, animation and close-on-press below default to
        // on when their keys are absent.
        if (show != true) {
            return null
        }

        // Text, corner radius and border thickness for both states are read with getConfigurable,
        // not the nullable variant used for the optional flags. The default and pressed styles
        // read matching key sets that differ only in the Default or Pressed segment, so a key
        // added to one state needs its twin in the other. Margin and minHeight have no fallback
        // and stay null when unset. The event type is always SignalDismissal, whatever the
        // configuration says.
        return ButtonViewData.NavigateButton(
            text = transformButtonText(
                text = getConfigurable("MobileSdk.Placement.NavigateButton.Text.Content"),
                key = "MobileSdk.Placement.NavigateButton.TextCaseOption"
            ),
            eventType = EventType.SignalDismissal,
            shadow = getNullableConfigurable("MobileSdk.Placement.NavigateButton.Shadow.Show") ?: true,
            animation = getNullableConfigurable("MobileSdk.Placement.NavigateButton.Animation.Show") ?: true,
            default = ButtonStyleViewData(
                text = createTextStyleViewData(
                    fontFamilyKey = "MobileSdk.Placement.NavigateButton.Default.Font.Family",
                    fontSizeKey = "MobileSdk.Placement.NavigateButton.Default.Font.Size",
                    fontColorLightKey = "MobileSdk.Placement.NavigateButton.Default.Font.Color.Light",
                    fontColorDarkKey = "MobileSdk.Placement.NavigateButton.Default.Font.Color.Dark",
                    backgroundColorLightKey = "MobileSdk.Placement.NavigateButton.Default.BackgroundColor.Light",
                    backgroundColorDarkKey = "MobileSdk.Placement.NavigateButton.Default.BackgroundColor.Dark",
                    textAlignment = 4
                ),
                cornerRadius = getConfigurable("MobileSdk.Placement.NavigateButton.Default.CornerRadius"),
                borderThickness = getConfigurable("MobileSdk.Placement.NavigateButton.Default.BorderThickness"),
                borderColor = createColorMap(
                    keyLight = "MobileSdk.Placement.NavigateButton.Default.BorderColor.Light",
                    keyDark = "MobileSdk.Placement.NavigateButton.Default.BorderColor.Dark"
                )
            ),
            pressed = ButtonStyleViewData(
                text = createTextStyleViewData(
                    fontFamilyKey = "MobileSdk.Placement.NavigateButton.Pressed.Font.Family",
                    fontSizeKey = "MobileSdk.Placement.NavigateButton.Pressed.Font.Size",
                    fontColorLightKey = "MobileSdk.Placement.NavigateButton.Pressed.Font.Color.Light",
                    fontColorDarkKey = "MobileSdk.Placement.NavigateButton.Pressed.Font.Color.Dark",
                    backgroundColorLightKey = "MobileSdk.Placement.NavigateButton.Pressed.BackgroundColor.Light",
                    backgroundColorDarkKey = "MobileSdk.Placement.NavigateButton.Pressed.BackgroundColor.Dark",
                    textAlignment = 4
                ),
                cornerRadius = getConfigurable("MobileSdk.Placement.NavigateButton.Pressed.CornerRadius"),
                borderThickness = getConfigurable("MobileSdk.Placement.NavigateButton.Pressed.BorderThickness"),
                borderColor = createColorMap(
                    keyLight = "MobileSdk.Placement.NavigateButton.Pressed.BorderColor.Light",
                    keyDark = "MobileSdk.Placement.NavigateButton.Pressed.BorderColor.Dark"
                )
            ),
            shouldClosePlacement = getNullableConfigurable("MobileSdk.Placement.NavigateButton.CloseOnPress") ?: true,
            margin = transformOptionalBoundingBox("MobileSdk.Placement.NavigateButton.Margin"),
            minHeight = getNullableConfigurable("MobileSdk.Placement.NavigateButton.MinHeight")
        )
    }

}
