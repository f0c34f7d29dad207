/*
 * Gson-mapped body of the init call, carrying timing settings in milliseconds and an optional list
 * of fonts.
 */
package com.raltetia.roktsdk.internal.api.responses.init

import com.google.gson.annotations.SerializedName
import com.raltetia.roktsdk.internal.api.models.FontItem

internal class InitResponse(
    @SerializedName("defaultLaunchDelayMilliseconds")
    val defaultLaunchDelayMilliseconds: Int,
    @SerializedName("clientTimeoutMilliseconds")
    val clientTimeoutMilliseconds: Int,
    @SerializedName("clientSessionTimeoutMilliseconds")
    val clientSessionTimeoutMilliseconds: Int? = null,
    @SerializedName("fonts")
    val fonts: List<FontItem>?
)
