/*
 * Runs a two-step legacy execution through RoktLegacy while adapting the new-style callbacks: the
 * optional callback is converted and added to legacyCallbacks, and legacy events are translated
 * into RoktEventCallback events.
 */
package com.raltetia.roktsdk

import com.raltetia.core.Result
import com.raltetia.core.model.layout.WrappedPlacementExperienceModel
import java.lang.ref.WeakReference

internal suspend fun RoktInternalImplementation.legacyExecute2StepBody(
    viewName: String,
    attributes: Map<String, String>?,
    callback: Rokt.RoktCallback?,
    placeholders: Map<String, WeakReference<WidgetLegacy>>?,
    experienceModel: Result<WrappedPlacementExperienceModel>,
    roktEventCallback: Rokt.RoktEventCallback
) {

    RoktLegacy.execute2Step(
        viewName, attributes,
        callback?.let {
            // The converted callback is added to legacyCallbacks and then returned by with, so the
            // instance that is stored is the same one passed to execute2Step.
            with(convertToLegacyCallback(callback, viewName)) {
                this@legacyExecute2StepBody.legacyCallbacks.add(this)
                this
            }
        },
        placeholders,
        object : RoktLegacy.RoktLegacyEventCallback {
            override fun onEvent(
                eventType: RoktLegacy.RoktLegacyEventType,
                roktEventHandler: RoktLegacy.RoktLegacyEventHandler
            ) {
                // Only FirstPositiveEngagement is forwarded; every other legacy event type is
                // dropped.
                when (eventType) {
                    RoktLegacy.RoktLegacyEventType.FirstPositiveEngagement -> {
                        // Forwards fulfillment attributes to the legacy handler
                        fun sendAttributes(attributes: Map<String, String>) {
                            roktEventHandler.setFulfillmentAttributes(attributes)
                        }
                        // The new handler wraps sendAttributes, so attributes set through it reach
                        // the legacy handler.
                        roktEventCallback.onEvent(
                            Rokt.RoktEventType.FirstPositiveEngagement,
                            Rokt.RoktEventHandler(::sendAttributes)
                        )
                    }

                    else -> Unit
                }
            }
        },
        experienceModel
    )
}
