@file:JvmName("AssetUtilKt")

package com.raltetia.roktsdk.internal.util

import android.content.Context
import java.io.File

private const val ROKT_DIRECTORY = "rokt_widget"

fun Context.getFilePrivate(name: String): File = File(roktFilesDir, name)

/**
 * Creates the directory on every access if it is absent. The result of mkdir is ignored.
 */
private val Context.roktFilesDir: File
    get() = File(filesDir, ROKT_DIRECTORY).apply {
        mkdir()
    }
