package com.raltetia.roktsdk.internal.viewdata

/** Where an overlay's title is drawn: in the toolbar, or below it. */
internal enum class TitlePositioning { Inline, Bottom }
