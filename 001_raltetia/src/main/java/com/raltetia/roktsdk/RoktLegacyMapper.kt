/*
 * Converts a core placement experience model into the legacy PlacementResponse by walking down the
 * tree: context, then each placement, its slots, the slot's offer, the offer's creative and the
 * creative's response options. Each level has its own private extension, so the nesting of calls
 * follows the nesting of the data. Lists keep their order because map is used throughout. Enums
 * are translated by exhaustive when expressions. Nullable layout codes, offers and actions stay
 * null, and a null ignoreBranch becomes false.
 */
package com.raltetia.roktsdk

import com.raltetia.core.model.layout.PlacementExperienceModel
import com.raltetia.core.model.placement.Action
import com.raltetia.core.model.placement.Offer
import com.raltetia.core.model.placement.PlacementLayoutCode
import com.raltetia.core.model.placement.ResponseOption
import com.raltetia.core.model.placement.Slot
import com.raltetia.roktsdk.internal.api.models.Creative
import com.raltetia.roktsdk.internal.api.models.PlacementContext
import com.raltetia.roktsdk.internal.api.models.SignalType
import com.raltetia.roktsdk.internal.api.responses.PlacementResponse

/**
 * Maps the placement experience model onto the legacy PlacementResponse.
 */
internal fun PlacementExperienceModel.toLegacyPlacement(): PlacementResponse =
    PlacementResponse(
        sessionId = sessionId,
        token = token,
        placementContext = placementContext.let {
            // The legacy context is a distinct class, so it is rebuilt from the three fields it
            // carries.
            PlacementContext(
                roktTagId = it.roktTagId,
                pageInstanceGuid = it.pageInstanceGuid,
                token = it.token
            )
        },
        placements = placements.map {
            // The legacy Placement is written fully qualified because the lambda's element is the
            // core placement. A null layout code passes through as null rather than getting a
            // default.
            com.raltetia.roktsdk.internal.api.models.Placement(
                id = it.id,
                instanceGuid = it.instanceGuid,
                token = it.token,
                placementLayoutCode = it.placementLayoutCode?.toPlacementCode(),
                offerLayoutCode = it.offerLayoutCode,
                targetElementSelector = it.targetElementSelector,
                placementConfigurables = it.placementConfigurables,
                slots = it.slots.map { slot -> slot.toSlot() }
            )
        }
    )

/**
 * The simple name Slot refers to the core type here, so the legacy type is spelled out. A slot
 * with no offer yields a legacy slot with a null offer.
 */
private fun Slot.toSlot(): com.raltetia.roktsdk.internal.api.models.Slot =
    com.raltetia.roktsdk.internal.api.models.Slot(
        instanceGuid = instanceGuid,
        token = token,
        offer = offer?.toOffer()
    )

/**
 * The creative is non-null on the offer, so it is always converted.
 */
private fun Offer.toOffer(): com.raltetia.roktsdk.internal.api.models.Offer =
    com.raltetia.roktsdk.internal.api.models.Offer(
        campaignId = campaignId,
        creative = creative.toCreative()
    )

/**
 * Response options are converted one by one in their original order, and the copy map is passed on
 * as is.
 */
private fun com.raltetia.core.model.placement.Creative.toCreative(): Creative =
    Creative(
        referralCreativeId = referralCreativeId,
        instanceGuid = instanceGuid,
        token = token,
        responseOptions = responseOptions.map { it.toResponseOption() },
        copy = copy
    )

/**
 * A missing action stays null, but a missing ignoreBranch becomes false. For example, a core
 * option with ignoreBranch = null reaches the legacy model as false.
 */
private fun ResponseOption.toResponseOption(): com.raltetia.roktsdk.internal.api.models.ResponseOption =
    com.raltetia.roktsdk.internal.api.models.ResponseOption(
        id = id,
        action = action?.toAction(),
        instanceGuid = instanceGuid,
        token = token,
        signalType = signalType.toSignalType(),
        shortLabel = shortLabel,
        longLabel = longLabel,
        shortSuccessLabel = shortSuccessLabel,
        isPositive = isPositive,
        url = url,
        ignoreBranch = ignoreBranch ?: false
    )

/**
 * Because this when is an expression, adding a core signal type stops compilation until a branch
 * is added here.
 */
private fun com.raltetia.core.model.placement.SignalType.toSignalType(): SignalType =
    when (this) {
        com.raltetia.core.model.placement.SignalType.SignalResponse -> SignalType.SignalResponse
        com.raltetia.core.model.placement.SignalType.SignalGatedResponse -> SignalType.SignalGatedResponse
    }

private fun Action.toAction(): com.raltetia.roktsdk.internal.api.models.Action =
    when (this) {
        Action.Url -> com.raltetia.roktsdk.internal.api.models.Action.Url
        Action.CaptureOnly -> com.raltetia.roktsdk.internal.api.models.Action.CaptureOnly
        // The legacy Action has only Url and CaptureOnly, so an ExternalPaymentTrigger option
        // reaches the legacy response as CaptureOnly.
        Action.ExternalPaymentTrigger -> com.raltetia.roktsdk.internal.api.models.Action.CaptureOnly
    }


/**
 * Each of the four core layout codes maps to the legacy code of the same name.
 */
private fun PlacementLayoutCode.toPlacementCode(): com.raltetia.roktsdk.internal.api.models.PlacementLayoutCode =
    when (this) {
        PlacementLayoutCode.LightBoxLayout -> com.raltetia.roktsdk.internal.api.models.PlacementLayoutCode.LightBoxLayout
        PlacementLayoutCode.EmbeddedLayout -> com.raltetia.roktsdk.internal.api.models.PlacementLayoutCode.EmbeddedLayout
        PlacementLayoutCode.OverlayLayout -> com.raltetia.roktsdk.internal.api.models.PlacementLayoutCode.OverlayLayout
        PlacementLayoutCode.BottomSheetLayout -> com.raltetia.roktsdk.internal.api.models.PlacementLayoutCode.BottomSheetLayout
    }
