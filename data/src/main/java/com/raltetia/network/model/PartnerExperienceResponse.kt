/*
 * Serializable wire model of an experience answer. It carries a page context plus either plugins,
 * each holding a config of slots, offers and creatives, or a placement context with placements.
 * The two transient fields are never read from or written to JSON; they get their values through
 * copy() in the layout repository. Because they are constructor properties of a data class, they
 * still take part in equals, and the cache relies on that when comparing responses.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The backend's answer to an experience request: layouts (plugins) or legacy-style placements.
 * [experienceTypeHeader] comes from the response header and [fromCache] from the client cache.
 */
@Serializable
data class PartnerExperienceResponse(
    val sessionId: String,
    val token: String,
    val pageContext: NetworkPageContext,
    val plugins: List<NetworkPluginContainerV2>? = null,
    val placementContext: NetworkPlacementContext? = null,
    val placements: List<NetworkPlacement>? = null,
    @Transient val experienceTypeHeader: String? = null,
    @Transient val fromCache: Boolean = false,
)

@Serializable
data class NetworkPageContext(val pageId: String? = null, val pageInstanceGuid: String, val token: String)

@Serializable
data class NetworkPluginContainerV2(val plugin: NetworkPluginV2)

@Serializable
data class NetworkPluginV2(
    val id: String,
    val name: String,
    val targetElementSelector: String,
    val config: NetworkPluginConfig,
)

/**
 * A config without slots decodes with an empty list, and a missing display preset stays null.
 */
@Serializable
data class NetworkPluginConfig(
    val instanceGuid: String,
    val token: String,
    val displayPreset: String? = null,
    val slots: List<NetworkSlot> = emptyList(),
)

@Serializable
data class NetworkSlot(val instanceGuid: String, val token: String, val offer: NetworkOffer? = null)

/**
 * An offer may arrive without a creative.
 */
@Serializable
data class NetworkOffer(val creative: NetworkCreative? = null)

/**
 * Response options are keyed by string here, unlike the list in the placements model. A missing
 * map stays null, and missing copy becomes an empty map.
 */
@Serializable
data class NetworkCreative(
    val instanceGuid: String,
    val token: String,
    val copy: Map<String, String> = emptyMap(),
    val responseOptions: Map<String, NetworkResponseOption>? = null,
)

/**
 * Only the GUID and token are required. isPositive defaults to false, and openLinks stays a raw
 * string.
 */
@Serializable
data class NetworkResponseOption(
    val instanceGuid: String,
    val token: String,
    val id: String? = null,
    val shortLabel: String? = null,
    val longLabel: String? = null,
    val isPositive: Boolean = false,
    val signalType: String? = null,
    val url: String? = null,
    val openLinks: String? = null,
)

/** Display presets of a plugin; any other value is embedded. */
object LayoutDisplayPreset {
    const val FullScreen = "FullScreen"
    const val BottomSheet = "BottomSheet"
}
