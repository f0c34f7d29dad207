/*
 * Holds foreground and background colour strings for a loading indicator, each keyed by Int.
 */
package com.raltetia.roktsdk.internal.viewdata

import java.io.Serializable

internal class LoadingIndicatorViewData(
    val foregroundColor: Map<Int, String>,
    val backgroundColor: Map<Int, String>
) : Serializable
