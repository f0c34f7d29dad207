/*
 * Turns an optional ColorMode into the name DARK or LIGHT; for null or SYSTEM it reads the
 * night-mode bits of the current activity's configuration.
 */
package com.raltetia.roktsdk

import android.app.Activity
import android.content.res.Configuration
import com.raltetia.core.models.ColorMode

internal class DeviceConfigurationProvider(private val applicationStateRepository: ApplicationStateRepository) {
    fun getColorMode(colorMode: ColorMode?): String = when (colorMode) {
        null, ColorMode.SYSTEM -> {
            val currentActivity: Activity? = applicationStateRepository.currentActivity.get()
            // With no live activity the chain yields null, which falls to the else branch and
            // gives LIGHT.
            val currentNightMode = currentActivity?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
            when (currentNightMode) {
                Configuration.UI_MODE_NIGHT_YES -> ColorMode.DARK.name
                else -> ColorMode.LIGHT.name
            }
        }
        ColorMode.DARK -> ColorMode.DARK.name
        else -> ColorMode.LIGHT.name
    }
}
