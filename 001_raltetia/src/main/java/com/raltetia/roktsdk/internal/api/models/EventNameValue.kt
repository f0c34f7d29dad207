/*
 * A name and value pair that Gson maps to and from JSON keys name and value.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

internal data class EventNameValue(
    @SerializedName("name") val name: String,
    @SerializedName("value") val value: String,
)
