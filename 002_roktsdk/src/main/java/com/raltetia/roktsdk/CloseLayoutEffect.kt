/*
 * Function object returning the CloseLayout effect on every call.
 */
package com.raltetia.roktsdk

internal object CloseLayoutEffect : () -> RoktSdkContract.Effect {

    override fun invoke(): RoktSdkContract.Effect {
        return RoktSdkContract.Effect.CloseLayout
    }
}
