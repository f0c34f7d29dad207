/*
 * Gson-mapped model of one placement from the API response: its id, instance GUID and token, the
 * layout codes, a target selector, string-to-string configurables and its list of Slot entries.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

/**
 * placementLayoutCode is the only nullable field here.
 */
internal data class Placement (
    @SerializedName("id")
    val id: String,
    @SerializedName("instanceGuid")
    val instanceGuid: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("placementLayoutCode")
    val placementLayoutCode: PlacementLayoutCode?,
    @SerializedName("offerLayoutCode")
    val offerLayoutCode: String,
    @SerializedName("targetElementSelector")
    val targetElementSelector: String,
    @SerializedName("placementConfigurables")
    val placementConfigurables: Map<String, String>,
    @SerializedName("slots")
    val slots: List<Slot>
)
