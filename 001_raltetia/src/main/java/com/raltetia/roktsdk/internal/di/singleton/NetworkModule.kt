/*
 * Binds RoktAPI to a Retrofit service built from the OkHttpClient and the named base URL, both of
 * which AppModule provides in the same component.
 */
package com.raltetia.roktsdk.internal.di.singleton

import com.raltetia.core.di.Module
import com.raltetia.roktsdk.internal.api.RoktAPI
import com.raltetia.roktsdk.internal.util.Constants
import okhttp3.OkHttpClient

internal class NetworkModule : Module() {
    init {
        provideModuleScoped(RoktAPI::class.java, factory = {
            NetworkModuleBuilder.createRoktApi(
                get(OkHttpClient::class.java), get(String::class.java, Constants.NAMED_BASE_URL)
            )
        })
    }
}
