/*
 * Builds the effect that starts a modal activity for one plugin, passing the current activity, the
 * partner info flagged full screen when the plugin's preset is FullScreen, and the plugin id.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.LayoutDisplayPreset
import com.raltetia.network.model.NetworkPluginContainerV2

internal class ModalActivityEffect(private val viewModel: RoktViewModel, private val pluginContainer: NetworkPluginContainerV2) {
    fun invoke(): RoktSdkContract.Effect = with(viewModel) {
        // Any other display preset, including null, sets isFullScreen to false.
        RoktSdkContract.Effect.StartModalActivity(
            applicationStateRepository.currentActivity,
            partnerInfo.copy(
                isFullScreen = (pluginContainer.plugin.config.displayPreset == LayoutDisplayPreset.FullScreen),
            ),
            pluginContainer.plugin.id,
        )
    }
}
