// Stand-in for the vendor's layout renderer (com.raltetia.roktux), which can't be had here. It
// shows the experience it is given plainly (the creative copy, one text button per response option
// and a close button) and reports the events a user's taps would, computed from that experience.
package com.raltetia.roktux

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.raltetia.modelmapper.uimodel.OpenLinks
import com.raltetia.roktux.event.EventNameValue
import com.raltetia.roktux.event.EventType
import com.raltetia.roktux.event.PlatformEventBatch
import com.raltetia.roktux.event.RoktPlatformEvent
import com.raltetia.roktux.event.RoktUxEvent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private class Option(
    val instanceGuid: String,
    val label: String,
    val isPositive: Boolean,
    val gated: Boolean,
    val url: String?,
    val openLinks: OpenLinks,
)

private class OfferContent(val slotGuid: String, val creativeGuid: String, val copy: List<String>, val options: List<Option>)

private class Layout(
    val sessionId: String,
    val pageInstanceGuid: String,
    val layoutId: String,
    val configGuid: String,
    val targetElementSelector: String?,
    val embedded: Boolean,
    val offers: List<OfferContent>,
)

private fun JsonElement?.string(key: String) = (this as? JsonObject)?.get(key)?.jsonPrimitive?.contentOrNull

private fun parse(experienceResponse: String): Result<Layout> = runCatching {
    val root = Json.parseToJsonElement(experienceResponse).jsonObject
    val plugin = root["plugins"]?.jsonArray?.firstOrNull()?.jsonObject?.get("plugin")?.jsonObject
        ?: error("No plugin in the experience")
    val config = plugin["config"]?.jsonObject ?: error("No plugin config")
    val offers = config["slots"]?.jsonArray.orEmpty().mapNotNull { slot ->
        val creative = (slot.jsonObject["offer"] as? JsonObject)?.get("creative") as? JsonObject ?: return@mapNotNull null
        val options = when (val items = creative["responseOptions"]) {
            is JsonObject -> items.values.toList()
            is JsonArray -> items.toList()
            else -> emptyList()
        }.map { option ->
            val positive = (option as JsonObject)["isPositive"]?.jsonPrimitive?.booleanOrNull ?: false
            Option(
                instanceGuid = option.string("instanceGuid").orEmpty(),
                label = option.string("shortLabel") ?: option.string("longLabel") ?: if (positive) "Yes" else "No",
                isPositive = positive,
                gated = option.string("signalType") == EventType.SignalGatedResponse.name,
                url = option.string("url")?.takeIf { it.isNotEmpty() },
                openLinks = option.string("openLinks")?.let { OpenLinks.valueOf(it) } ?: OpenLinks.Externally,
            )
        }
        val copy = (creative["copy"] as? JsonObject)?.entries.orEmpty().sortedBy { it.key }
            .mapNotNull { it.value.jsonPrimitive.contentOrNull }
        OfferContent(slot.string("instanceGuid").orEmpty(), creative.string("instanceGuid").orEmpty(), copy, options)
    }
    if (offers.isEmpty()) error("No slot with an offer")
    val preset = config.string("displayPreset")
    Layout(
        sessionId = root.string("sessionId").orEmpty(),
        pageInstanceGuid = root["pageContext"].string("pageInstanceGuid").orEmpty(),
        layoutId = plugin.string("id").orEmpty(),
        configGuid = config.string("instanceGuid").orEmpty(),
        targetElementSelector = plugin.string("targetElementSelector"),
        embedded = preset != "FullScreen" && preset != "BottomSheet",
        offers = offers,
    )
}

@Composable
fun RoktLayout(
    experienceResponse: String,
    location: String,
    modifier: Modifier = Modifier,
    uxConfig: RoktUxConfig,
    onUxEvent: (RoktUxEvent) -> Unit,
    onPlatformEvent: (PlatformEventBatch) -> Unit,
) {
    val parsed = remember(experienceResponse) { parse(experienceResponse) }
    val layout = parsed.getOrNull()
    val initial = uxConfig.viewStateConfig?.initialState
    var offerIndex by remember(experienceResponse) {
        mutableStateOf((initial?.offerIndex ?: 0).coerceIn(0, (layout?.offers?.size ?: 1) - 1))
    }
    var finished by remember(experienceResponse) { mutableStateOf(initial?.pluginDismissed == true) }
    val mismatch = layout != null && layout.embedded && location.isNotEmpty() &&
        layout.targetElementSelector != null && layout.targetElementSelector != location

    fun platform(type: EventType, parent: String, data: Map<String, String>? = null, metadata: List<EventNameValue> = emptyList()) =
        RoktPlatformEvent(type, layout?.sessionId.orEmpty(), parent, layout?.pageInstanceGuid.orEmpty(), data, metadata)

    fun impressions(offer: OfferContent) = listOf(
        platform(EventType.SignalImpression, offer.slotGuid),
        platform(EventType.SignalImpression, offer.creativeGuid),
    )

    fun viewState(index: Int, dismissed: Boolean) =
        RoktViewState(layout!!.layoutId, index, emptyMap(), emptyMap(), dismissed)

    LaunchedEffect(experienceResponse) {
        when {
            layout == null -> {
                val reason = parsed.exceptionOrNull()?.stackTraceToString().orEmpty()
                onPlatformEvent(PlatformEventBatch(listOf(platform(EventType.SignalSdkDiagnostic, "", mapOf("stacktrace" to reason)))))
                onUxEvent(RoktUxEvent.LayoutFailure(null))
            }
            mismatch -> onPlatformEvent(
                PlatformEventBatch(
                    listOf(
                        platform(
                            EventType.SignalSdkDiagnostic,
                            layout.configGuid,
                            mapOf("stacktrace" to "Plugin targetElementSelector does not match the location $location"),
                        ),
                    ),
                ),
            )
            finished -> Unit
            else -> {
                onUxEvent(RoktUxEvent.LayoutReady(layout.layoutId))
                onPlatformEvent(PlatformEventBatch(listOf(platform(EventType.SignalImpression, layout.configGuid))))
                onUxEvent(RoktUxEvent.LayoutInteractive(layout.layoutId))
                onPlatformEvent(PlatformEventBatch(impressions(layout.offers[offerIndex])))
            }
        }
    }

    if (layout == null || mismatch || finished) return
    val offer = layout.offers[offerIndex]
    Column(modifier) {
        offer.copy.forEach { text ->
            BasicText(text, Modifier.clickable { onUxEvent(RoktUxEvent.OfferEngagement(layout.layoutId)) })
        }
        offer.options.forEach { option ->
            BasicText(
                option.label,
                Modifier.testTag("roktux-option-${option.instanceGuid}").clickable {
                    val type = if (option.gated) EventType.SignalGatedResponse else EventType.SignalResponse
                    onPlatformEvent(PlatformEventBatch(listOf(platform(type, option.instanceGuid))))
                    if (option.isPositive) onUxEvent(RoktUxEvent.PositiveEngagement(layout.layoutId))
                    option.url?.let { url ->
                        onUxEvent(
                            RoktUxEvent.OpenUrl(url, option.instanceGuid, layout.layoutId, option.openLinks, onClose = {}) { _, error ->
                                onPlatformEvent(
                                    PlatformEventBatch(
                                        listOf(platform(EventType.SignalSdkDiagnostic, option.instanceGuid, mapOf("stacktrace" to error.stackTraceToString()))),
                                    ),
                                )
                            },
                        )
                    }
                    if (offerIndex + 1 < layout.offers.size) {
                        offerIndex += 1
                        uxConfig.viewStateConfig?.onViewStateChange?.invoke(viewState(offerIndex, false))
                        onPlatformEvent(PlatformEventBatch(impressions(layout.offers[offerIndex])))
                    } else {
                        finished = true
                        onUxEvent(RoktUxEvent.LayoutCompleted(layout.layoutId))
                    }
                },
            )
        }
        BasicText(
            "Close",
            Modifier.testTag("roktux-close").clickable {
                onPlatformEvent(
                    PlatformEventBatch(
                        listOf(platform(EventType.SignalDismissal, layout.configGuid, metadata = listOf(EventNameValue("initiator", "CLOSE_BUTTON")))),
                    ),
                )
                uxConfig.viewStateConfig?.onViewStateChange?.invoke(viewState(offerIndex, true))
                finished = true
                onUxEvent(RoktUxEvent.LayoutClosed(layout.layoutId))
            },
        )
    }
}
