/*
 * Gives RoktInternalImplementation a suspending entry point that forwards straight to sendTimings.
 */
package com.raltetia.roktsdk

internal suspend fun RoktInternalImplementation.sendTimingsFromEmit2() {
    // Must be called from a coroutine, since sendTimings is awaited here.
    sendTimings()
}
