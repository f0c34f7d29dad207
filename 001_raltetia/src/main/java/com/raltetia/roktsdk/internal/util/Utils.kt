/*
 * Stateless helpers used across the SDK: device naming, ASCII filtering, theme-aware colour
 * parsing, hashing and title casing, finding a Context's Lifecycle, resolving fonts, and counting
 * clickable spans. The colour and font helpers read the shared RoktLegacy.appComponent. Without it
 * the default colour context is null, so key 0 is used, and font lookup goes straight to the
 * private-file and system fallbacks.
 */
package com.raltetia.roktsdk.internal.util

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import androidx.annotation.ColorInt
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.raltetia.roktsdk.RoktLegacy
import com.raltetia.roktsdk.internal.di.singleton.RoktAppConfig
import com.raltetia.roktsdk.internal.viewdata.LinkViewData
import java.io.File
import java.security.MessageDigest

object Utils {
    fun getDeviceName(): String? {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the maker: manufacturer "acme" with model "acme X1" gives "Acme X1",
        // while model "Z9" gives "Acme Z9"; capitalize only uppercases the first character.
        return if (model.startsWith(manufacturer)) {
            model.capitalize()
        } else {
            manufacturer.capitalize() + " " + model
        }
    }

    fun String.stripNonAscii(): String {
        var stringPlaceholder: String = ""
        this.forEach {
            // Keeps only 7-bit ASCII code points, so "café" becomes "caf"; an empty string returns
            // empty.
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

        // Key 1 is read only when a context exists and isDarkModeActive reports true; otherwise
        // key 0, so a null context always gets key 0.
        val color = when {
            context != null && isDarkModeActive(context) -> colorMap?.get(1)
            else -> colorMap?.get(0)
        }


        // A null map, a missing key, an empty string or a value Color.parseColor rejects all end
        // in Color.TRANSPARENT rather than an exception.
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

internal fun Throwable.toDiagnosticsString(): String = stackTraceToString()

internal fun String.toTitleCase(): String =
    split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.uppercaseChar() } }

/**
 * Lowercase hex MD5 of the string's UTF-8 bytes, two digits per byte, so the result is always 32
 * characters.
 */
internal fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** The lifecycle of the LifecycleOwner this context is, or wraps; null if none. */
internal fun Context.getLifecycle(): Lifecycle? {
    var context: Context? = this
    while (context != null) {
        // Unwraps ContextWrapper layers until one is a LifecycleOwner; a context that is neither
        // an owner nor a wrapper ends the walk with null.
        if (context is LifecycleOwner) return context.lifecycle
        context = (context as? ContextWrapper)?.baseContext
    }
    return null
}

/**
 * A configured font family: a typeface the partner app handed in, a font file named for it, or a
 * font downloaded under its PostScript name; else the system family of that name.
 */
internal fun getTypeFaceFromFontFamilyName(context: Context, fontFamilyName: String): Typeface? {
    val config = RoktLegacy.appComponent?.get(RoktAppConfig::class.java)
    config?.fontTypefaces?.get(fontFamilyName)?.get()?.let { return it }
    config?.fontFilePathMap?.get(fontFamilyName)?.let { path ->
        File(path).takeIf { it.exists() }?.let { return Typeface.createFromFile(it) }
    }
    val fileName = config?.fontNameToFontPostScriptNameMap?.get(fontFamilyName) ?: fontFamilyName
    context.getFilePrivate(fileName).takeIf { it.exists() }?.let { return Typeface.createFromFile(it) }
    return Typeface.create(fontFamilyName, Typeface.NORMAL)
}

/** The text already holds one clickable span per button. */
internal fun clickableSpanCountMatchesButtonCount(
    spannable: SpannableStringBuilder,
    buttons: List<LinkViewData.WebBrowserLinkViewData>,
): Boolean = spannable.getSpans(0, spannable.length, ClickableSpan::class.java).size == buttons.size
