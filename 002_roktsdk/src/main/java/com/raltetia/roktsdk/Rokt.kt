package com.raltetia.roktsdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import com.raltetia.core.utilities.getTimeStampedViewName
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KFunction1

/**
 * The core class of the Rokt SDK, the gateway to all additional functionality provided.
 */
object Rokt {
    /**
     * Rokt is a process-wide singleton, so this implementation lives as long as the process. The
     * lint warning is suppressed because whatever it holds is never released by this object.
     */
    @SuppressLint("StaticFieldLeak")
    internal val roktImplementation = RoktInternalImplementation()

    /**
     * Initialise the Rokt SDK from an Activity.
     * @param roktTagId The tag id provided by Rokt. Required.
     * @param appVersion The version of the hosting application. Required.
     * @param activity The Activity used to initialise the SDK.
     * @param fontPostScriptNames PostScript names of fonts to make available to placements.
     * @param fontFilePathMap A mapping of font names to font file paths.
     * @param callback Notified once initialisation completes.
     */
    @JvmOverloads
    fun init(
        roktTagId: String,
        appVersion: String,
        activity: Activity,
        fontPostScriptNames: Set<String> = emptySet(),
        fontFilePathMap: Map<String, String> = emptyMap(),
        callback: RoktInitCallback? = null
    ) = roktImplementation.init(
        roktTagId,
        appVersion,
        activity,
        fontPostScriptNames,
        fontFilePathMap,
        callback,
    )

    /**
     * Initialise the Rokt SDK from an Application.
     * @param roktTagId The tag id provided by Rokt. Required.
     * @param appVersion The version of the hosting application. Required.
     * @param application The Application used to initialise the SDK.
     * @param fontPostScriptNames PostScript names of fonts to make available to placements.
     * @param fontFilePathMap A mapping of font names to font file paths.
     * @param callback Notified once initialisation completes.
     */
    @JvmOverloads
    fun init(
        roktTagId: String,
        appVersion: String,
        application: Application,
        fontPostScriptNames: Set<String> = emptySet(),
        fontFilePathMap: Map<String, String> = emptyMap(),
        callback: RoktInitCallback? = null
    ) = roktImplementation.init(
        roktTagId,
        appVersion,
        application,
        fontPostScriptNames,
        fontFilePathMap,
        callback,
    )

    /**
     * Execute the Rokt engine to load all configurations, and create any offers for the current session and user, based on current Rokt setup and targeting.
     * @param viewName Used for reporting only. Required.
     * @param attributes A dictionary of user/session attributes, your set of key value pairs which can be used within the Rokt console to create segments.
     * @param callback A set of user implemented callbacks to interact with Rokt.
     * @param placeholders A View to Widget mapping used to reference where the Widget should be layed out on the parent View.
     * @param config Used to override the device or event based values.
     */
    @JvmOverloads
    fun execute(
        viewName: String,
        attributes: Map<String, String>? = null,
        callback: RoktCallback,
        placeholders: Map<String, WeakReference<Widget>>? = null,
        fontTypefaces: Map<String, WeakReference<Typeface>>? = null,
        config: RoktConfig? = null
    ) = roktImplementation.execute(
        viewName,
        attributes,
        callback = callback,
        placeholders = placeholders,
        fontTypefaces = fontTypefaces,
        config = config,
    )

    /**
     * Execute the Rokt engine to load all configurations, and create any offers for the current session and user, based on current Rokt setup and targeting.
     * @param viewName Used for reporting only. Required.
     * @param attributes A dictionary of user/session attributes, your set of key value pairs which can be used within the Rokt console to create segments.
     * @param eventCollector A set of user implemented events to interact with Rokt. RoktEventCollector can be used from anywhere - A View, ViewModel or anywhere a coroutine lifecycle can be collected.
     * @param placeholders A View to Widget mapping used to reference where the Widget should be layed out on the parent View.
     * @param config Used to override the device or event based values.
     */
    @JvmOverloads
    fun execute(
        viewName: String,
        attributes: Map<String, String>? = null,
        eventCollector: RoktEventCollector? = null,
        placeholders: Map<String, WeakReference<Widget>>? = null,
        fontTypefaces: Map<String, WeakReference<Typeface>>? = null,
        config: RoktConfig? = null
    ) {
        // One timestamped name is computed once and used twice: to register the listener and as
        // the execute identifier. Both calls must get this same value so the listener is tied to
        // this execution.
        val timeStampedViewName = getTimeStampedViewName(viewName)
        // With no collector, nothing is registered and execute still runs.
        eventCollector?.run {
            // The listener is registered before execute is called. Keep this order so the listener
            // is in place when the execution starts.
            roktImplementation.registerRoktEventListener(listener, timeStampedViewName, lifecycle)
        }
        // This overload passes no RoktCallback. Results reach the caller only through the listener
        // registered above.
        roktImplementation.execute(
            viewName,
            attributes,
            placeholders = placeholders,
            fontTypefaces = fontTypefaces,
            config = config,
            timeStampedViewName = timeStampedViewName,
        )
    }

    /**
     * Execute the Rokt engine to load all configurations, and create any offers for the current session and user, based on current Rokt setup and targeting.
     * This method uses Flow instead of Callbacks.
     * @param viewName Used for reporting only. Required.
     * @param attributes A dictionary of user/session attributes, your set of key value pairs which can be used within the Rokt console to create segments.
     * @param placeholders A View to Widget mapping used to reference where the Widget should be layed out on the parent View.
     * @param config Used to override the device or event based values.
     */
    @JvmOverloads
    fun executeWithEvents(
        viewName: String,
        attributes: Map<String, String>? = null,
        placeholders: Map<String, WeakReference<Widget>>? = null,
        fontTypefaces: Map<String, WeakReference<Typeface>>? = null,
        config: RoktConfig? = null
    ): Flow<RoktEvent> {
        // The flow is obtained before execute is called, and the same flow is returned after. Keep
        // this order so the flow is set up ahead of the execution it reports on.
        val flow = events(viewName)
        roktImplementation.execute(
            viewName,
            attributes,
            placeholders = placeholders,
            fontTypefaces = fontTypefaces,
            config = config
        )
        // Execute has already been started when this returns.
        return flow
    }

    /**
     * Closes down the current Rokt connection.
     */

    fun close() {
        // Both the current implementation and the legacy path are closed.
        roktImplementation.close()
        RoktLegacy.close()
    }

    fun setLoggingEnabled(enable: Boolean) {
        // Logging is switched only through the legacy path.
        RoktLegacy.setLoggingEnabled(enable)
    }

    /**
     * A Flow of events for the given view.
     */
    fun events(viewName: String): Flow<RoktEvent> {
        // This flow is scoped to the given view name, unlike globalEvents.
        return roktImplementation.events(viewName)
    }

    /**
     * A Flow of events across all executions.
     */

    fun globalEvents(): Flow<RoktEvent> {
        // No view name is passed here, so this flow is not limited to one view.
        return roktImplementation.events(isGlobal = true)
    }

    /**
     * Execute the Rokt engine to load all configurations, and create any offers for the current session and user, based on current Rokt setup and targeting.
     * @param viewName Used for reporting only. Required.
     * @param attributes A dictionary of user/session attributes, your set of key value pairs which can be used within the Rokt console to create segments.
     * @param callback A set of user implemented callbacks to interact with Rokt.
     * @param placeholders A View to Widget mapping used to reference where the Widget should be layed out on the parent View.
     * @param roktEventCallback A set of user implemented callbacks to interact with Rokt for the 2 step integration.
     * @param config Used to override the device or event based values.
     */
    @JvmOverloads
    fun execute2Step(
        viewName: String,
        attributes: Map<String, String>? = null,
        callback: RoktCallback,
        placeholders: Map<String, WeakReference<Widget>>? = null,
        roktEventCallback: RoktEventCallback,
        fontTypefaces: Map<String, WeakReference<Typeface>>? = null,
        config: RoktConfig? = null
    ) = roktImplementation.execute2Step(
        viewName,
        attributes,
        callback = callback,
        placeholders = placeholders,
        roktEventCallback = roktEventCallback,
        fontTypefaces = fontTypefaces,
        config = config
    )

    /**
     * Report to Rokt that the user has completed instant purchase process.
     * @param placementId Required.
     * @param catalogItemId Sent from the RoktEvent. Required.
     * @param status Whether the purchase was successful
     */
    fun purchaseFinalized(placementId: String, catalogItemId: String, status: Boolean) {
        // Placement and catalog item ids are passed through unchanged.
        roktImplementation.purchaseFinalized(placementId, catalogItemId, status)
    }

    /**
     * The choice is forwarded to the implementation. These setters take effect through whatever
     * roktImplementation does with them.
     */
    fun setEnvironment(environment: Environment) {
        roktImplementation.setEnvironment(environment)
    }

    fun setFrameworkType(frameworkType: SdkFrameworkType) {
        roktImplementation.setFrameworkType(frameworkType)
    }

    /**
     * Environments.
     */
    sealed class Environment {
        /**
         * Prod is marked unused only to silence the warning. It is still a selectable environment.
         */
        @Suppress("unused")
        object Prod : Environment()
        object Stage : Environment()
        object Test : Environment()
        object TestDcui : Environment()
        object ProdDemo : Environment()
        /**
         * Only Custom carries data, the url.
         */
        class Custom(val url: String) : Environment()

        /**
         * This gives the simple class name, for example "Prod" or "Custom". A Custom url never
         * appears in the text.
         */
        override fun toString(): String {
            return javaClass.simpleName
        }
    }

    /**
     * Callback interface for the execute function.
     */
    interface RoktCallback {
        /**
         * Will be called once the Rokt widget or offer is loaded.
         */
        fun onLoad()

        /**
         * Will be called once the Rokt widget or offer is closed.
         * @param reason specifies the reason for closing the Rokt widget or offer.
         */
        fun onUnload(reason: UnloadReasons)

        /**
         * Will be called on the onShouldShowLoadingIndicator event and the consumer can show a loading indicator on their UI if desired.
         */
        fun onShouldShowLoadingIndicator()

        /**
         * Will be called on the onShouldHideLoadingIndicator event and the consumer can hide a loading indicator on their UI if it has previously been shown.
         */
        fun onShouldHideLoadingIndicator()
    }

    /**
     * Callback interface for the execute2Step function.
     */
    interface RoktEventCallback {
        /**
         * Will be called with an event and an RoktEventHandler object which provides a function for setting the fulfilment attributes in the event that the event type is a positive engagement.
         * The consumer may do their server-side processing and set the result in fulfillment attributes before continuing the two-step flow.
         * @param eventType is an enum value for FirstPositiveEngagement
         * @param roktEventHandler is a Rokt Event Handler object presented to consumers so they can then set fulfilment attributes as per the last step of their 2 step process
         */
        fun onEvent(eventType: RoktEventType, roktEventHandler: RoktEventHandler)
    }

    /**
     * Callback interface for the init function.
     */
    interface RoktInitCallback {
        /**
         * Will be called when the Rokt init is complete.
         * @param success indicates whether the initialisation was successful
         */
        fun onInitComplete(success: Boolean)
    }

    /**
     * Each call to setFulfillmentAttributes invokes eventSender once with the given map.
     */
    class RoktEventHandler(private val eventSender: KFunction1<Map<String, String>, Unit>) {
        fun setFulfillmentAttributes(attributes: Map<String, String>) {
            eventSender(attributes)
        }
    }

    /**
     * Roktevent types.
     */
    enum class RoktEventType {
        /**
         * FirstPositiveEngagement is the only event type here, so RoktEventCallback.onEvent always
         * receives it.
         */
        FirstPositiveEngagement
    }

    /**
     * The supported reasons why a Rokt Unload event may occur
     */
    enum class UnloadReasons {
        NO_OFFERS,
        FINISHED,
        TIMEOUT,
        NETWORK_ERROR,
        NO_WIDGET,
        INIT_FAILED,
        UNKNOWN_PLACEHOLDER,
        UNKNOWN,
        ;

        internal companion object {
            /**
             * Matching is exact and case-sensitive against the constant names, so "FINISHED" maps
             * to FINISHED but "finished" maps to UNKNOWN. Any name not listed also falls back to
             * UNKNOWN instead of throwing.
             */
            fun from(value: String) = entries.find { it.name == value } ?: UNKNOWN
        }
    }

    /**
     * The set is sealed, so a when over SdkFrameworkType can be exhaustive. Adding a type requires
     * updating every such when.
     */
    sealed interface SdkFrameworkType {
        object Android : SdkFrameworkType
        object Cordova : SdkFrameworkType
        object ReactNative : SdkFrameworkType
        object Flutter : SdkFrameworkType
        object Maui : SdkFrameworkType
    }
}

/**
 * Falls back to Stage when the implementation has no environment set.
 */
internal val Rokt.environment
    get() = roktImplementation.environment ?: Rokt.Environment.Stage
