package com.raltetia.roktsdk.internal.requestutils

/**
 * Callbacks that track when a placement view is shown and removed.
 */
internal interface PlacementViewCallBack {

    /**
     * This method is called once the view is visible to the user
     */
    fun onLoad()

    /**
     * This method is called once the view is removed from the window
     */
    fun onUnload()
}
