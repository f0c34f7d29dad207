/*
 * Shared models: partner colour-mode and cache settings, the partner app identity, the SDK's init
 * state, a plugin's view state, and a mutable config holding init timings and remote feature
 * flags. The two partner settings types are Parcelable, so they can travel in a Bundle or an
 * Intent.
 */
package com.raltetia.core.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

enum class ColorMode { LIGHT, DARK, SYSTEM }

@Parcelize
data class PartnerAppConfigMode(val colorMode: ColorMode, val edgeToEdgeDisplay: Boolean?) : Parcelable

@Parcelize
data class PartnerCacheConfig(
    val cacheDurationInSeconds: Long,
    val cacheAttributes: Map<String, String>,
) : Parcelable

/** The partner app's identity, sent with every request. */
data class PartnerAppConfig(
    val packageName: String,
    val appVersion: String,
    val roktTagId: String,
    val frameworkType: String,
)

enum class InitState(val message: String) {
    NOT_INITIALIZED("SDK is not initialized"),
    INITIALZED("SDK is initialized"),
    INIT_FAILED("SDK initialization failed"),
    FONT_FAILED("SDK font download failed"),
}

/** The SDK's settings from init, shared by everything in one app graph. */
class RoktSdkConfig {
    /**
     * Volatile, so a state written on one thread is seen by readers on others.
     */
    @Volatile
    var initState: InitState = InitState.NOT_INITIALIZED
    var defaultLaunchDelayMilliseconds: Int = 0
    var clientTimeoutMilliseconds: Int = 9000
    var clientSessionTimeoutMilliseconds: Int = 0
    /**
     * A concurrent map, so flags can be written and read from different threads.
     */
    val remoteFeatureFlags: MutableMap<String, Boolean> = java.util.concurrent.ConcurrentHashMap()

    /**
     * A flag that is missing or false counts as disabled.
     */
    fun isFeatureFlagEnabled(key: String): Boolean = remoteFeatureFlags[key] == true
}

data class PluginViewState(
    val pluginId: String,
    val offerIndex: Int,
    val customStates: Map<String, Int>,
    val offerCustomStates: Map<String, Map<String, Int>>,
    val pluginDismissed: Boolean,
)
