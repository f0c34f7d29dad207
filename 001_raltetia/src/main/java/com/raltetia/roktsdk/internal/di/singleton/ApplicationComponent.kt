/*
 * Combines AppModule's bindings with NetworkModule, whose API factory needs AppModule's client and
 * base URL.
 */
package com.raltetia.roktsdk.internal.di.singleton

import com.raltetia.core.di.Component

internal class ApplicationComponent(baseUrl: String, appConfig: RoktAppConfig) : Component(
    listOf(
        AppModule(baseUrl, appConfig),
        NetworkModule(),
    )
)
