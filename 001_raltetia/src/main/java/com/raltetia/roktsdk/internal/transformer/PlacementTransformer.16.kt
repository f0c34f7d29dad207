package com.raltetia.roktsdk.internal.transformer

import android.view.View
import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.viewdata.TextStyleViewData

// Helpers that build text styles and colour maps from the placement configurables.
class PlacementTransformer {

    /**
     * Font, size and both text colours are always read; alignment, line spacing and background are
     * optional.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun createTextStyleViewData(
        keyFontFamily: String,
        keySize: String,
        keyColorLight: String,
        keyColorDark: String,
        keyAlignment: String? = null,
        keyLineSpacing: String? = null,
        keyBackgroundColorLight: String? = null,
        keyBackgroundColorDark: String? = null,
        defaultAlignment: Int = View.TEXT_ALIGNMENT_VIEW_START
    ): TextStyleViewData {
        return TextStyleViewData(
            fontFamily = getConfigurable<String>(keyFontFamily),
            colorMap = createColorMap(keyColorLight, keyColorDark),
            size = getConfigurable<Float>(keySize),
            alignment = getAlignment(keyAlignment, defaultAlignment),
            lineSpacing = if (keyLineSpacing != null) {
                getConfigurable<Float>(keyLineSpacing)
            } else {
                // Without a line-spacing key the style uses 0f rather than reading a configurable.
                0f
            },
            backgroundMap = if (keyBackgroundColorDark != null && keyBackgroundColorLight != null) {
                // Background needs both keys, and can still be null when either configurable has
                // no value, so callers must handle a missing background.
                createNullableColorMap(keyBackgroundColorLight, keyBackgroundColorDark)
            } else {
                null
            }
        )
    }

    // Keys of the colour maps: 0 is the light mode colour, 1 the dark mode colour.
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun createColorMap(keyLight: String, keyDark: String): Map<Int, String> {
        return mapOf(
            0 to getConfigurable<String>(keyLight),
            1 to getConfigurable<String>(keyDark)
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun createNullableColorMap(keyLight: String, keyDark: String): Map<Int, String>? {
        val light = getNullableConfigurable<String>(keyLight)
        val dark = getNullableConfigurable<String>(keyDark)
        // Returns a map only when both modes have a colour, never a half-filled one.
        return if (light != null && dark != null) {
            mapOf(0 to light, 1 to dark)
        } else {
            null
        }
    }
}
