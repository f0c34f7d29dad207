// Stand-in for the vendor's layout renderer (com.raltetia.roktux), which can't be had here: the
// events a rendered layout reports, with only the members the SDK reads.
package com.raltetia.roktux.event

import com.raltetia.modelmapper.uimodel.OpenLinks

sealed class RoktUxEvent {
    data class LayoutReady(val layoutId: String) : RoktUxEvent()
    data class LayoutInteractive(val layoutId: String) : RoktUxEvent()
    data class LayoutCompleted(val layoutId: String) : RoktUxEvent()
    data class LayoutClosed(val layoutId: String) : RoktUxEvent()
    data class LayoutFailure(val layoutId: String?) : RoktUxEvent()
    data class OfferEngagement(val layoutId: String) : RoktUxEvent()
    data class PositiveEngagement(val layoutId: String) : RoktUxEvent()

    class OpenUrl(
        val url: String,
        val id: String,
        val layoutId: String,
        val type: OpenLinks,
        val onClose: (String) -> Unit,
        val onError: (String, Throwable) -> Unit,
    ) : RoktUxEvent()

    data class CartItemInstantPurchase(
        val layoutId: String,
        val cartItemId: String,
        val catalogItemId: String,
        val currency: String,
        val description: String,
        val linkedProductId: String,
        val totalPrice: Double,
        val quantity: Int,
        val unitPrice: Double,
    ) : RoktUxEvent()
}

enum class EventType {
    SignalLoadComplete,
    SignalImpression,
    SignalViewed,
    SignalInitialize,
    SignalGatedResponse,
    SignalResponse,
    SignalDismissal,
    SignalActivation,
    SignalCartItemInstantPurchaseInitiated,
    SignalSdkDiagnostic,
}

data class EventNameValue(val name: String, val value: String)

/** An event for the backend that the layout reports through the SDK. */
data class RoktPlatformEvent(
    val eventType: EventType,
    val sessionId: String,
    val parentGuid: String,
    val pageInstanceGuid: String,
    val eventData: Map<String, String>? = null,
    val metadata: List<EventNameValue> = emptyList(),
)

data class PlatformEventBatch(val events: List<RoktPlatformEvent>)
