/*
 * Stores and reads long, string and string-set values and removes keys, reopening the same named
 * preferences file on each call.
 */
package com.raltetia.roktsdk.internal.util

import android.content.Context

/**
 * All keys share one file opened with MODE_PRIVATE. Writes use apply(), so they reach disk
 * asynchronously, but later reads in this process see them at once.
 */
internal class PreferenceUtil(private val context: Context) {

    /**
     * A missing key yields defaultValue, which is 0 unless the caller passes another.
     */
    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return context.getSharedPreferences("com.raltetia.roktsdk", Context.MODE_PRIVATE).getLong(key, defaultValue)
    }

    fun saveLong(key: String, value: Long) {
        context.getSharedPreferences("com.raltetia.roktsdk", Context.MODE_PRIVATE)
            .edit().putLong(key, value).apply()
    }

    /**
     * A missing key yields null unless the caller passes a default.
     */
    fun getString(key: String, defaultValue: String? = null): String? {
        return context.getSharedPreferences("com.raltetia.roktsdk", Context.MODE_PRIVATE)
            .getString(key, defaultValue)
    }

    fun saveString(key: String, value: String) {
        context.getSharedPreferences("com.raltetia.roktsdk", Context.MODE_PRIVATE)
            .edit().putString(key, value).apply()
    }

    /**
     * Falls back to an empty set if the platform returns null, so callers never see null.
     */
    fun getStringSet(key: String, defaultValue: Set<String> = emptySet()): Set<String> {
        return context.getSharedPreferences("com.raltetia.roktsdk", Context.MODE_PRIVATE)
            .getStringSet(key, defaultValue) ?: emptySet()
    }

    fun saveStringSet(key: String, value: Set<String>) {
        context.getSharedPreferences("com.raltetia.roktsdk", Context.MODE_PRIVATE)
            .edit().putStringSet(key, value).apply()
    }

    /**
     * Removing an absent key changes nothing. Later reads then return their defaults.
     */
    fun removeKey(key: String) {
        context.getSharedPreferences("com.raltetia.roktsdk", Context.MODE_PRIVATE).edit().remove(key).apply()
    }
}
