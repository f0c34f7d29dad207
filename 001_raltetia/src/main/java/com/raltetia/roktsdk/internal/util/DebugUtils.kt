/*
 * Contract for applying debug setup and supplying OkHttp network interceptors.
 */
package com.raltetia.roktsdk.internal.util

import okhttp3.Interceptor

interface DebugUtils {

    fun applyDebugUtils()

    fun getNetworkInterceptors(): List<Interceptor>
}
