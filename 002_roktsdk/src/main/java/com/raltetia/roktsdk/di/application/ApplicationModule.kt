/*
 * Registers the SDK's application-level objects as module-scoped providers. Each provider is a
 * lambda that fetches its constructor arguments through get by class. ApplicationStateRepository
 * is the only object given the listener map, and both ActivityLifeCycleObserver and
 * DeviceConfigurationProvider are built around it. FontManager and InitRequestHandler also take
 * repositories, utilities, config and a dispatcher, none of which this module registers itself.
 */
package com.raltetia.roktsdk.di.application

import com.raltetia.core.di.Module
import com.raltetia.common.api.FontFamilyStore
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.core.utilities.AssetUtil
import com.raltetia.core.utilities.PreferenceUtil
import com.raltetia.core.utilities.TimeProvider
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktFontRepository
import com.raltetia.data.api.RoktInitRepository
import com.raltetia.roktsdk.ActivityLifeCycleObserver
import com.raltetia.roktsdk.ApplicationStateRepository
import com.raltetia.roktsdk.DeviceConfigurationProvider
import com.raltetia.roktsdk.FontManager
import com.raltetia.roktsdk.InitRequestHandler
import com.raltetia.roktsdk.RoktEventListener
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The class holds no fields, and only the ApplicationStateRepository factory captures the listener
 * map.
 */
internal class ApplicationModule(roktEventListenerMap: Map<String, RoktEventListener>) : Module() {

    init {
        provideModuleScoped<ApplicationStateRepository> {
            ApplicationStateRepository(roktEventListenerMap)
        }

        provideModuleScoped<ActivityLifeCycleObserver> {
            ActivityLifeCycleObserver(
                applicationStateRepository = get(ApplicationStateRepository::class.java)
            )
        }

        provideModuleScoped<DeviceConfigurationProvider> {
            DeviceConfigurationProvider(applicationStateRepository = get(ApplicationStateRepository::class.java))
        }

        // This factory asks for FontManager, which is registered below it in this block.
        provideModuleScoped<InitRequestHandler> {
            InitRequestHandler(
                roktInitRepository = get(RoktInitRepository::class.java),
                diagnosticRepository = get(RoktDiagnosticRepository::class.java),
                fontManager = get(FontManager::class.java),
                roktSdkConfig = get(RoktSdkConfig::class.java)
            )
        }

        provideModuleScoped<FontManager> {
            // The dispatcher is looked up by its type together with the "IO" qualifier, so a
            // binding under that name has to be reachable.
            FontManager(
                ioDispatcher = get(CoroutineDispatcher::class.java, "IO"),
                preferenceUtil = get(PreferenceUtil::class.java),
                assetUtil = get(AssetUtil::class.java),
                timeProvider = get(TimeProvider::class.java),
                roktSdkConfig = get(RoktSdkConfig::class.java),
                fontRepository = get(RoktFontRepository::class.java),
                fontFamilyStore = get(FontFamilyStore::class.java),
                diagnosticRepository = get(RoktDiagnosticRepository::class.java)
            )
        }
    }
}
