package com.raltetia.common.api

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import java.io.File
import java.io.InputStream
import java.lang.ref.WeakReference

/** A font of a family: the file it is stored under (its PostScript name) and its weight and style. */
class FontItem(
    val fontPostScriptName: String,
    val fontWeight: FontWeight,
    val fontStyle: FontStyle,
    val fontInputStream: InputStream?,
)

/** The fonts the SDK knows: downloaded families and the typefaces the partner app handed in. */
class FontFamilyStore {
    @Volatile
    private var fontFamilyToFonts: Map<String, List<FontItem>> = emptyMap()

    @Volatile
    private var partnerTypefaces: Map<String, WeakReference<Typeface>?> = emptyMap()

    @Volatile
    var fontNameToFontPostScriptNameMap: Map<String, String> = emptyMap()

    fun setFontFamilyToFonts(map: Map<String, List<FontItem>>) {
        fontFamilyToFonts = map
    }

    fun setPartnerTypefaceMap(map: Map<String, WeakReference<Typeface>?>) {
        partnerTypefaces = map
    }

    /** Every family whose font files are in private storage, and every partner typeface. */
    fun getAllFontFamilies(context: Context): Map<String, FontFamily> {
        val families = HashMap<String, FontFamily>()
        partnerTypefaces.forEach { (name, typeface) ->
            typeface?.get()?.let { families[name] = FontFamily(it) }
        }
        fontFamilyToFonts.forEach { (name, items) ->
            val fonts = items.mapNotNull { item ->
                File(context.filesDir, item.fontPostScriptName).takeIf { it.exists() }
                    ?.let { Font(it, item.fontWeight, item.fontStyle) }
            }
            if (fonts.isNotEmpty()) families[name] = FontFamily(fonts)
        }
        return families
    }
}
