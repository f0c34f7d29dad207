/*
 * Registers module-scoped providers for one execute: its partner data, its state bag, the event
 * callback held in that bag, a lifecycle observer and the view model factory. Providers resolve
 * each other through get and getOrNull, so building the factory also builds the observer, which
 * needs the partner data and the application state repository. Types not registered here must come
 * from the component's dependencies. The pluginId is captured only by the factory provider.
 */
package com.raltetia.roktsdk.di

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.raltetia.common.api.FontFamilyStore
import com.raltetia.core.di.Module
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktEventRepository
import com.raltetia.data.api.RoktLayoutRepository
import com.raltetia.data.api.RoktTimingsRepository
import com.raltetia.roktsdk.ApplicationStateRepository
import com.raltetia.roktsdk.DeviceConfigurationProvider
import com.raltetia.roktsdk.ExecuteLifeCycleObserver
import com.raltetia.roktsdk.ExecuteStateBag
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.RoktViewModel
import kotlinx.coroutines.CoroutineDispatcher

class RoktSdkModule(pluginId: String, partnerDataInfo: PartnerDataInfo) : Module() {
    init {
        provideModuleScoped(PartnerDataInfo::class.java) { partnerDataInfo }
        provideModuleScoped(ExecuteStateBag::class.java) {
            val appStateRepository = get(ApplicationStateRepository::class.java)
            // This local shadows the constructor parameter but resolves to the same object through
            // the provider registered above.
            val partnerDataInfo = get(PartnerDataInfo::class.java)
            // The bag is looked up by the execute id, so each execute gets the state stored under
            // its own id.
            appStateRepository.getExecuteStateBag(partnerDataInfo.executeId)
        }
        // This may yield null when no bag or no callback exists, which is why the factory uses
        // getOrNull for it.
        provideModuleScoped(Rokt.RoktEventCallback::class.java) {
            // The event callback is the one stored in this execute's state bag, if there is one.
            getOrNull(ExecuteStateBag::class.java)?.roktEventCallback
        }
        // The temporary lifecycle is keyed by timeStampedViewName, or by viewName when that is
        // null. The process-wide lifecycle comes from ProcessLifecycleOwner.
        provideModuleScoped(ExecuteLifeCycleObserver::class.java) {
            ExecuteLifeCycleObserver(
                get(Context::class.java),
                get(ApplicationStateRepository::class.java),
                get(PartnerDataInfo::class.java),
                ProcessLifecycleOwner.get().lifecycle,
                get(ApplicationStateRepository::class.java)
                    .getTempExecuteLifecycle(
                        get(PartnerDataInfo::class.java).let { it.timeStampedViewName ?: it.viewName },
                    ),
            )
        }
        // The dispatcher is resolved with the "IO" qualifier, not by type alone.
        provideModuleScoped(RoktViewModel.RoktViewModelFactory::class.java) {
            RoktViewModel.RoktViewModelFactory(
                get(RoktLayoutRepository::class.java),
                get(RoktEventRepository::class.java),
                get(RoktDiagnosticRepository::class.java),
                get(RoktTimingsRepository::class.java),
                get(RoktSdkConfig::class.java),
                get(DeviceConfigurationProvider::class.java),
                get(ApplicationStateRepository::class.java),
                get(PartnerDataInfo::class.java),
                pluginId,
                get(FontFamilyStore::class.java),
                getOrNull(Rokt.RoktEventCallback::class.java),
                get(ExecuteLifeCycleObserver::class.java),
                ioDispatcher = get(CoroutineDispatcher::class.java, "IO"),

            )
        }
    }
}
