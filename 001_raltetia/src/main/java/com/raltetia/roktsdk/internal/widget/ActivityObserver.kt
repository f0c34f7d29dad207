/*
 * Keeps a shared ApplicationStateRepository pointed at the activity that resumed last, by
 * registering one lifecycle callback object with an Application between startObserving and
 * stopObserving. The activity is stored through a WeakReference, so the repository does not keep
 * it from being collected.
 */
package com.raltetia.roktsdk.internal.widget

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

internal class ActivityObserver(
    private val applicationStateRepository: ApplicationStateRepository
) {

    /**
     * Held in a field so that unregistering passes the same instance that was registered. The
     * other overrides are empty because the interface requires them all.
     */
    private val lifecycleCallback = object : Application.ActivityLifecycleCallbacks {
        // The most recently resumed activity is tracked as the current one
        override fun onActivityResumed(activity: Activity) {
            applicationStateRepository.currentActivity = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }
    }

    fun startObserving(application: Application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallback)
    }

    fun stopObserving(application: Application) {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallback)
    }
}
