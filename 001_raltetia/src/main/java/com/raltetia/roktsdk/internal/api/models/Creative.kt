/*
 * Legacy creative whose JSON field names are fixed by SerializedName. The mapper fills it from the
 * core creative, converting each response option.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

internal data class Creative(
        @SerializedName("referralCreativeId") val referralCreativeId: String,
        @SerializedName("instanceGuid") val instanceGuid: String,
        @SerializedName("token") val token: String,
        @SerializedName("responseOptions") val responseOptions: List<ResponseOption>,
        @SerializedName("copy") val copy: Map<String, String>
)
