package com.raltetia.roktsdk

/** Answers a first positive engagement with the partner's fulfilment attributes. */
fun interface FulfillmentAttributes {
    fun sendAttributes(attributes: Map<String, String>)
}
