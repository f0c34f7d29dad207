/*
 * Builds the SDK's application-level dependency component from one ApplicationModule, made with
 * the listener map, on top of the given DataComponent.
 */
package com.raltetia.roktsdk.di.application

import com.raltetia.core.di.Component
import com.raltetia.data.impl.repository.di.DataComponent
import com.raltetia.roktsdk.RoktEventListener

internal class ApplicationComponent(
    component: DataComponent,
    roktEventListenerMap: Map<String, RoktEventListener>,
) : Component(listOf(ApplicationModule(roktEventListenerMap)), listOf(component))
