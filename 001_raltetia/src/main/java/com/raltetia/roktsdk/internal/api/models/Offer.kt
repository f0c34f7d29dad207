/*
 * Legacy offer that pairs a campaign id with one required creative.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

internal data class Offer(
        @SerializedName("campaignId") val campaignId: String,
        @SerializedName("creative") val creative: Creative
)
