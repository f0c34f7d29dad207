/*
 * Closes the overlays of every tracked placement, but only when initialisation has finished and a
 * current activity is present. If either check fails, nothing is closed and the not-initialised
 * message is written through the logger instead.
 */
package com.raltetia.roktsdk.internal.requestutils

import android.content.Context
import androidx.annotation.StringRes
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.Logger
import com.raltetia.roktsdk.internal.widget.ApplicationStateRepository

internal class CloseRequestHandler(
    private val initStatus: InitStatus,
    private val applicationStateRepository: ApplicationStateRepository,
    private val logger: Logger,
    private val context: Context
) {

    fun close() {
        val allowed = initStatus.initialised &&
                applicationStateRepository.currentActivity.get() != null

        if (allowed) {
            applicationStateRepository.getPlacementStateBags().forEach {
                // Placements whose overlay reference, or the object it points to, is null are
                // skipped silently.
                it.overlayReference?.get()?.close()
            }
        } else {
            logExternal(R.string.rokt_err_init_not_completed)
        }
    }

    private fun logExternal(@StringRes resId: Int) {
        logger.log(Constants.SDK_LOG_TAG, context.getString(resId))
    }
}
