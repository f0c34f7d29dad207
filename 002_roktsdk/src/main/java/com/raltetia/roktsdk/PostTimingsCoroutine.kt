/*
 * Suspending wrapper that asks the view model's timings repository to post timings.
 */
package com.raltetia.roktsdk

internal class PostTimingsCoroutine(
    private val viewModel: RoktViewModel
) {
    suspend fun handle() {
        viewModel.timingsRepository.postTimings()
    }
}
