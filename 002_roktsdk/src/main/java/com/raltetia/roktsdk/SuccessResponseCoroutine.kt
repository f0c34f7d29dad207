/*
 * Turns a successful partner experience response into view model state. With no plugins, it
 * reports a NO_WIDGET unload and a PlacementFailure event and stops. Otherwise it stores each
 * plugin's, slot's and creative's token in tokenMap under its instance guid. Each plugin is then
 * routed by display preset: full-screen and bottom-sheet presets become a modal effect, and other
 * presets load inline. If any plugin was routed, the response is cached once at the end.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.LayoutDisplayPreset
import com.raltetia.network.model.PartnerExperienceResponse
import kotlinx.serialization.encodeToString

internal class SuccessResponseCoroutine(
    private val experience: PartnerExperienceResponse,
    private val viewModel: RoktViewModel
) {
    @Suppress("ComplexMethod")
    suspend fun handle() {
        // Null and empty plugin lists both return early, so nothing is cached and tokenMap is left
        // unchanged.
        experience.plugins.takeIf { !it.isNullOrEmpty() }
            ?: run {
                viewModel.eventsCallback?.onUnload(Rokt.UnloadReasons.NO_WIDGET)
                viewModel.roktEventListeners.forEach {
                    it.onEvent(RoktEvent.PlacementFailure())
                }
                return
            }

        var cacheResponse = false

        experience.plugins?.forEach { pluginContainer ->
            // Share all token with current plugin by instanceGuid
            viewModel.tokenMap[pluginContainer.plugin.config.instanceGuid] = pluginContainer.plugin.config.token
            pluginContainer.plugin.config.slots.forEach { slot ->
                viewModel.tokenMap[slot.instanceGuid] = slot.token

                slot.offer?.creative?.let {
                    viewModel.tokenMap[it.instanceGuid] = it.token
                }
            }

            when (pluginContainer.plugin.config.displayPreset) {
                // Reports an UNKNOWN failure for this plugin but keeps looping over the remaining
                // plugins.
                null -> viewModel.handleResponseFailure(Rokt.UnloadReasons.UNKNOWN)
                LayoutDisplayPreset.FullScreen,
                LayoutDisplayPreset.BottomSheet -> {
                    cacheResponse = true
                    viewModel.setEffect {
                        ModalActivityEffect(viewModel, pluginContainer).invoke()
                    }
                }
                else -> {
                    // Inline plugins overwrite the view model's plugin and response fields, so
                    // when several plugins are inline the last one processed wins.
                    cacheResponse = true
                    viewModel.plugin = pluginContainer.plugin
                    // build partial experience response containing only the plugin that will be loaded in the SDKView
                    viewModel.experienceResponse = if ((experience.plugins?.size ?: 0) > 1) {
                        viewModel.json.encodeToString(experience.copy(
                            plugins = experience.plugins?.filter { it.plugin.id == viewModel.plugin.id }
                        ))
                    } else {
                        viewModel.json.encodeToString(experience)
                    }

                    // The cached view state may be null, and then the success state carries a null
                    // viewState.
                    viewModel.pluginViewState = viewModel.roktLayoutRepository.getCachedViewState(
                        viewModel.partnerInfo.viewName,
                        viewModel.partnerInfo.attributes,
                        viewModel.partnerInfo.partnerCacheConfig,
                        viewModel.plugin.id
                    )
                    viewModel.setSuccessState(
                        RoktSdkContract.SdkViewState(
                            experienceResponse = viewModel.experienceResponse,
                            viewState = viewModel.pluginViewState?.toRoktViewState()
                        )
                    )
                }
            }
        }

        // Runs once after the loop, only if at least one plugin had a non-null display preset.
        if (cacheResponse) {
            viewModel.roktLayoutRepository.cacheExperienceResponse(
                viewModel.partnerInfo.viewName,
                viewModel.partnerInfo.attributes,
                viewModel.partnerInfo.partnerCacheConfig,
            )
        }
    }
}
