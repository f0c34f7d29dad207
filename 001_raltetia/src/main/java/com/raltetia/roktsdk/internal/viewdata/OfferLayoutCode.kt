/*
 * Enumerates the offer layout codes, of which only Layout1 is defined.
 */
package com.raltetia.roktsdk.internal.viewdata

internal enum class OfferLayoutCode {
    Layout1
}
