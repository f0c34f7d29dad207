/*
 * Pairs a title and content text for the end message.
 */
package com.raltetia.roktsdk.internal.viewdata

internal class EndMessageViewData(
    val content: TextViewData,
    val title: TextViewData
)
