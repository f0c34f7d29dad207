package com.raltetia.roktsdk

import com.raltetia.network.model.PartnerExperienceResponse
import kotlinx.serialization.encodeToString

internal class SavedExperienceHandler(private val viewModel: RoktViewModel, private val experience: PartnerExperienceResponse) {
    fun invoke() {
        // Stored before the empty check, so the layout model is set even when the placement then
        // fails.
        viewModel.layoutModel = experience

        if (experience.plugins.isNullOrEmpty()) {
            viewModel.eventsCallback?.onUnload(Rokt.UnloadReasons.NO_WIDGET)
            viewModel.roktEventListeners.forEach { it.onEvent(RoktEvent.PlacementFailure()) }
            return
        }
        // Returns if no plugin matches the requested plugin id
        val plugin = experience.plugins?.firstOrNull { it.plugin.id == viewModel.pluginId } ?: return
        viewModel.plugin = plugin.plugin
        viewModel.tokenMap[plugin.plugin.config.instanceGuid] = plugin.plugin.config.token

        // Tokens are keyed by instance GUID at plugin, slot, creative and response-option level,
        // so a repeated GUID keeps the last token written.
        plugin.plugin.config.slots.forEach { slot ->
            viewModel.tokenMap[slot.instanceGuid] = slot.token
            slot.offer?.creative?.let { creative ->
                viewModel.tokenMap[creative.instanceGuid] = creative.token
            }
            slot.offer?.creative?.responseOptions?.values?.forEach { responseOption ->
                viewModel.tokenMap[responseOption.instanceGuid] = responseOption.token
            }
        }

        // Tokens are already recorded at this point, so they stay in the map even when a missing
        // preset ends in failure.
        if (plugin.plugin.config.displayPreset == null) {
            viewModel.handleResponseFailure(Rokt.UnloadReasons.UNKNOWN)
        } else {
            // Find the size of the plugins
            val pluginSize = experience.plugins?.size ?: 0
            // if there is more than 1 plugins then will need to decompose the data classes and contruct back a new payload
            // with required plugin kept as thats the only requirement in widget
            if (pluginSize > 1) {
                // Reinitialize plugins with one plugin whose id matched
                val experienceWithSinglePlugin = experience.copy(
                    plugins = experience.plugins?.filter {
                        // Every plugin sharing the requested id passes the filter, not only the
                        // first match.
                        it.plugin.id == viewModel.pluginId
                    },
                )
                // Update experienceResponse
                viewModel.experienceResponse = viewModel.json.encodeToString(experienceWithSinglePlugin)
            } else {
                viewModel.experienceResponse = viewModel.json.encodeToString(experience)
            }

            viewModel.setSuccessState(
                RoktSdkContract.SdkViewState(
                    viewModel.experienceResponse,
                    viewModel.pluginViewState?.toRoktViewState(),
                ),
            )
        }
    }
}
