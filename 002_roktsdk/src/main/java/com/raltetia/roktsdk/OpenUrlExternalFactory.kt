/*
 * Wraps the OpenUrl event given at construction into an OpenUrlExternal effect on each invocation.
 */
package com.raltetia.roktsdk

import com.raltetia.roktux.event.RoktUxEvent

internal class OpenUrlExternalFactory(private val event: RoktUxEvent.OpenUrl) : () -> RoktSdkContract.Effect {
    override fun invoke(): RoktSdkContract.Effect = RoktSdkContract.Effect.OpenUrlExternal(event)
}
