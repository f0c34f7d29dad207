package com.raltetia.roktsdk

import com.raltetia.core.model.init.FontItemModel

/**
 * Prefers fontPostScriptName; fontName is used only when it is null.
 */
internal fun FontItemModel.fontPostScriptNameOrFontName() =
    fontPostScriptName ?: fontName
