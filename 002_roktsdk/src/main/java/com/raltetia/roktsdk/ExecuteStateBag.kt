/*
 * Holds the inputs of one execute request, with a weakly held callback and weakly held placeholder
 * widgets, plus its start and end times in milliseconds.
 */
package com.raltetia.roktsdk

import java.lang.ref.WeakReference

internal data class ExecuteStateBag(
    // Parameters
    val viewName: String,
    val partnerAttributes: Map<String, String>,
    val callback: WeakReference<Rokt.RoktCallback>? = null,
    val placeholders: Map<String, WeakReference<Widget>>?,
    // Metrics
    val eventStartTimestamp: Long = System.currentTimeMillis(), // UTC
    var eventEndTimeStamp: Long = 0L,
    val roktEventCallback: Rokt.RoktEventCallback? = null
)
