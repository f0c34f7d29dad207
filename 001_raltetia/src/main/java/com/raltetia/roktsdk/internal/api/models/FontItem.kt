/*
 * Custom font entry with a name and source URL. Style defaults to Normal and weight is held as a
 * string defaulting to "0".
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

internal class FontItem(
    @SerializedName("fontName") val fontName: String,
    @SerializedName("fontUrl") val fontUrl: String,
    @SerializedName("fontStyle") val fontStyle: FontStyle? = FontStyle.Normal,
    @SerializedName("fontWeight") val fontWeight: String = "0"
)
