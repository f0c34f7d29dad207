/*
 * Renders a Rokt placement as a Compose function that turns an optional RoktConfig into the core
 * partner config models and hands them, with a per-placement execution id and all caller arguments
 * and callbacks, to RoktScreen. The config-derived values are built once on first composition,
 * while the id also survives saved-state restore.
 */
package com.raltetia.roktsdk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.roktsdk.ui.RoktScreen
import java.util.UUID

@Composable
public fun RoktLayout(
    sdkTriggered: Boolean,
    viewName: String,
    modifier: Modifier = Modifier,
    attributes: Map<String, String>? = null,
    location: String? = null,
    is2Step: Boolean = false,
    fulfillmentAttributes: Map<String, String>? = null,
    config: RoktConfig? = null,
    onLoad: () -> Unit = {},
    onShouldShowLoadingIndicator: () -> Unit = {},
    onShouldHideLoadingIndicator: () -> Unit = {},
    onUnload: (Rokt.UnloadReasons) -> Unit = {},
    onEventHandler: (Rokt.RoktEventType) -> Unit = {},
    onEvent: (RoktEvent) -> Unit = {},
) {
    // rememberSaveable keeps this id across recomposition and saved-state restore, so a rotation
    // reuses the same execution id instead of taking a new one.
    val executeId by rememberSaveable { mutableStateOf(UUID.randomUUID().toString()) }
    // remember has no keys, so this value is computed on the first composition only; a different
    // config passed on a later recomposition does not change it.
    val partnerAppConfigMode: PartnerAppConfigMode? =
        remember {
            // A null config gives a null mode, leaving RoktScreen to handle the absent value.
            config?.let {
                PartnerAppConfigMode(
                    it.colorMode.toColorMode(),
                    it.edgeToEdgeDisplay,
                )
            }
        }
    val partnerCacheConfig: PartnerCacheConfig? =
        remember {
            // This is null when either config or its cacheConfig is null.
            config?.cacheConfig?.toPartnerCacheConfig()
        }

    // Every callback is forwarded as given, so events reach the caller without being wrapped.
    RoktScreen(
        modifier = modifier,
        sdkTriggered = sdkTriggered,
        viewName = viewName,
        executeId = executeId,
        attributes = attributes,
        location = location,
        is2Step = is2Step,
        fulfillmentAttributes = fulfillmentAttributes,
        partnerAppConfigMode = partnerAppConfigMode,
        partnerCacheConfig = partnerCacheConfig,
        onLoad = onLoad,
        onShouldShowLoadingIndicator = onShouldShowLoadingIndicator,
        onShouldHideLoadingIndicator = onShouldHideLoadingIndicator,
        onUnload = onUnload,
        onEventHandler = onEventHandler,
        onEvent = onEvent,
    )
}
