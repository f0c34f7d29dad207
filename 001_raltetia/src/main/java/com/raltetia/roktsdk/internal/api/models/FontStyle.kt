/*
 * Style values for FontItem, with JSON names fixed by SerializedName.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

internal enum class FontStyle {
    @SerializedName("Normal")
    Normal,
    @SerializedName("Bold")
    Bold,
    @SerializedName("Italic")
    Italic
}
