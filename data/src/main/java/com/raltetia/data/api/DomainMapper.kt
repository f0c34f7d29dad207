/*
 * Turns a decoded experience response into the placement model by copying the placement context
 * and each placement, slot, offer, creative and response option into core model types. Along the
 * way, the layout code and each option's action and signal type are converted from strings to
 * enums. A response that lacks either the placement context or the placements list, such as one
 * carrying only plugins, maps to null. Apart from the fixed table of layout codes, the mapper
 * holds no state.
 */
package com.raltetia.data.api

import com.raltetia.core.model.layout.PlacementExperienceModel
import com.raltetia.core.model.placement.Action
import com.raltetia.core.model.placement.Creative
import com.raltetia.core.model.placement.Offer
import com.raltetia.core.model.placement.Placement
import com.raltetia.core.model.placement.PlacementLayoutCode
import com.raltetia.core.model.placement.ResponseOption
import com.raltetia.core.model.placement.SignalType
import com.raltetia.core.model.placement.Slot
import com.raltetia.network.model.PartnerExperienceResponse

/** Maps a placements response to the model the legacy SDK renders; null when it holds none. */
class DomainMapper {
    fun getPlacementsModel(response: PartnerExperienceResponse): PlacementExperienceModel? {
        // Both checks run before anything is built, so a response that has placements but no
        // placement context also gives null.
        val context = response.placementContext ?: return null
        val placements = response.placements ?: return null
        return PlacementExperienceModel(
            sessionId = response.sessionId,
            token = response.token,
            placementContext = PlacementExperienceModel.PlacementContext(
                context.roktTagId,
                context.pageInstanceGuid,
                context.token,
            ),
            placements = placements.map { placement ->
                Placement(
                    id = placement.id,
                    instanceGuid = placement.instanceGuid,
                    token = placement.token,
                    placementLayoutCode = LAYOUT_CODES[placement.placementLayoutCode],
                    offerLayoutCode = placement.offerLayoutCode,
                    targetElementSelector = placement.targetElementSelector,
                    placementConfigurables = placement.placementConfigurables,
                    slots = placement.slots.map { slot ->
                        Slot(slot.instanceGuid, slot.token, slot.offer?.let { offer ->
                            val creative = offer.creative
                            // A slot without an offer keeps a null offer. The wire model requires
                            // an offer's creative, so it is read without a check.
                            Offer(
                                offer.campaignId,
                                Creative(
                                    creative.referralCreativeId,
                                    creative.instanceGuid,
                                    creative.token,
                                    creative.responseOptions.map {
                                        // The action is optional and is converted only when
                                        // present, while the signal type is always converted.
                                        // Enum.valueOf throws IllegalArgumentException for a name
                                        // it does not know, and that exception leaves
                                        // getPlacementsModel without a result.
                                        ResponseOption(
                                            it.id, it.action?.let(Action::valueOf), it.instanceGuid, it.token,
                                            SignalType.valueOf(it.signalType), it.shortLabel, it.longLabel,
                                            it.shortSuccessLabel, it.isPositive, it.url, it.ignoreBranch,
                                        )
                                    },
                                    creative.copy,
                                ),
                            )
                        })
                    },
                )
            },
        )
    }

    private companion object {
        /**
         * Maps wire layout codes to enum values. A code missing from this table, or a null code,
         * looks up to null, so the Placement gets no layout code and mapping does not fail; for
         * example "MobileSdk.OverlayLayout" gives OverlayLayout.
         */
        val LAYOUT_CODES = mapOf(
            "MobileSdk.LightboxLayout" to PlacementLayoutCode.LightBoxLayout,
            "MobileSdk.EmbeddedLayout" to PlacementLayoutCode.EmbeddedLayout,
            "MobileSdk.OverlayLayout" to PlacementLayoutCode.OverlayLayout,
            "MobileSdk.BottomSheetLayout" to PlacementLayoutCode.BottomSheetLayout,
        )
    }
}
