package com.raltetia.roktsdk

import android.app.Activity
import com.raltetia.roktux.RoktViewState
import com.raltetia.roktux.event.RoktPlatformEvent
import com.raltetia.roktux.event.RoktUxEvent
import java.lang.ref.WeakReference

/**
 * Define all elements of the MVI (unidirectional data flow) contract
 */
class RoktSdkContract {
    /**
     * The full view state for the contract
     *
     * @property experienceResponse Experience response
     * @property viewState View state to render
     */
    data class SdkViewState(
        val experienceResponse: String,
        val viewState: RoktViewState?
    )

    /**
     * Events passed from the presentation layer to the logic layer
     */
    sealed class Event {
        /**
         * Load initial state for the SDK with XML layouts
         */
        object XmlInitialLoad : Event()

        /**
         * Load initial state for the SDK with Composable layouts
         */
        object ComposableInitialLoad : Event()

        /**
         * UX Event to process in the logic layer
         *
         * @property event a UX event
         */
        data class UxEventSelected(
            val event: RoktUxEvent
        ) : Event()

        /**
         * Platform events to process in the logic layer
         *
         * @property events Platform events
         */
        data class PlatformEventSelected(
            val events: List<RoktPlatformEvent>
        ) : Event()

        /**
         * View state for the Rokt SDK change
         *
         * @property viewState current view state to render
         */
        data class ViewStateChanged(
            val viewState: RoktViewState
        ) : Event()
    }

    /**
     * Effects that flow from the logic layer back to the presentation layer
     */
    sealed class Effect {
        /**
         * Close the current layout
         */
        object CloseLayout : Effect()

        /**
         * Open a link externally
         *
         * @property openLink URL to open
         */
        class OpenUrlExternal(val openLink: RoktUxEvent.OpenUrl) : Effect()

        /**
         * Open a link internally
         *
         * @property openLink URL to open
         */
        class OpenUrlInternal(val openLink: RoktUxEvent.OpenUrl) : Effect()

        /**
         * Start Modal Activity
         *
         * @property activity Current activity
         * @property partnerDataInfo Partner data info
         * @property pluginId Plugin id
         */
        class StartModalActivity(
            val activity: WeakReference<Activity?>,
            val partnerDataInfo: PartnerDataInfo,
            val pluginId: String
        ) : Effect()
    }
}
