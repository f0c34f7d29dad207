package com.raltetia.core.model.init

import java.io.InputStream

/** The init settings the backend returns. */
data class InitModel(
    val defaultLaunchDelayMilliseconds: Int,
    val clientTimeoutMilliseconds: Int,
    val clientSessionTimeoutMilliseconds: Int?,
    val fonts: List<FontItemModel>?,
    val featureFlags: Map<String, Boolean>,
)

/** A font to download; its hashCode is the key it is stored under, so every field is a value. */
data class FontItemModel(
    val fontName: String,
    val fontUrl: String,
    val fontWeight: String,
    val fontStyle: FontStyleModel,
    val fontPostScriptName: String?,
)

data class FontStyleModel(val value: String)

enum class UpdateStatusModel { Updated, NotUpdated }

class IconItemModel(
    val updatedStatus: UpdateStatusModel,
    val fontInputStream: InputStream?,
    val eTag: String?,
)
