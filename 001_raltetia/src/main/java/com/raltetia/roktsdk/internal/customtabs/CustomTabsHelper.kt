/*
 * Opens a URI in a Custom Tab whose colours follow the device's light or dark mode, and reports
 * whether the launch succeeded.
 */
package com.raltetia.roktsdk.internal.customtabs

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.raltetia.legacy.roktsdk.R

internal object CustomTabsHelper {
    /**
     * Reads the dark and light background colours from the SDK's resources and builds a toolbar
     * and navigation bar scheme from each, then launches. It returns false instead of throwing
     * when launchUrl fails, for example when no app can handle the intent.
     */
    fun openCustomTab(context: Context, uri: Uri): Boolean {
        val darkBackgroundColour = ContextCompat.getColor(
            context,
            R.color.rokt_default_background_colour_dark_mode
        );

        val customTabColorSchemeDarkTheme = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(darkBackgroundColour)
            .setNavigationBarColor(darkBackgroundColour)
            .build()

        val lightBackgroundColour =
            ContextCompat.getColor(
                context,
                R.color.rokt_default_background_colour_light_mode
            );

        val customTabColorSchemeLightTheme = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(lightBackgroundColour)
            .setNavigationBarColor(lightBackgroundColour)
            .build()

        // COLOR_SCHEME_SYSTEM makes the tab follow the system theme: the dark params apply in dark
        // mode and the default (light) params apply otherwise.
        val builder =
            CustomTabsIntent.Builder().setColorScheme(CustomTabsIntent.COLOR_SCHEME_SYSTEM)
                .setColorSchemeParams(
                    CustomTabsIntent.COLOR_SCHEME_DARK,
                    customTabColorSchemeDarkTheme
                )
                .setDefaultColorSchemeParams(customTabColorSchemeLightTheme)

        val customTabsIntent = builder.build()

        return try {
            customTabsIntent.launchUrl(context, uri)
            true
        } catch (e: Exception) {
            false
        }
    }
}
