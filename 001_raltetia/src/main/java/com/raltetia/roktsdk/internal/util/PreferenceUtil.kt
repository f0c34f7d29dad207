package com.raltetia.roktsdk.internal.util

import android.content.Context

/**
 * All keys share one file opened in mode 0 (MODE_PRIVATE). Writes use apply(), so they reach disk
 * asynchronously, but later reads in this process see them at once.
 */
internal class PreferenceUtil(private val context: Context) {

    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return context.getSharedPreferences("com.raltetia.roktsdk", 0).getLong(key, defaultValue)
    }

    fun saveLong(key: String, value: Long) {
        context.getSharedPreferences("com.raltetia.roktsdk", 0)
            .edit().putLong(key, value).apply()
    }

    fun getString(key: String, defaultValue: String? = null): String? {
        return context.getSharedPreferences("com.raltetia.roktsdk", 0)
            .getString(key, defaultValue)
    }

    fun saveString(key: String, value: String) {
        context.getSharedPreferences("com.raltetia.roktsdk", 0)
            .edit().putString(key, value).apply()
    }

    /**
     * A null from storage becomes an empty set, so callers never get null.
     */
    fun getStringSet(key: String, defaultValue: Set<String> = emptySet()): Set<String> {
        return context.getSharedPreferences("com.raltetia.roktsdk", 0)
            .getStringSet(key, defaultValue) ?: emptySet()
    }

    fun saveStringSet(key: String, value: Set<String>) {
        context.getSharedPreferences("com.raltetia.roktsdk", 0)
            .edit().putStringSet(key, value).apply()
    }

    fun removeKey(key: String) {
        context.getSharedPreferences("com.raltetia.roktsdk", 0).edit().remove(key).apply()
    }
}
