/*
 * Describes a request for a page, identified by pageIdentifier, with its string attributes.
 */
package com.raltetia.roktsdk.internal.api.requests

import com.google.gson.annotations.SerializedName

/**
 * privacyControl defaults to null, which Gson omits from the JSON under its default settings.
 */
internal class PlacementRequest(
    @SerializedName("pageIdentifier") val pageIdentifier: String,
    @SerializedName("attributes") val attributes: Map<String, String>,
    @SerializedName("privacyControl") val privacyControl: PrivacyControl? = null
) {

}
