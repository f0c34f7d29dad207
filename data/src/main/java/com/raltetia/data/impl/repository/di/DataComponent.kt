/*
 * Registers the data layer in the SDK's dependency container. One module provides the API client,
 * the repositories built on it and the placement mapper, and the common component is listed as a
 * dependency. Each binding resolves its constructor arguments with get() by type, except the IO
 * dispatcher, which is requested by the name "IO".
 */
package com.raltetia.data.impl.repository.di

import android.content.Context
import com.raltetia.core.di.CommonComponent
import com.raltetia.core.di.Component
import com.raltetia.core.di.Module
import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.data.api.DomainMapper
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktEventRepository
import com.raltetia.data.api.RoktFontRepository
import com.raltetia.data.api.RoktInitRepository
import com.raltetia.data.api.RoktLayoutRepository
import com.raltetia.data.api.RoktTimingsRepository
import com.raltetia.data.impl.ApiClient
import com.raltetia.roktsdk.RoktBuildConfig
import kotlinx.coroutines.CoroutineDispatcher

/** The data layer's bindings: the repositories, over one HTTP client to [apiBaseUrl]. */
class DataComponent(
    commonComponent: CommonComponent,
    appConfig: PartnerAppConfig,
    apiBaseUrl: String,
    environmentHeader: String,
    @Suppress("UNUSED_PARAMETER") application: Context,
) : Component(listOf(DataModule(appConfig, apiBaseUrl, environmentHeader)), listOf(commonComponent))

/**
 * Captures the base URL, app config and environment header from the constructor; every other
 * argument comes from lookups.
 */
private class DataModule(appConfig: PartnerAppConfig, apiBaseUrl: String, environmentHeader: String) : Module() {
    init {
        provideModuleScoped {
            // The OS version and device name from the build config fill the device headers of
            // every request this client builds.
            ApiClient(
                apiBaseUrl,
                appConfig,
                get(),
                get(CoroutineDispatcher::class.java, "IO"),
                RoktBuildConfig.versionRelease,
                RoktBuildConfig.deviceName,
            )
        }
        provideModuleScoped { RoktEventRepository(get(), get()) }
        // Arguments are resolved in constructor order: the API client, the SDK config and the
        // event repository. The layout repository therefore snapshots the keys of the event
        // repository that this module binds.
        provideModuleScoped { RoktLayoutRepository(get(), get(), get(), environmentHeader) }
        provideModuleScoped { RoktDiagnosticRepository(get()) }
        provideModuleScoped { RoktTimingsRepository(get()) }
        provideModuleScoped { RoktInitRepository(get()) }
        provideModuleScoped { RoktFontRepository(get()) }
        provideModuleScoped { DomainMapper() }
    }
}
