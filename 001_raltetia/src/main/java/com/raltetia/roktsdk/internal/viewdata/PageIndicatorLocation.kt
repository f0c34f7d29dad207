/*
 * Names the two places a page indicator can sit relative to an offer, each keyed by a string.
 */
package com.raltetia.roktsdk.internal.viewdata

enum class PageIndicatorLocation(val location: String) {
    BEFORE_OFFER("beforeOffer"),
    AFTER_OFFER("afterOffer");

    companion object {
        // Case-insensitive match on location, falling back to BEFORE_OFFER
        fun valueOfOrDefault(name: String?): PageIndicatorLocation =
            values().firstOrNull {
                // For example "AFTEROFFER" yields AFTER_OFFER, while null yields BEFORE_OFFER.
                it.location.equals(
                    name,
                    ignoreCase = true
                )
            } ?: BEFORE_OFFER
    }
}
