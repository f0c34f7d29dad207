package com.raltetia.roktsdk

/**
 * Used to override the device or event based values of an execution: its colour mode, whether
 * it draws edge to edge, and how its experience is cached.
 */
class RoktConfig(
    val colorMode: ColorMode? = null,
    val edgeToEdgeDisplay: Boolean? = null,
    val cacheConfig: CacheConfig? = null,
) {
    enum class ColorMode { LIGHT, DARK, SYSTEM }
}

/** LIGHT and DARK carry over; anything else, null included, follows the system. */
internal fun RoktConfig.ColorMode?.toColorMode(): com.raltetia.core.models.ColorMode = when (this) {
    RoktConfig.ColorMode.LIGHT -> com.raltetia.core.models.ColorMode.LIGHT
    RoktConfig.ColorMode.DARK -> com.raltetia.core.models.ColorMode.DARK
    else -> com.raltetia.core.models.ColorMode.SYSTEM
}
