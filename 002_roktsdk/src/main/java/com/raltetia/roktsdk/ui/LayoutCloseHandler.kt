package com.raltetia.roktsdk.ui

/** A shown layout that the partner can close through Rokt.close(). */
interface LayoutCloseHandler {
    fun closeLayout()
}
