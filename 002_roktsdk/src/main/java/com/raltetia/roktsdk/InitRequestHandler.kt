/*
 * Turns the remote init result into SDK configuration and font setup, and returns it as a flow of
 * WrappedInitModel. If the repository's flow fails, the handler sets the init state to failed and
 * posts an INIT diagnostic. The catch emits nothing, so the returned flow then completes with no
 * value. Each successful model updates the shared config, downloads fonts not already known
 * locally, sets up icons and merges feature flags.
 */
package com.raltetia.roktsdk

import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.init.WrappedInitModel
import com.raltetia.core.models.InitState
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktInitRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

internal class InitRequestHandler(
    private val roktInitRepository: RoktInitRepository,
    private val diagnosticRepository: RoktDiagnosticRepository,
    private val fontManager: FontManager,
    private val roktSdkConfig: RoktSdkConfig
) {
    suspend fun init(
        fontPostScriptNames: Set<String>,
        fontFilePathMap: Map<String, String>
    ): Flow<WrappedInitModel> {
        return roktInitRepository.init()
            .catch { e ->
                roktSdkConfig.initState = InitState.INIT_FAILED
                diagnosticRepository.postDiagnostics(
                    diagnosticErrorType = DiagnosticErrorTypeModel.INIT,
                    callStack = e.stackTraceToString()
                )
            }
            .map { initModel ->
                roktSdkConfig.initState = InitState.INITIALZED
                roktSdkConfig.defaultLaunchDelayMilliseconds = initModel.defaultLaunchDelayMilliseconds
                roktSdkConfig.clientTimeoutMilliseconds = initModel.clientTimeoutMilliseconds
                // A missing session timeout leaves the config's existing value in place.
                initModel.clientSessionTimeoutMilliseconds?.let {
                    roktSdkConfig.clientSessionTimeoutMilliseconds = it
                }

                // Known names come from both inputs: with names {A} and map keys {B}, fonts A and
                // B are both skipped.
                val allPostScriptsNames = (fontPostScriptNames + fontFilePathMap.keys)
                val fontNameToFontPostScriptNameMap = initModel.fonts?.let { fontList ->
                    // Only download fonts that are not already known locally
                    val filteredFontList = fontList.filterNot {
                        allPostScriptsNames.contains(it.fontPostScriptName)
                    }
                    fontManager.downloadFonts(filteredFontList)
                }
                // Runs on each success, even when the model lists no fonts.
                fontManager.setUpRoktIcons()

                roktSdkConfig.remoteFeatureFlags.putAll(initModel.featureFlags)

                // The name map is null when the model has no font list.
                WrappedInitModel(fontFilePathMap, fontNameToFontPostScriptNameMap)
            }
    }
}
