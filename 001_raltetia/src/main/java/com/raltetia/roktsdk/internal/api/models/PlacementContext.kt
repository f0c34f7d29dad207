/*
 * Gson model pairing a roktTagId and a page instance GUID with a token, all read as strings.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

data class PlacementContext (
    @SerializedName("roktTagId")
    val roktTagId: String,
    @SerializedName("pageInstanceGuid")
    val pageInstanceGuid: String,
    @SerializedName("token")
    val token: String
)
