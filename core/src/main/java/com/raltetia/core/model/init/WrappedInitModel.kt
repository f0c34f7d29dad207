package com.raltetia.core.model.init

/** What the current SDK's init hands to the legacy one: downloaded font files and names. */
class WrappedInitModel(
    val fontFilePathMap: Map<String, String>,
    val fontNameToFontPostScriptNameMap: Map<String, String>?,
)
