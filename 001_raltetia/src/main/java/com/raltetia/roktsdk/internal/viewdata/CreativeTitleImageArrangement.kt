/*
 * Pairs each arrangement option with its lowercase string: bottom, start or end.
 */
package com.raltetia.roktsdk.internal.viewdata

internal enum class CreativeTitleImageArrangement(val value: String) {
    Bottom("bottom"),
    Start("start"),
    End("end")
}
