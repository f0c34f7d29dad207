/*
 * Defines a closed set of event types as a sealed interface, so a `when` over RoktEvent can cover
 * every case without an else branch. Events that carry no data are singleton objects. Events that
 * carry data are data classes, compared by value.
 */
package com.raltetia.roktsdk

sealed interface RoktEvent {
    object ShowLoadingIndicator : RoktEvent

    object HideLoadingIndicator : RoktEvent

    data class OfferEngagement(
        val id: String
    ) : RoktEvent

    data class PositiveEngagement(
        val id: String
    ) : RoktEvent

    data class FirstPositiveEngagement(
        val id: String,
        val fulfillmentAttributes: FulfillmentAttributes
    ) : RoktEvent

    data class PlacementInteractive(
        val id: String
    ) : RoktEvent

    data class PlacementReady(
        val id: String
    ) : RoktEvent

    data class PlacementClosed(
        val id: String
    ) : RoktEvent

    data class PlacementCompleted(
        val id: String
    ) : RoktEvent

    /**
     * The id defaults to null, so a failure can be created without naming a placement.
     */
    data class PlacementFailure(
        val id: String? = null
    ) : RoktEvent

    data class InitComplete(
        val success: Boolean
    ) : RoktEvent

    data class OpenUrl(
        val id: String,
        val url: String
    ) : RoktEvent

    /**
     * Unlike the other events, this one calls its identifier placementId, alongside cart and
     * catalog item ids and Double prices.
     */
    data class CartItemInstantPurchase(
        val placementId: String,
        val cartItemId: String,
        val catalogItemId: String,
        val currency: String,
        val description: String,
        val linkedProductId: String,
        val totalPrice: Double,
        val quantity: Int,
        val unitPrice: Double
    ) : RoktEvent
}
