/*
 * Gson-mapped body of a placement response, holding the session id and token, one placement
 * context shared by the response, and the list of returned placements.
 */
package com.raltetia.roktsdk.internal.api.responses

import com.google.gson.annotations.SerializedName
import com.raltetia.roktsdk.internal.api.models.Placement
import com.raltetia.roktsdk.internal.api.models.PlacementContext

internal data class PlacementResponse(
    @SerializedName("sessionId")
    val sessionId: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("placementContext")
    val placementContext: PlacementContext,
    @SerializedName("placements")
    val placements: List<Placement>
)
