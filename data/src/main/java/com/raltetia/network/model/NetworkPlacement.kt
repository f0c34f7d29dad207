/*
 * Serializable wire classes for placements experiences, nested from placement to slot, offer,
 * creative and response option. Fields with defaults may be absent from the JSON; the others must
 * be present or decoding fails. DomainMapper copies these classes into the core placement model.
 */
package com.raltetia.network.model

import kotlinx.serialization.Serializable

/** A placements (legacy-style) experience, in the wire shape the legacy SDK also reads. */
@Serializable
data class NetworkPlacementContext(val roktTagId: String, val pageInstanceGuid: String, val token: String)

/**
 * A missing layout code stays null, and the mapper then gives the placement no layout code.
 */
@Serializable
data class NetworkPlacement(
    val id: String,
    val instanceGuid: String,
    val token: String,
    val placementLayoutCode: String? = null,
    val offerLayoutCode: String,
    val targetElementSelector: String,
    val placementConfigurables: Map<String, String> = emptyMap(),
    val slots: List<NetworkPlacementSlot> = emptyList(),
)

/**
 * A slot without an offer decodes with a null offer, which the mapper keeps.
 */
@Serializable
data class NetworkPlacementSlot(val instanceGuid: String, val token: String, val offer: NetworkPlacementOffer? = null)

@Serializable
data class NetworkPlacementOffer(val campaignId: String, val creative: NetworkPlacementCreative)

@Serializable
data class NetworkPlacementCreative(
    val referralCreativeId: String,
    val instanceGuid: String,
    val token: String,
    val responseOptions: List<NetworkPlacementResponseOption> = emptyList(),
    val copy: Map<String, String> = emptyMap(),
)

/**
 * The action and the signal type stay strings here and are converted to enums by name during
 * mapping, where an unknown name throws.
 */
@Serializable
data class NetworkPlacementResponseOption(
    val id: String,
    val action: String? = null,
    val instanceGuid: String,
    val token: String,
    val signalType: String,
    val shortLabel: String,
    val longLabel: String,
    val shortSuccessLabel: String,
    val isPositive: Boolean,
    val url: String? = null,
    val ignoreBranch: Boolean? = null,
)
