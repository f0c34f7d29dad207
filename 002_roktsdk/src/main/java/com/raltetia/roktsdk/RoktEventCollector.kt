/*
 * Holds a listener paired with an androidx Lifecycle, both read-only.
 */
package com.raltetia.roktsdk

import androidx.lifecycle.Lifecycle

class RoktEventCollector(
    val listener: RoktEventListener,
    val lifecycle: Lifecycle
)
