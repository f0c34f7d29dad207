/*
 * Assembles a dependency component from a widget module built with the activity and executeId,
 * depending on the given application component.
 */
package com.raltetia.roktsdk.internal.di.widget

import android.app.Activity
import com.raltetia.core.di.Component
import com.raltetia.roktsdk.internal.di.singleton.ApplicationComponent

internal class WidgetComponent(
    activity: Activity,
    executeId: String,
    component: ApplicationComponent
) : Component(
    modules = listOf(WidgetModule(activity, executeId)),
    dependencies = listOf(component)
)
