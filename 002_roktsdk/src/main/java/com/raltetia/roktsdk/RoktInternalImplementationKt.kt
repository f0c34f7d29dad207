package com.raltetia.roktsdk

import com.raltetia.core.models.PartnerCacheConfig

private const val API_BASE_URL_STAGE = "https://mobile-api.stage.vendor.example"

private const val API_BASE_URL_PROD = "https://mobile-api.vendor.example"

private const val API_BASE_URL_DEMO = "https://mobile-api-demo.vendor.example"

private const val DEFAULT_VIEW_NAME = "DEFAULT_VIEW_NAME"

internal const val DEFAULT_ROKT_INIT_EVENT = "DEFAULT_ROKT_INIT_EVENT"

/**
 * A null duration also becomes 5400; for example 6000 becomes 5400, 0 becomes 5400, and 60 stays
 * 60. Null attributes become an empty map.
 */
fun CacheConfig.toPartnerCacheConfig(): PartnerCacheConfig {

    // If the cacheDuration is set outside of the limit 1 second - 90 mins,
    // set it to 90 minutes. Otherwise, set it to cacheDuration
    val cacheDuration = when(cacheDurationInSeconds) {
        in 1L..5400L -> cacheDurationInSeconds!!
        else -> 5400L
    }

    return PartnerCacheConfig(
        cacheDuration,
        cacheAttributes ?: emptyMap()
    )
}
