/*
 * Keeps the current session id in memory with a sliding expiry: each update or active read moves
 * the expiry to now plus the session timeout saved in preferences.
 */
package com.raltetia.roktsdk.internal.requestutils

import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.PreferenceUtil
import com.raltetia.roktsdk.internal.util.TimeProvider

internal class SessionHandler(
    private val preferenceUtil: PreferenceUtil,
    private val timeProvider: TimeProvider
) {
    private var currentSession: String? = null
    /**
     * MIN_VALUE keeps any session inactive until updateSession or updateLastSeen runs.
     */
    private var sessionExpirationTime: Long = Long.MIN_VALUE

    /**
     * Returns the id even after it has expired, unlike getValidSession, which returns null in that
     * case.
     */
    fun getSavedSession(): String? {
        if (isSessionActive()) {
            updateLastSeen()
        }
        return currentSession
    }

    fun getValidSession(): String? {
        return if (isSessionActive()) {
            updateLastSeen()
            currentSession
        } else null
    }

    private fun isSessionActive() =
        timeProvider.getCurrentTimeMillis() < sessionExpirationTime

    fun updateSession(session: String) {
        currentSession = session
        updateLastSeen()
    }

    fun updateLastSeen() {
        sessionExpirationTime = timeProvider.getCurrentTimeMillis() +
                preferenceUtil.getLong(
                    Constants.KEY_DEFAULT_SESSION_TIMEOUT
                )
    }
}
