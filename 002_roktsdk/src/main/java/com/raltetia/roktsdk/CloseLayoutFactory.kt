/*
 * Supplies the fixed CloseLayout effect each time it is invoked.
 */
package com.raltetia.roktsdk

private object CloseLayoutFactory : () -> RoktSdkContract.Effect {
    override fun invoke(): RoktSdkContract.Effect = RoktSdkContract.Effect.CloseLayout
}
