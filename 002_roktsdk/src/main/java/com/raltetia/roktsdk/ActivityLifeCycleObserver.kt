package com.raltetia.roktsdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Records which activity is in front in the repository, held weakly so that tracking never keeps a
 * finished activity alive.
 */
internal class ActivityLifeCycleObserver(private val applicationStateRepository: ApplicationStateRepository) {
    private val lifecycleCallback = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // Only resume updates the reference. After a pause, the last resumed activity stays
            // recorded until the next resume or until it is garbage-collected.
            applicationStateRepository.currentActivity = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            // Not needed for tracking activity - just overwrite current activity
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Not needed - let's wait for the onResumed callback
        }

        override fun onActivityStarted(activity: Activity) {
            // Not needed yet for tracking activity
        }

        override fun onActivityStopped(activity: Activity) {
            // Not needed yet for tracking activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Not needed yet for tracking activity
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            // Not needed yet for tracking activity
        }
    }

    fun startObserving(application: Application) {
        // The same callback instance is used for registering and unregistering, so stopObserving
        // removes exactly what startObserving added.
        application.registerActivityLifecycleCallbacks(lifecycleCallback)
    }

    fun stopObserving(application: Application) {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallback)
    }
}
