/*
 * Removes a view's event listeners when a lifecycle is destroyed: observe() registers on the given
 * lifecycle, or on the process lifecycle when none is given, and onDestroy removes the listener
 * stored under the partner's time-stamped view name.
 */
package com.raltetia.roktsdk

import android.content.Context
import android.os.Handler
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

internal class ExecuteLifeCycleObserver(
    val context: Context,
    val applicationStateRepository: ApplicationStateRepository,
    val partnerInfo: PartnerDataInfo,
    val processLifecycle: Lifecycle,
    val lifecycle: Lifecycle?
) : DefaultLifecycleObserver {

    fun observe() {
        // Lifecycle observers must be added on the main thread, so the registration is posted to
        // the main looper.
        Handler(context.mainLooper).post {
            if (lifecycle != null) {
                lifecycle.addObserver(this)
            } else {
                processLifecycle.addObserver(this)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // A null name becomes an empty string, so only a listener stored under an empty key would
        // be removed.
        val timeStampedViewName = partnerInfo.timeStampedViewName ?: ""
        applicationStateRepository.removeEventListeners(timeStampedViewName)

    }
}
