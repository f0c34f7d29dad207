/*
 * Gson model of one slot within a placement: its instance GUID, token and an offer that may be
 * null.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

internal data class Slot (
    @SerializedName("instanceGuid")
    val instanceGuid: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("offer")
    val offer: Offer?
)
