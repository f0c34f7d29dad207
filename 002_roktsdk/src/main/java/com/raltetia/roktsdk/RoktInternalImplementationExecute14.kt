/*
 * Exposes sendTimings as a suspend extension on the implementation.
 */
package com.raltetia.roktsdk

internal suspend fun RoktInternalImplementation.sendExecuteTimings() {
    sendTimings()
}
