/*
 * Builds the root component from one module of module-scoped bindings: context, SDK config,
 * preferences, assets, time, fonts, two named dispatchers and a background scope. Each binding is
 * created on its first lookup and then reused, and the utilities that need a context get it from
 * this same component.
 */
package com.raltetia.core.di

import android.content.Context
import com.raltetia.common.api.FontFamilyStore
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.core.utilities.AssetUtil
import com.raltetia.core.utilities.PreferenceUtil
import com.raltetia.core.utilities.TimeProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The app-wide bindings every SDK graph shares: context, settings, storage, fonts and threads. */
class CommonComponent(context: Context, val fontFilePathMap: Map<String, String>) :
    Component(listOf(CommonModule(context)))

private class CommonModule(context: Context) : Module() {
    init {
        provideModuleScoped(Context::class.java) { context }
        provideModuleScoped { RoktSdkConfig() }
        provideModuleScoped { PreferenceUtil(get()) }
        provideModuleScoped { AssetUtil(get()) }
        provideModuleScoped { TimeProvider() }
        provideModuleScoped { FontFamilyStore() }
        // Both dispatchers share a type, so lookups must name "MAIN" or "IO".
        provideModuleScoped<CoroutineDispatcher>(name = "MAIN") { Dispatchers.Main }
        provideModuleScoped<CoroutineDispatcher>(name = "IO") { Dispatchers.IO }
        // SupervisorJob keeps one failing child from cancelling the rest of this shared IO scope.
        provideModuleScoped<CoroutineScope> { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    }
}
