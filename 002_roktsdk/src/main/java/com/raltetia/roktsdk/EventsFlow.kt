/*
 * Bridges listener callbacks for one view into a producer flow, registering on start and
 * unregistering once the collector closes.
 */
package com.raltetia.roktsdk

import com.raltetia.core.utilities.getTimeStampedViewName
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<RoktEvent>.roktEventsFlow(
    viewName: String,
    isGlobal: Boolean,
) {
    // A global request with an empty name listens under DEFAULT_ROKT_INIT_EVENT; otherwise the
    // given name is used.
    val inputViewName = if (viewName.isEmpty() && isGlobal) DEFAULT_ROKT_INIT_EVENT else viewName
    val timeStampedViewName = getTimeStampedViewName(inputViewName)
    Rokt.roktImplementation.registerRoktEventListener(object : RoktEventListener {
        override fun onEvent(event: RoktEvent) {
            // trySend never suspends, so an event the channel cannot accept is dropped.
            this@roktEventsFlow.trySend(event)
        }
    }, timeStampedViewName)

    awaitClose {
        Rokt.roktImplementation.unregisterRoktEventListener(timeStampedViewName)
    }
}
