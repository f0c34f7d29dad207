package com.raltetia.roktsdk.di

import com.raltetia.core.di.Component
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.di.application.ApplicationComponent

/**
 * The identifier is the id of the plugin to show, and reaches RoktSdkModule as its pluginId.
 * Anything the module does not provide is looked up in the ApplicationComponent.
 */
internal class RoktSdkComponent(
    component: ApplicationComponent,
    identifier: String,
    partnerDataInfo: PartnerDataInfo,
) : Component(
    modules = listOf(
        RoktSdkModule(
            identifier,
            partnerDataInfo,
        ),
    ),
    dependencies = listOf(component),
)
