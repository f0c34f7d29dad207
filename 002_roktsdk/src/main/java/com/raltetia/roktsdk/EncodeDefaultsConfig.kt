/*
 * Configures a Json builder so properties at default values are still serialized.
 */
package com.raltetia.roktsdk

import kotlinx.serialization.json.JsonBuilder

internal object EncodeDefaultsConfig : (JsonBuilder) -> Unit {

    override fun invoke(builder: JsonBuilder) {
        builder.encodeDefaults = true
    }
}
