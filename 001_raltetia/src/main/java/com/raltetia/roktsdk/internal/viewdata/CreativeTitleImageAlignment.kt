/*
 * Pairs each alignment option with its lowercase string: bottom, center or top.
 */
package com.raltetia.roktsdk.internal.viewdata

internal enum class CreativeTitleImageAlignment(val value: String) {
    Bottom("bottom"),
    Center("center"),
    Top("top")
}
