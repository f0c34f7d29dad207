/*
 * Implements FulfillmentAttributes by passing each attribute map unchanged to the legacy event
 * handler's setFulfillmentAttributes.
 */
package com.raltetia.roktsdk

internal class FulfillmentAttributesCallback(private val roktEventHandler: RoktLegacy.RoktLegacyEventHandler) : FulfillmentAttributes {
    override fun sendAttributes(attributes: Map<String, String>) {
        roktEventHandler.setFulfillmentAttributes(attributes)
    }
}
