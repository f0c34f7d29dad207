/*
 * Reads Android Build fields fresh on each access, exposing the OS release and a device name made
 * from manufacturer and model.
 */
package com.raltetia.roktsdk

import android.os.Build
import com.raltetia.core.utilities.Utils

internal object RoktBuildConfig {
    val versionRelease: String
        get() = Build.VERSION.RELEASE

    val deviceName: String
        get() {
            val manufacturer = deviceManufacturer
            val model = deviceModel
            // Case-sensitive prefix check keeps the maker from repeating: model "Pixel 7" with
            // maker "Google" fails it and yields the maker after Utils.safeCapitalize, a space,
            // then "Pixel 7".
            return if (model.startsWith(manufacturer)) {
                Utils.safeCapitalize(model)
            } else {
                "${Utils.safeCapitalize(manufacturer)} $model"
            }
        }

    private val deviceModel: String
        get() = Build.MODEL

    private val deviceManufacturer: String
        get() = Build.MANUFACTURER
}
