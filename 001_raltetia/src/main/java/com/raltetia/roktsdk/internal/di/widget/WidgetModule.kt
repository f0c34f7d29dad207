/*
 * Builds the dependency graph for one widget render, keyed by the execute id passed in with the
 * activity. The placement state bag is looked up by that id, and its view data and callbacks, the
 * session id and the footer data are derived from it. Handlers for errors, navigation, links,
 * footer and events are built from those entries. RoktWidgetViewModel then takes most of them
 * together.
 */
package com.raltetia.roktsdk.internal.di.widget

import android.app.Activity
import com.raltetia.core.di.Module
import com.raltetia.roktsdk.RoktLegacy
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler
import com.raltetia.roktsdk.internal.requestutils.PlacementViewCallBack
import com.raltetia.roktsdk.internal.requestutils.WidgetEventHandler
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.Logger
import com.raltetia.roktsdk.internal.util.NavigationManager
import com.raltetia.roktsdk.internal.util.PreferenceUtil
import com.raltetia.roktsdk.internal.util.ViewErrorHandler
import com.raltetia.roktsdk.internal.util.WidgetAnimator
import com.raltetia.roktsdk.internal.viewdata.FooterViewData
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData
import com.raltetia.roktsdk.internal.viewmodel.FooterViewModel
import com.raltetia.roktsdk.internal.viewmodel.LinkViewModel
import com.raltetia.roktsdk.internal.viewmodel.RoktWidgetViewModel
import com.raltetia.roktsdk.internal.widget.ApplicationStateRepository
import com.raltetia.roktsdk.internal.widget.PlacementStateBag

/**
 * One instance serves one activity and one execute id; every entry below that reads the placement
 * depends on both.
 */
internal class WidgetModule(
    private val activity: Activity,
    private val executeId: String
) : Module() {
    init {
        provideModuleScoped<Activity> { activity }

        // Two String entries are registered under different names, so every String lookup here
        // must pass a name to get the intended value.
        provideModuleScoped<String>(name = Constants.NAMED_EXECUTE_ID) { executeId }

        // The bag is fetched from ApplicationStateRepository by this module's execute id, so a
        // widget only sees the placement stored under that id.
        provideModuleScoped<PlacementStateBag?> {
            get(ApplicationStateRepository::class.java).getPlacementStateBag(executeId)
        }

        // This entry, the view callback and the event callback all read fields of the same bag
        // rather than holding their own copies.
        provideModuleScoped<PlacementViewData> {
            get(PlacementStateBag::class.java).placementViewData
        }

        provideModuleScoped<PlacementViewCallBack> {
            get(PlacementStateBag::class.java).viewCallback
        }

        // This entry is declared nullable, and the view model below resolves it with getOrNull, so
        // a placement without an event callback still yields a view model.
        provideModuleScoped<RoktLegacy.RoktLegacyEventCallback?> {
            get(PlacementStateBag::class.java).roktEventCallback
        }

        // Falls back to 9 seconds when no client timeout has been stored
        provideModuleScoped<Long>(name = Constants.NAMED_REQUEST_TIMEOUT_MILLIS) {
            get(PreferenceUtil::class.java).getLong(
                Constants.KEY_CLIENT_TIMEOUT_MILLIS,
                Constants.DEFAULT_TIMEOUT_CONSTANT_MILLIS
            )
        }

        // The session id comes from the placement view data. ViewErrorHandler, LinkViewModel and
        // WidgetEventHandler each receive it, so their diagnostics and events are tagged with the
        // same session.
        provideModuleScoped<String>(name = Constants.NAMED_SESSION_ID) {
            get(PlacementViewData::class.java).sessionId
        }

        provideModuleScoped<FooterViewData> {
            get(PlacementViewData::class.java).footerViewData
        }

        provideModuleScoped<ViewErrorHandler> {
            ViewErrorHandler(
                get(DiagnosticsRequestHandler::class.java),
                get<String>(Constants.NAMED_SESSION_ID)
            )
        }

        // The navigation manager is shared by the link view model, the footer view model and the
        // widget view model, and it is bound to this activity and execute id.
        provideModuleScoped<NavigationManager> {
            NavigationManager(
                get(Activity::class.java),
                get(Logger::class.java),
                get<String>(Constants.NAMED_EXECUTE_ID)
            )
        }

        provideModuleScoped<LinkViewModel> {
            LinkViewModel(
                get(NavigationManager::class.java),
                get(DiagnosticsRequestHandler::class.java),
                get<String>(Constants.NAMED_SESSION_ID)
            )
        }

        provideModuleScoped<FooterViewModel> {
            FooterViewModel(
                get(FooterViewData::class.java),
                get(NavigationManager::class.java),
                get(ViewErrorHandler::class.java)
            )
        }

        provideModuleScoped<WidgetEventHandler> {
            WidgetEventHandler(
                get<String>(Constants.NAMED_SESSION_ID),
                get(EventRequestHandler::class.java)
            )
        }

        // The last argument is the only one resolved with getOrNull; all the others use get.
        provideModuleScoped<RoktWidgetViewModel> {
            RoktWidgetViewModel(
                get(PlacementViewData::class.java),
                get(ApplicationStateRepository::class.java),
                get(FooterViewModel::class.java),
                get(ViewErrorHandler::class.java),
                get(WidgetEventHandler::class.java),
                get(DiagnosticsRequestHandler::class.java),
                get(PlacementViewCallBack::class.java),
                get(NavigationManager::class.java),
                getOrNull(RoktLegacy.RoktLegacyEventCallback::class.java)
            )
        }

        provideModuleScoped<WidgetAnimator> {
            WidgetAnimator()
        }
    }
}
