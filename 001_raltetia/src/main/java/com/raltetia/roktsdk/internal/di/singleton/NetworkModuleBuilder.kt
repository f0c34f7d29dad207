/*
 * Builds the Retrofit-backed RoktAPI. Gson decodes the bodies and the RxJava 2 adapter lets API
 * methods return Rx types. Retrofit throws when the base URL's path does not end in a slash.
 */
package com.raltetia.roktsdk.internal.di.singleton

import com.raltetia.roktsdk.internal.api.RoktAPI
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal object NetworkModuleBuilder {
    fun createRoktApi(okHttpClient: OkHttpClient, baseUrl: String): RoktAPI {
        val builder: Retrofit.Builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
        return builder.build().create(RoktAPI::class.java)
    }
}
