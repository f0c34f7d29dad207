package com.raltetia.roktsdk

import android.graphics.Typeface
import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.diagnostic.SeverityModel
import com.raltetia.core.models.ColorMode
import com.raltetia.core.models.PartnerAppConfigMode
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * Runs one placement request. It waits for init, then streams the experience and binds each plugin
 * layout. If init failed or no activity is current, it reports failure to the callback, listeners
 * and diagnostics instead.
 */
internal suspend fun RoktInternalImplementation.executeRoktLayout(
    scope: CoroutineScope,
    viewName: String,
    attributes: Map<String, String>?,
    callbackWeakRef: WeakReference<Rokt.RoktCallback>?,
    placeholders: Map<String, WeakReference<Widget>>,
    roktEventCallback: Rokt.RoktEventCallback?,
    config: RoktConfig?,
    legacyCallback: Rokt.RoktCallback?,
    timeStampedViewName: String,
    fontTypefaces: Map<String, WeakReference<Typeface>>
) {
    if (!isSdkInitialised()) {
        // Only an init job that is still running is awaited. The check below then uses whatever
        // state init left.
        initJob?.takeIf { it.isActive }?.join()
    }

    // This needs both a finished init and a live current activity; failing either takes the else
    // branch.
    if (isSdkInitialised() && applicationStateRepository.getCurrentActivity().get() != null) {
        // The id is wall-clock milliseconds, so two calls in the same millisecond get the same id.
        val id = System.currentTimeMillis().toString()
        applicationStateRepository.addExecuteStateBag(
            id,
            viewName,
            attributes ?: emptyMap(),
            callbackWeakRef,
            placeholders,
            roktEventCallback
        )

        // Built only when the caller set a color mode or edge-to-edge. A null color mode then maps
        // to SYSTEM, and the !! holds because config is non-null here.
        val partnerAppConfigMode = if (config?.colorMode != null || config?.edgeToEdgeDisplay != null) {
            PartnerAppConfigMode(
                colorMode = when (config!!.colorMode) {
                    RoktConfig.ColorMode.LIGHT -> ColorMode.LIGHT
                    RoktConfig.ColorMode.DARK -> ColorMode.DARK
                    else -> ColorMode.SYSTEM
                },
                edgeToEdgeDisplay = config.edgeToEdgeDisplay
            )
        } else null

        val cacheConfig = config?.cacheConfig?.toPartnerCacheConfig()

        roktLayoutRepository
            .getExperience(
                viewName,
                attributes,
                cacheConfig,
                deviceConfigurationProvider.getColorMode(partnerAppConfigMode?.colorMode)
            ).catch { throwable ->
                signalCatchBlock(scope, throwable, viewName, attributes, legacyCallback, timeStampedViewName)
            }.onStart {
                // onLoad fires when collection starts and again once plugins are built, so
                // callbacks can see it twice per payload.
                callbackWeakRef?.get()?.onLoad(viewName)
            }.collect { payload ->
                val rootRepository = rootLayoutRepository(payload, cacheConfig, timeStampedViewName)
                // A null payload or null plugin list unloads with NO_LAYOUTS. Session and timing
                // updates below still run.
                when (val layouts = payload?.plugins) {
                    null -> {
                        callbackWeakRef?.get()?.onUnload(Rokt.UnloadReasons.NO_LAYOUTS)
                    }

                    else -> {
                        val pluginRepositories = layouts.mapNotNull { layout ->
                            var pluginRepository: PluginRepository? = null
                            // A layout with no plugin, pluginId or pluginName is dropped, and only
                            // kept layouts register placeholders.
                            layout.layoutPlugin?.let { layoutPlugin ->
                                val pluginId = layout.pluginMetadata?.pluginId
                                    ?: return@mapNotNull null
                                val pluginName = layout.pluginMetadata?.pluginName
                                    ?: return@mapNotNull null
                                pluginRepository =
                                    pluginLayoutRepository(
                                        pluginId = pluginId,
                                        partnerLayoutPlugin = layoutPlugin,
                                        encodedEvents = layout.events
                                    )
                                resetAndRegisterPlaceholders(
                                    layoutPlugin.slot,
                                    layoutPlugin.path,
                                    placeholders,
                                    pluginName,
                                    pluginId
                                )
                            }
                            pluginRepository
                        }
                        callbackWeakRef?.get()?.onLoad(viewName)

                        pluginRepositories.forEach { pluginRepository ->
                            scope.launch {
                                pluginRepository.collect {
                                    // A plugin repository closes on its first emission after
                                    // currentJob is null or no longer active.
                                    if (currentJob?.isActive != true) {
                                        pluginRepository.close()
                                    }
                                }
                            }
                        }

                        once(StateFlowTakeOperator.BACKGROUND_READY.name) {
                            scope.launch {
                                applicationStateRepository.setLock(
                                    id,
                                    attributes ?: emptyMap(),
                                    pluginRepositories,
                                    callbackWeakRef,
                                    roktEventCallback,
                                    partnerAppConfigMode
                                )
                                applicationStateRepository.backgroundReady(
                                    viewName,
                                    fontTypefaces,
                                    legacyCallback,
                                    roktEventCallback,
                                    partnerAppConfigMode,
                                    timingsRepository
                                )
                            }
                        }

                        displayerFactory.createEmbedded(
                            rootRepository,
                            pluginRepositories,
                            placeholders,
                            roktEventCallback,
                            fontTypefaces
                        ).run {
                            bind()
                        }
                    }
                }
                // This is true when there is no cache config or its attributes are empty. For
                // example, cacheAttributes {"a":"b"} gives false.
                val lastLayoutEverShown = cacheConfig?.cacheAttributes?.isNullOrEmpty() ?: true
                SessionUpdateDataUseCase(applicationStateRepository)
                    .updateSessionData(
                        viewName,
                        attributes ?: emptyMap(),
                        lastLayoutEverShown,
                        payload?.sessionData
                    )
                sessionRepository.ready(viewName)
                timingsRepository.setLayoutReadyTime()
                // A missing layoutId or slotId is sent as an empty string.
                timingsRepository.postTimingMetricEvent(
                    viewName,
                    layoutId ?: "",
                    signalingRepository.getSignalingState().value.slotId ?: ""
                )
            }
    } else {
        // On failure: the selection end time is recorded, the error is emitted, the callback
        // unloads with INIT_FAILED, listeners get PlacementFailure, and diagnostics are posted at
        // INFO.
        timingsRepository.setSelectionEndTime()
        scope.launch {
            signalingRepository.filterEmit(
                mapOf(
                    Pair(Events.ROKT_ERROR, roktSdkConfig.initState.message)
                )
            )
        }

        callbackWeakRef?.get()?.onUnload(Rokt.UnloadReasons.INIT_FAILED)
        // This is prefix matching, so viewName "Home" also notifies a listener keyed "Home2".
        eventListeners.filter {
            it.key.startsWith(viewName)
        }.forEach {
            it.value.onEvent(RoktEvent.PlacementFailure())
        }

        roktDiagnosticRepository.postDiagnostics(
            errorType = DiagnosticErrorTypeModel.NOT_INITIALIZED,
            message = roktSdkConfig.initState.message,
            severity = SeverityModel.INFO,
        )
    }
}
