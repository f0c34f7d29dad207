package com.raltetia.roktsdk

import com.raltetia.core.models.PluginViewState
import com.raltetia.network.model.event.NetworkEventType
import com.raltetia.roktux.RoktViewState
import com.raltetia.roktux.event.EventType
import com.raltetia.roktux.event.RoktUxEvent

/**
 * Keeps layoutId when mapping to the public event. Any subtype without a branch throws
 * IllegalArgumentException, so each new RoktUxEvent needs a case here.
 */
private fun RoktUxEvent.toEvent(): RoktEvent {
    return when (this) {
        is RoktUxEvent.LayoutCompleted -> {
            RoktEvent.PlacementCompleted(layoutId)
        }
        is RoktUxEvent.LayoutFailure -> {
            RoktEvent.PlacementFailure(layoutId)
        }
        is RoktUxEvent.LayoutClosed -> {
            RoktEvent.PlacementClosed(layoutId)
        }
        is RoktUxEvent.LayoutInteractive -> {
            RoktEvent.PlacementInteractive(layoutId)
        }
        is RoktUxEvent.LayoutReady -> {
            RoktEvent.PlacementReady(layoutId)
        }
        is RoktUxEvent.OfferEngagement -> {
            RoktEvent.OfferEngagement(layoutId)
        }
        is RoktUxEvent.PositiveEngagement -> {
            RoktEvent.PositiveEngagement(layoutId)
        }
        is RoktUxEvent.OpenUrl -> {
            RoktEvent.OpenUrl(layoutId, url)
        }
        is RoktUxEvent.CartItemInstantPurchase -> {
            RoktEvent.CartItemInstantPurchase(
                layoutId = this.layoutId,
                cartItemId = this.cartItemId,
                catalogItemId = this.catalogItemId,
                currency = this.currency,
                description = this.description,
                linkedProductId = this.linkedProductId,
                totalPrice = this.totalPrice,
                quantity = this.quantity,
                unitPrice = this.unitPrice
            )
        }
        else -> {
            throw IllegalArgumentException("Unsupported event type")
        }
    }
}

/**
 * This is an expression with no else branch, so a new EventType will not compile until it is
 * mapped here. SignalSdkDiagnostic throws instead of mapping, so callers must filter it out first.
 */
private fun EventType.toNetworkEventType() =
    when (this) {
        EventType.SignalLoadComplete -> {
            NetworkEventType.SignalLoadComplete
        }
        EventType.SignalImpression -> {
            NetworkEventType.SignalImpression
        }
        EventType.SignalViewed -> {
            NetworkEventType.SignalViewed
        }
        EventType.SignalInitialize -> {
            NetworkEventType.SignalInitialize
        }
        EventType.SignalGatedResponse -> {
            NetworkEventType.SignalGatedResponse
        }
        EventType.SignalResponse -> {
            NetworkEventType.SignalResponse
        }
        EventType.SignalDismissal -> {
            NetworkEventType.SignalDismissal
        }
        EventType.SignalActivation -> {
            NetworkEventType.SignalActivation
        }
        EventType.SignalCartItemInstantPurchaseInitiated -> {
            NetworkEventType.SignalCartItemInstantPurchaseInitiated
        }
        EventType.SignalSdkDiagnostic -> {
            throw IllegalArgumentException("SignalSdkDiagnostic is not supported")
        }
    }

/**
 * Copies the state field by field. A field added to either type must also be added here and in
 * toPluginViewState, or a round trip drops it.
 */
private fun PluginViewState.toRoktViewState() =
    RoktViewState(
        pluginId = this.pluginId,
        offerIndex = this.offerIndex,
        customStates = this.customStates,
        offerCustomStates = this.offerCustomStates,
        pluginDismissed = this.pluginDismissed
    )

private fun RoktViewState.toPluginViewState() =
    PluginViewState(
        pluginId = this.pluginId,
        offerIndex = this.offerIndex,
        customStates = this.customStates,
        offerCustomStates = this.offerCustomStates,
        pluginDismissed = this.pluginDismissed
    )
