package com.raltetia.roktsdk.di

import com.raltetia.core.di.Component
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.di.application.ApplicationComponent

/**
 * The executeId reaches RoktSdkModule as its pluginId. Anything the module does not provide is
 * looked up in the ApplicationComponent.
 */
class RoktSdkComponent(
    component: ApplicationComponent,
    executeId: String,
    partnerDataInfo: PartnerDataInfo,
) : Component(
    modules = listOf(
        RoktSdkModule(
            executeId,
            partnerDataInfo,
        ),
    ),
    dependencies = listOf(component),
)
