/*
 * On invocation, hands timings posting to safeLaunchWithCatch, then reports failure with the
 * NETWORK_ERROR unload reason.
 */
package com.raltetia.roktsdk

internal class NetworkErrorHandler(
    private val viewModel: RoktViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.safeLaunchWithCatch { viewModel.timingsRepository.postTimings() }
        viewModel.handleResponseFailure(Rokt.UnloadReasons.NETWORK_ERROR)
    }
}
