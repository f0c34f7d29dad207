/*
 * Describes a placement's content tree. A placement holds slots, a slot may hold an offer, an
 * offer holds one creative, and a creative holds its copy and its response options. Each level
 * carries its own instance GUID and token. The enums give the closed sets of signal, action and
 * layout values.
 */
package com.raltetia.core.model.placement

class Placement(
    val id: String,
    val instanceGuid: String,
    val token: String,
    val placementLayoutCode: PlacementLayoutCode?,
    val offerLayoutCode: String,
    val targetElementSelector: String,
    val placementConfigurables: Map<String, String>,
    val slots: List<Slot>,
)

class Slot(val instanceGuid: String, val token: String, val offer: Offer?)

class Offer(val campaignId: String, val creative: Creative)

class Creative(
    val referralCreativeId: String,
    val instanceGuid: String,
    val token: String,
    val responseOptions: List<ResponseOption>,
    val copy: Map<String, String>,
)

class ResponseOption(
    val id: String,
    val action: Action?,
    val instanceGuid: String,
    val token: String,
    val signalType: SignalType,
    val shortLabel: String,
    val longLabel: String,
    val shortSuccessLabel: String,
    val isPositive: Boolean,
    val url: String?,
    val ignoreBranch: Boolean?,
)

enum class SignalType { SignalResponse, SignalGatedResponse }

enum class Action { Url, CaptureOnly, ExternalPaymentTrigger }

enum class PlacementLayoutCode { LightBoxLayout, EmbeddedLayout, OverlayLayout, BottomSheetLayout }
