package com.raltetia.roktsdk

/**
 * Falls back to Stage when the implementation has no environment set.
 */
internal val Rokt.environment
    get() = roktImplementation.environment ?: Rokt.Environment.Stage
