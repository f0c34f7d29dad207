/*
 * Holds cache settings: a duration defaulting to 5400 seconds and optional attributes.
 */
package com.raltetia.roktsdk

class CacheConfig(
    val cacheDurationInSeconds: Long = DEFAULT_CACHE_DURATION_SECS,
    val cacheAttributes: Map<String, String>? = null,
) {
    companion object {
        const val DEFAULT_CACHE_DURATION_SECS: Long = 5400
    }
}
