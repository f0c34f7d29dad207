/*
 * Groups four optional privacy flags carried in a placement request's privacyControl field.
 */
package com.raltetia.roktsdk.internal.api.requests

import com.google.gson.annotations.SerializedName

/**
 * Every flag is nullable, so an unset flag is left out of Gson's default output rather than sent
 * as false.
 */
internal data class PrivacyControl(
    @SerializedName("noFunctional") val noFunctional: Boolean?,
    @SerializedName("noTargeting") val noTargeting: Boolean?,
    @SerializedName("doNotShareOrSell") val doNotShareOrSell: Boolean?,
    @SerializedName("gpcEnabled") val gpcEnabled: Boolean?
)
