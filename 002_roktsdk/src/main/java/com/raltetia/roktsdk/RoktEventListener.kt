package com.raltetia.roktsdk

/** Receives every [RoktEvent] of the view it was registered for. */
fun interface RoktEventListener {
    fun onEvent(event: RoktEvent)
}
