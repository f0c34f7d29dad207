/*
 * Models buttons as a sealed hierarchy, so an exhaustive `when` over ButtonViewData must handle
 * PositiveButton, NegativeButton and NavigateButton; each kind shares text, event type, shadow and
 * animation flags, a default and a pressed ButtonStyleViewData, and a nullable minimum height.
 */
package com.raltetia.roktsdk.internal.viewdata

import com.raltetia.roktsdk.internal.api.models.Action
import com.raltetia.roktsdk.internal.api.models.EventType

internal sealed class ButtonViewData(
    val text: String,
    val eventType: EventType,
    val showShadow: Boolean,
    val showAnimation: Boolean,
    val default: ButtonStyleViewData,
    val pressed: ButtonStyleViewData,
    val minHeight: Int? = null
) {
    /**
     * Carries an action, a token and an instance GUID, plus an optional custom-tab link;
     * actionInExternalBrowser defaults to false.
     */
    class PositiveButton(
        text: String,
        eventType: EventType,
        showShadow: Boolean,
        showAnimation: Boolean,
        default: ButtonStyleViewData,
        pressed: ButtonStyleViewData,
        minHeight: Int?,
        val instanceGuid: String,
        val token: String,
        val action: Action,
        val link: LinkViewData.CustomTabLinkViewData?,
        val actionInExternalBrowser: Boolean = false
    ) : ButtonViewData(text, eventType, showShadow, showAnimation, default, pressed, minHeight)

    /**
     * Has the same instance GUID and token as the positive button but no action or link;
     * closeOnPress defaults to false.
     */
    class NegativeButton(
        text: String,
        eventType: EventType,
        showShadow: Boolean,
        showAnimation: Boolean,
        default: ButtonStyleViewData,
        pressed: ButtonStyleViewData,
        minHeight: Int?,
        val instanceGuid: String,
        val token: String,
        val closeOnPress: Boolean = false
    ) : ButtonViewData(text, eventType, showShadow, showAnimation, default, pressed, minHeight)

    /**
     * Carries no instance GUID or token; closeOnPress defaults to false and margin to null.
     */
    class NavigateButton(
        text: String,
        eventType: EventType,
        showShadow: Boolean,
        showAnimation: Boolean,
        default: ButtonStyleViewData,
        pressed: ButtonStyleViewData,
        minHeight: Int?,
        val closeOnPress: Boolean = false,
        val margin: BoundingBox? = null
    ) : ButtonViewData(text, eventType, showShadow, showAnimation, default, pressed, minHeight)
}
