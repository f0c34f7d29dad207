/*
 * Does nothing when applied and returns an empty interceptor list.
 */
package com.raltetia.roktsdk.internal.util

import okhttp3.Interceptor

class DebugUtilsImpl: DebugUtils {

    override fun applyDebugUtils() { }

    override fun getNetworkInterceptors() = emptyList<Interceptor>()
}
