/*
 * Bundles a link with title and loading-indicator data, and the whole bundle is Serializable.
 */
package com.raltetia.roktsdk.internal.viewdata

import java.io.Serializable

internal data class LinkLaunchViewData(
    val link: String,
    val titleViewData: TitleViewData,
    val loadingIndicatorViewData: LoadingIndicatorViewData
) : Serializable
