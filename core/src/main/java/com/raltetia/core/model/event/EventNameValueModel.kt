/*
 * An event's key and value pair, compared by value as a data class.
 */
package com.raltetia.core.model.event

data class EventNameValueModel(val key: String, val value: String)
