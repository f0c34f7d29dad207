/*
 * Reads bundled asset text, and saves, checks and deletes files in a rokt_widget folder under the
 * app's files directory. Each file path comes from getFilePrivate, whose folder getter calls mkdir
 * on every access, so the folder exists before any write.
 */
package com.raltetia.roktsdk.internal.util

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

internal class AssetUtil(private val context: Context) {

    fun getString(assetName: String): String {
        return context.assets
            .open(assetName).bufferedReader().use { it.readText() }
    }

    /**
     * Any exception while opening or copying gives false instead of throwing, and use closes both
     * streams either way.
     */
    fun saveFilePrivate(name: String, input: InputStream): Boolean = try {
        FileOutputStream(context.getFilePrivate(name)).use { outStream ->
            input.use { inStream ->
                inStream.copyTo(outStream, 1024)
            }
        }
        true
    } catch (e: Exception) {
        false
    }

    fun deletePrivateFile(name: String) { context.getFilePrivate(name).delete() }

    fun isFileExists(name: String): Boolean = context.getFilePrivate(name).exists()

}

private const val ROKT_DIRECTORY = "rokt_widget"

fun Context.getFilePrivate(name: String): File = File(roktFilesDir, name)

private val Context.roktFilesDir: File
    get() = File(filesDir, ROKT_DIRECTORY).apply {
        mkdir()
    }
