/*
 * Wraps a legacy event handler so that fulfillment attributes sent by a listener reach it
 * unchanged.
 */
package com.raltetia.roktsdk

internal class FirstPositiveEngagementAttributes(
    private val roktEventHandler: RoktLegacy.RoktLegacyEventHandler,
) : FulfillmentAttributes {
    override fun sendAttributes(attributes: Map<String, String>) {
        roktEventHandler.setFulfillmentAttributes(attributes)
    }
}
