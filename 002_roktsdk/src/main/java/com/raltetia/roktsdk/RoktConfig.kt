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
