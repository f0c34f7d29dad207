/*
 * Maps scale-mode strings to enum values; valueOfScale matches case-insensitively and returns null
 * for null or unknown names.
 */
package com.raltetia.roktsdk.internal.viewdata

internal enum class ScaleType(val type: String) {
    MATRIX("matrix"),
    FIT_XY("fit_xy"),
    FIT_START("fit_start"),
    FIT_CENTER("fit_center"),
    FIT_END("fit_end"),
    CENTER("center"),
    CENTER_CROP("center_crop"),
    CENTER_INSIDE("center_inside");

    companion object {
        fun valueOfScale(name: String?) =
            values().firstOrNull { it.type.equals(name, ignoreCase = true) }
    }
}
