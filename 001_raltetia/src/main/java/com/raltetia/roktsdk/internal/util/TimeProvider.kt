/*
 * Wraps System.currentTimeMillis in an instance that callers hold, instead of reading the system
 * clock directly.
 */
package com.raltetia.roktsdk.internal.util

class TimeProvider() {
    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }
}
