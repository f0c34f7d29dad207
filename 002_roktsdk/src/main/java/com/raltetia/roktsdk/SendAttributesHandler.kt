/*
 * Function object that hands partner attributes to RoktViewModel, which posts them only after a
 * layout response has been handled.
 */
package com.raltetia.roktsdk

/**
 * Forwards attributes to RoktViewModel.sendAttributes().
 */
internal class SendAttributesHandler(private val viewModel: RoktViewModel) : (Map<String, String>) -> Unit {
    override fun invoke(attributes: Map<String, String>) {
        viewModel.sendAttributes(attributes)
    }
}
