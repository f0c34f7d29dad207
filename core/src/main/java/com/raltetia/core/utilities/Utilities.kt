package com.raltetia.core.utilities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import java.io.File
import java.io.InputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The view name followed by the current time, so a prefix match on the name finds it. */
fun getTimeStampedViewName(viewName: String): String = viewName + System.nanoTime()

@JvmName("timeStampedViewName")
fun String.getTimeStampedViewName(): String = getTimeStampedViewName(this)

object Utils {
    fun safeCapitalize(s: String): String = s.replaceFirstChar { it.titlecase() }

    /** The system's font configuration names [name] as a family or an alias. */
    fun isFontFamilyAvailableInSystem(name: String): Boolean =
        File("/system/etc/fonts.xml").takeIf { it.exists() }?.readText()?.contains("name=\"$name\"") == true
}

/** "400" or "Bold" and the like to a Compose weight; unknown values are normal. */
fun transformFontWeight(weight: String): FontWeight =
    weight.toIntOrNull()?.coerceIn(1, 1000)?.let { FontWeight(it) }
        ?: if (weight.equals("Bold", ignoreCase = true)) FontWeight.Bold else FontWeight.Normal

fun transformFontStyle(style: String): FontStyle =
    if (style.equals("Italic", ignoreCase = true)) FontStyle.Italic else FontStyle.Normal

/**
 * ISO-8601 UTC with milliseconds, for the client timestamps in events. A new formatter each time,
 * because SimpleDateFormat is not safe to share between threads.
 */
val roktDateFormat: DateFormat
    get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/** Opens [url] outside the app. */
fun Context.openUrl(url: String, onOpenSuccess: () -> Unit, onOpenFail: (Throwable) -> Unit) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        onOpenSuccess()
    } catch (e: ActivityNotFoundException) {
        onOpenFail(e)
    }
}

/** Files in the app's private storage. */
class AssetUtil(private val context: Context) {
    fun saveFilePrivate(name: String, input: InputStream): Boolean = try {
        input.use { source -> File(context.filesDir, name).outputStream().use { source.copyTo(it) } }
        true
    } catch (e: java.io.IOException) {
        false
    }

    fun isFileExists(name: String): Boolean = File(context.filesDir, name).exists()

    fun deletePrivateFile(name: String) {
        File(context.filesDir, name).delete()
    }

    fun resToInputStream(resId: Int): InputStream = context.resources.openRawResource(resId)
}

class PreferenceUtil(context: Context) {
    private val preferences = context.getSharedPreferences("com.raltetia.core", Context.MODE_PRIVATE)

    fun getLong(key: String, default: Long = 0L): Long = preferences.getLong(key, default)

    fun saveLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun getString(key: String): String? = preferences.getString(key, null)

    fun saveString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getStringSet(key: String): Set<String> = preferences.getStringSet(key, null).orEmpty().toSet()

    fun saveStringSet(key: String, value: Set<String>) = preferences.edit().putStringSet(key, value).apply()

    fun removeKey(key: String) = preferences.edit().remove(key).apply()
}

class TimeProvider {
    val currentTimeMillis: Long
        get() = System.currentTimeMillis()
}
