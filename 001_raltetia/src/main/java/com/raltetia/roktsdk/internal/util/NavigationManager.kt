/*
 * Opens links from the SDK's activity and ends offers. Web links open in a custom tab. Browser
 * links and deep links go out as ACTION_VIEW intents that must resolve to an installed app. Either
 * path can register a one-shot lifecycle callback that runs the caller's listener when this same
 * activity resumes, then unregisters itself. didHandleDeepLink tries the link itself, then a
 * fallback URL, then a Play Store URL.
 */
package com.raltetia.roktsdk.internal.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.raltetia.roktsdk.internal.customtabs.CustomTabsHelper
import com.raltetia.roktsdk.internal.overlay.OverlayActivity
import com.raltetia.roktsdk.internal.util.Constants.DiagnosticsErrorType
import com.raltetia.roktsdk.internal.viewmodel.getFallBackUrl
import com.raltetia.roktsdk.internal.viewmodel.getPlayStoreUrlFromPackage
import com.raltetia.roktsdk.internal.viewmodel.shouldOpenInExternalApp

internal class NavigationManager(
    private val activity: Activity,
    private val logger: Logger,
    private val executeId: String
) {
    companion object {
        private const val TAG = "NavigationManager"
    }

    /**
     * The activity is finished in both branches. Finishing from anything other than
     * OverlayActivity is also reported as a VIEW error.
     */
    fun onOfferFinished(errorHandler: (DiagnosticsErrorType, Exception) -> Unit) {
        if (activity is OverlayActivity) {
            activity.finish()
        } else {
            errorHandler.invoke(
                DiagnosticsErrorType.VIEW,
                Exception("NavigationManager:onOfferFinished")
            )
            activity.finish()
        }
    }

    fun onNavigateBackToPartnerApp() {
        // Does nothing when the host is not an OverlayActivity.
        if (activity is OverlayActivity) activity.onNavigateBackToPartnerApp()
    }

    /**
     * Returns true only if some installed app resolved the intent and was started.
     */
    fun onWebBrowserLinkClicked(link: String, callingActivityResumedListener: (() -> Unit)? = null): Boolean {
        val linkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        return showUrlInExternalBrowser(linkIntent, callingActivityResumedListener)
    }

    fun onWebLinkClicked(link: String, callingActivityResumedListener: () -> Unit): Boolean {
        // Registered before the tab opens so that the resume after the user closes the tab
        // triggers the listener once.
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(resumedActivity: Activity) {
                // Matches the manager's own activity. Resumes of any other activity are ignored
                // and leave the callback registered.
                if (resumedActivity == activity) {
                    callingActivityResumedListener()
                    resumedActivity.application.unregisterActivityLifecycleCallbacks(this)
                }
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
        activity.application.registerActivityLifecycleCallbacks(callbacks)

        val uri: Uri = Uri.parse(link)
        return if (CustomTabsHelper.openCustomTab(activity, uri))
            true
        else {
            // If no custom tab could open, the callback is removed here. Otherwise it would stay
            // registered and fire on some later, unrelated resume.
            activity.application.unregisterActivityLifecycleCallbacks(callbacks)
            false
        }
    }

    internal fun canOpenInExternalApp(uriString: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
        return intent.canOpenInExternalApp(activity)
    }

    @Suppress("ReturnCount")
    internal fun didHandleDeepLink(url: String, callingActivityResumedListener: (() -> Unit)? = null): Boolean {
        if (shouldOpenInExternalApp(url) && canOpenInExternalApp(url)) {
            onDeepLinkClicked(url, callingActivityResumedListener)
            return true
        }

        url.getFallBackUrl()?.let {
            onDeepLinkClicked(it, callingActivityResumedListener)
            return true
        }

        url.getPlayStoreUrlFromPackage()?.let {
            onDeepLinkClicked(it, callingActivityResumedListener)
            return true
        }

        return false
    }

    private fun onDeepLinkClicked(deepLink: String, callingActivityResumedListener: (() -> Unit)? = null): Boolean {
        val deepLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
        // NEW_TASK starts the target app in its own task rather than on top of the SDK's activity.
        deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return showUrlInExternalBrowser(deepLinkIntent, callingActivityResumedListener)
    }

    private fun showUrlInExternalBrowser(
        linkIntent: Intent,
        callingActivityResumedListener: (() -> Unit)? = null
    ): Boolean {
        try {
            // resolveActivity returning null means no app can take the intent. That case logs and
            // returns false without starting anything.
            if (linkIntent.canOpenInExternalApp(activity)) {
                if (callingActivityResumedListener != null) {
                    // The listener is registered only once the intent is known to resolve, and
                    // before startActivity, so returning to this activity triggers it.
                    activity.application.registerActivityLifecycleCallbacks(
                        object : Application.ActivityLifecycleCallbacks {
                            override fun onActivityPaused(activity: Activity) {
                            }

                            override fun onActivityResumed(resumedActivity: Activity) {
                                if (resumedActivity == activity) {
                                    callingActivityResumedListener()
                                    resumedActivity.application.unregisterActivityLifecycleCallbacks(this)
                                }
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
                    )
                }
                activity.startActivity(linkIntent)
                return true
            }
        } catch (ex: Exception) {
            // A failure to start the activity is logged and falls through to the false result
            // below.
            logger.logInternal(TAG, ex.toDiagnosticsString())
        }
        logger.logInternal(TAG, "Unable to open link $linkIntent")
        return false
    }
}

/** Some app on the device can handle this intent. */
internal fun Intent.canOpenInExternalApp(context: Context): Boolean =
    resolveActivity(context.packageManager) != null

/** A link into an app rather than a web page: any scheme other than http or https. */
internal fun String.isDeepLink(): Boolean {
    val scheme = Uri.parse(this).scheme?.lowercase() ?: return false
    return scheme != "http" && scheme != "https"
}

internal fun String.isPlayStoreLink(): Boolean {
    val uri = Uri.parse(this)
    return uri.scheme.equals("market", ignoreCase = true) ||
        uri.host?.removePrefix("www.") == Constants.PLAY_STORE_DOMAIN
}
