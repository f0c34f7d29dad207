/*
 * Mutable flag recording whether the last init request succeeded.
 */
package com.raltetia.roktsdk.internal.requestutils

internal class InitStatus {
    var initialised: Boolean = false
}
