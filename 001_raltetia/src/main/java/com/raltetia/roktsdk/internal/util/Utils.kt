package com.raltetia.roktsdk.internal.util

import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.annotation.ColorInt
import com.raltetia.roktsdk.RoktLegacy

/**
 * Utils
 */
object Utils {
    fun getDeviceName(): String? {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the manufacturer when the model already starts with it, e.g. "Acme" and
        // "Acme X1" give "Acme X1".
        return if (model.startsWith(manufacturer)) {
            model.capitalize()
        } else {
            manufacturer.capitalize() + " " + model
        }
    }

    fun String.stripNonAscii(): String {
        var stringPlaceholder: String = ""
        this.forEach {
            // Keeps only 7-bit ASCII characters, code points 0 to 127.
            if (it < '\u0080') {
                stringPlaceholder += it
            }
        }
        return stringPlaceholder
    }

    @ColorInt
    fun parseColorSafely(
        colorMap: Map<Int, String>?,
        context: Context? = RoktLegacy.appComponent?.get(Context::class.java)
    ): Int {

        // Key 1 is the dark-mode colour and key 0 the light one. A missing dark entry does not
        // fall back to key 0.
        val color = when {
            context != null && isDarkModeActive(context) -> colorMap?.get(1)
            else -> colorMap?.get(0)
        }


        // Null, empty or unparseable strings all yield transparent.
        if (!color.isNullOrEmpty()) {
            try {
                return Color.parseColor(color)
            } catch (e: Exception) {
                // Do nothing
            }
        }
        return Color.TRANSPARENT
    }
}
