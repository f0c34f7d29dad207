// Stand-in for the vendor's layout renderer (com.raltetia.roktux): its configuration types.
package com.raltetia.roktux

import androidx.compose.ui.text.font.FontFamily

enum class ColorMode { LIGHT, DARK, SYSTEM }

data class RoktViewState(
    val pluginId: String,
    val offerIndex: Int,
    val customStates: Map<String, Int>,
    val offerCustomStates: Map<String, Map<String, Int>>,
    val pluginDismissed: Boolean,
)

class ViewStateConfig(val initialState: RoktViewState?, val onViewStateChange: (RoktViewState) -> Unit)

class RoktUxConfig private constructor(
    val colorMode: ColorMode,
    val viewStateConfig: ViewStateConfig?,
    val composeFontMap: Map<String, FontFamily>,
    val edgeToEdgeDisplay: Boolean,
) {
    class Builder {
        private var colorMode = ColorMode.SYSTEM
        private var viewStateConfig: ViewStateConfig? = null
        private var composeFontMap: Map<String, FontFamily> = emptyMap()
        private var edgeToEdgeDisplay = true

        fun colorMode(colorMode: ColorMode) = apply { this.colorMode = colorMode }
        fun viewStateConfig(config: ViewStateConfig) = apply { viewStateConfig = config }
        fun composeFontMap(fonts: Map<String, FontFamily>) = apply { composeFontMap = fonts }
        fun edgeToEdgeDisplay(enabled: Boolean) = apply { edgeToEdgeDisplay = enabled }
        fun build() = RoktUxConfig(colorMode, viewStateConfig, composeFontMap, edgeToEdgeDisplay)
    }

    companion object {
        fun builder() = Builder()
    }
}
