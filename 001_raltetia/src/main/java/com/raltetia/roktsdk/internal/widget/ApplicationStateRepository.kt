/*
 * Keeps in-memory state shared by the widget code: execute and placement state bags keyed by
 * string id, and a weak reference to the current activity, set by ActivityObserver. Adding under
 * an existing id replaces the earlier bag.
 */
package com.raltetia.roktsdk.internal.widget

import android.app.Activity
import java.lang.ref.WeakReference

internal class ApplicationStateRepository {

    private val executeStateBagMap: MutableMap<String, ExecuteStateBag> = mutableMapOf()

    private val placementStateBagMap: MutableMap<String, PlacementStateBag> = mutableMapOf()

    /**
     * Starts empty, so get() yields null until some activity resumes.
     */
    var currentActivity = WeakReference<Activity>(null)

    fun getExecuteStateBag(id: String): ExecuteStateBag? {
        return executeStateBagMap[id]
    }

    fun addExecuteStateBag(id: String, executeStateBag: ExecuteStateBag) {
        executeStateBagMap[id] = executeStateBag
    }

    fun getPlacementStateBag(id: String): PlacementStateBag? {
        return placementStateBagMap[id]
    }

    fun addPlacementStateBag(id: String, placementStateBag: PlacementStateBag) {
        placementStateBagMap[id] = placementStateBag
    }

    fun getPlacementStateBags(): List<PlacementStateBag> {
        return placementStateBagMap.values.toList()
    }
}
