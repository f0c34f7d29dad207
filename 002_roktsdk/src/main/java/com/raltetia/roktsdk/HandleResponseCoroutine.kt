/*
 * Holds one response and forwards it to the view model's success handler when handle runs.
 */
package com.raltetia.roktsdk

import com.raltetia.network.model.PartnerExperienceResponse

internal class HandleResponseCoroutine(
    private val viewModel: RoktViewModel,
    private val response: PartnerExperienceResponse
) {
    suspend fun handle() {
        viewModel.handleSuccessResponse(response)
    }
}
