/*
 * Keeps in-memory state for the SDK: execute state bags keyed by id, event listeners keyed by
 * time-stamped view name, temporary lifecycles keyed by view name, weak references to layout close
 * handlers and the current Activity. Lookups by view name match by prefix, so one view name finds
 * every time-stamped key that begins with it.
 */
package com.raltetia.roktsdk

import android.app.Activity
import androidx.lifecycle.Lifecycle
import com.raltetia.roktsdk.ui.LayoutCloseHandler
import java.lang.ref.WeakReference

internal class ApplicationStateRepository(
    private val roktEventListeners: Map<String, RoktEventListener>,
) {
    private val executeStateBagMap: MutableMap<String, ExecuteStateBag> = mutableMapOf()

    // Weak references to the close handlers of shown layouts, so that closeOverlays can close them all
    private val layoutsCloseHandlers = mutableListOf<WeakReference<LayoutCloseHandler>>()
    /**
     * Held weakly so the repository never keeps an Activity alive, and get() returns null once it
     * is collected.
     */
    var currentActivity = WeakReference<Activity?>(null)
    private var eventListeners: MutableMap<String, RoktEventListener> = mutableMapOf()
    var tempLifecycleMap: MutableMap<String, Lifecycle> = mutableMapOf()

    init {
        // Constructor listeners are copied into a separate map, so later add and remove calls
        // leave the passed map untouched.
        eventListeners.putAll(roktEventListeners)
    }

    fun getExecuteStateBag(id: String) = executeStateBagMap[id]

    @Suppress("LongParameterList")
    fun addExecuteStateBag(
        id: String,
        viewName: String,
        attributes: Map<String, String>?,
        callback: WeakReference<Rokt.RoktCallback>? = null,
        placeholders: Map<String, WeakReference<Widget>>? = null,
        eventCallback: Rokt.RoktEventCallback? = null,
    ) {
        // A second call with the same id replaces the earlier bag, and null attributes are stored
        // as an empty map.
        executeStateBagMap[id] = ExecuteStateBag(
            viewName = viewName,
            partnerAttributes = attributes ?: emptyMap(),
            callback = callback,
            placeholders = placeholders,
            roktEventCallback = eventCallback
        )
    }

    fun addClosableReference(layoutCloseHandler: LayoutCloseHandler) {
        layoutsCloseHandlers.add(WeakReference(layoutCloseHandler))
    }

    fun removeClosableReference(layoutCloseHandler: LayoutCloseHandler) {
        // Matches on the referent, so entries whose handler was already collected stay in the list
        // until closeOverlays clears it.
        layoutsCloseHandlers.removeIf { it.get() == layoutCloseHandler }
    }

    fun closeOverlays() {
        layoutsCloseHandlers.forEach { closeHandler ->
            closeHandler.get()?.closeLayout()
        }

        // Clearing afterwards makes a repeat call a no-op until new handlers are added.
        layoutsCloseHandlers.clear()
    }

    fun removeEventListeners(timeStampedViewName: String) {
        eventListeners.remove(timeStampedViewName)
    }

    fun getTempExecuteLifecycle(viewName: String): Lifecycle? {
        // The entry is removed on read, so a second call for the same name returns null.
        return tempLifecycleMap[viewName].also {
            tempLifecycleMap.remove(viewName)
        }
    }

    fun clearExecuteLifecycle(viewName: String?) {
        tempLifecycleMap.entries.removeIf {
            // A null name becomes an empty prefix, which every key starts with, so all entries are
            // removed; "Cart" removes both "Cart" and "Cart123".
            it.key.startsWith(viewName ?: "")
        }
    }

    fun getAllEventListener(viewName: String): List<RoktEventListener> {
        // "Cart" returns listeners stored under "Cart", "Cart17" and "Carton".
        return eventListeners.filter { it.key.startsWith(viewName) }.values.toList()
    }

    fun addEventListener(timeStampedViewName: String, listener: RoktEventListener) {
        eventListeners[timeStampedViewName] = listener
    }
}
