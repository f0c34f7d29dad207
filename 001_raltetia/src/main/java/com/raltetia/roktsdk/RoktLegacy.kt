package com.raltetia.roktsdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import com.raltetia.core.Result
import com.raltetia.core.model.init.WrappedInitModel
import com.raltetia.core.model.layout.WrappedPlacementExperienceModel
import com.raltetia.roktsdk.internal.di.singleton.ApplicationComponent
import com.raltetia.roktsdk.internal.widget.RoktImplementation
import java.lang.ref.WeakReference
import kotlin.reflect.KFunction

@Deprecated("This class is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
public object RoktLegacy {
    /**
     * Every entry point below forwards to this single instance, so settings such as environment
     * and logging last for the life of the process. The lint suppression only silences the static
     * field leak warning on it.
     */
    @SuppressLint("StaticFieldLeak")
    internal val roktImplementation = RoktImplementation()

    /**
     * Read through on every access rather than cached, so it always reflects the implementation's
     * current flag.
     */
    internal val debugLogsEnabled: Boolean
        get() = roktImplementation.debugLogsEnabled
    /**
     * Nullable and read through on each access. Callers must handle null.
     */
    internal val appComponent: ApplicationComponent?
        get() = roktImplementation.appComponent
    /**
     * Looks up the outcome recorded by the implementation for this executeId.
     */
    internal fun isExecuteSuccess(executeId: String) = roktImplementation.isExecuteSuccess(executeId)

    /**
     * @param roktTagId Your Unique Rokt id supplied by Rokt.
     * @param initModel Optionally use this to supply additional identifiers that will help ensure high relevancy in Rokt placements.
     * @param appVersion Your app version that is sent to Rokt.
     * @param activity Main activity, required when using cordova or react native
     */
    @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    public fun init(
        roktTagId: String,
        appVersion: String,
        activity: Activity,
        initModel: WrappedInitModel? = null,
    ) {
        roktImplementation.init(roktTagId, appVersion, activity, initModel)
    }

    /**
     * Same as the Activity overload, but takes the Application. Both forward to the
     * implementation's init.
     */
    @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    public fun init(
        roktTagId: String,
        appVersion: String,
        application: Application,
        initModel: WrappedInitModel? = null,
    ) {
        roktImplementation.init(roktTagId, appVersion, application, initModel)
    }

    /**
     * @param viewName Supplied to you by Rokt.
     * @param attributes Optionally supply key value pairs of attributes that can be used to further tailor the offer. For a list of standard attributes please consult our docs.
     * @param experienceModel (Optional) Placement experience model sourced from customer apis.
     * @param callback An implementation of the RoktLegacyCallback object to receive callbacks.
     * @param placeholders A map of WeakReferences to LinearLayouts from your layout which act as containers.
     */
    @JvmOverloads
    @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    @Suppress("DEPRECATION")
    public fun execute(
        viewName: String,
        attributes: Map<String, String>? = null,
        callback: RoktLegacyCallback?,
        placeholders: Map<String, WeakReference<WidgetLegacy>>? = null,
        experienceModel: Result<WrappedPlacementExperienceModel>? = null,
    ) {
        // Java callers get overloads down to (viewName, callback). Callback is nullable but has no
        // default, so it is never dropped.
        roktImplementation.execute(
            viewName = viewName,
            attributes = attributes,
            callback = callback,
            placeholders = placeholders,
            experienceModel = experienceModel,
        )
    }

    @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    public fun close() {
        roktImplementation.close()
    }

    @JvmOverloads
    @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    public fun setLoggingEnabled(enable: Boolean) {
        roktImplementation.setLoggingEnabled(enable)
    }

    /**
     * JvmOverloads gives Java callers overloads that drop defaulted parameters from the end while
     * keeping the required ones. The shortest is (viewName, callback, roktEventCallback).
     */
    @JvmOverloads
    @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    @Suppress("DEPRECATION")
    public fun execute2Step(
        viewName: String,
        attributes: Map<String, String>? = null,
        callback: RoktLegacyCallback?,
        placeholders: Map<String, WeakReference<WidgetLegacy>>? = null,
        roktEventCallback: RoktLegacyEventCallback,
        experienceModel: Result<WrappedPlacementExperienceModel>? = null,
    ) {
        // Same implementation call as execute. The only difference is that roktEventCallback is
        // passed through.
        roktImplementation.execute(
            viewName = viewName,
            attributes = attributes,
            callback = callback,
            placeholders = placeholders,
            roktEventHandler = roktEventCallback,
            experienceModel = experienceModel,
        )
    }

    /**
     * This member sets the same field as the setEnvironment extension. A member always wins over
     * an extension, so RoktLegacy.setEnvironment(x) resolves here.
     */
    @JvmOverloads
    @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    public fun setEnvironment(environment: Environment) {
        roktImplementation.setEnvironment(environment)
    }

    @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    public fun setFrameworkType(sdkFrameworkType: SdkFrameworkType) {
        roktImplementation.setFrameworkType(sdkFrameworkType)
    }

    /**
     * The Environment setting allowing for adjustment of the base Url to stage underlying APIs.
     */
    @Deprecated("This sealed class is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    sealed class Environment {
        @Deprecated("This object is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        object Prod : Environment() {
            /**
             * Prints the simple class name, for example "Prod", instead of the default object
             * identity string.
             */
            override fun toString() = this::class.java.simpleName
        }

        @Deprecated("This object is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        object Stage : Environment() {
            override fun toString() = this::class.java.simpleName
        }

        @Deprecated("This object is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        object Test : Environment() {
            override fun toString() = this::class.java.simpleName
        }

        @Deprecated("This object is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        object ProdDemo : Environment() {
            override fun toString() = this::class.java.simpleName
        }

        @Deprecated("This class is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        class Custom(val url: String) : Environment() {
            /**
             * The url is left out of the string, so every Custom instance prints as "Custom"
             * whatever its url.
             */
            override fun toString() = this::class.java.simpleName
        }
    }

    /**
     * Lists the various Sdk Framework Types the RoktSdk can use.
     * */
    @Deprecated("This interface is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    sealed interface SdkFrameworkType {
        /**
         * SdkFrameworkType is sealed, so a when over it is exhaustive without an else branch.
         */
        @Deprecated("This object is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        object Android : SdkFrameworkType

        @Deprecated("This object is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        object Cordova : SdkFrameworkType

        @Deprecated("This object is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        object ReactNative : SdkFrameworkType

        @Deprecated("This object is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        object Flutter : SdkFrameworkType

        @Deprecated("This object is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        object Maui : SdkFrameworkType
    }

    /**
     * The result of the stage processing.
     */
    @Deprecated("This interface is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    public interface RoktLegacyCallback {
        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onLoad()

        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onUnload(reason: UnloadReasons)

        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onShouldShowLoadingIndicator()

        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onShouldHideLoadingIndicator()

        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onPositiveEngagement(id: String)

        /**
         * The handler lets the app call setFulfillmentAttributes in response to this engagement.
         */
        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onFirstPositiveEngagement(id: String, roktEventHandler: RoktLegacyEventHandler)

        /**
         * This is called by the SDK when all content has been loaded onto the screen but won't be shown yet.
         */
        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onPlacementInteractive(id: String)

        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onPlacementReady(id: String)

        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onOfferEngagement(id: String)

        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onPlacementCompleted(id: String)

        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onPlacementClosed(id: String)

        /**
         * The id defaults to null, so callers may omit it. Implementations must accept a null id,
         * and cannot redeclare the default.
         */
        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onPlacementFailure(id: String? = null)
    }

    /**
     * This enum provides possible result passed into onUnload callback
     */
    @Deprecated("This enum is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    public enum class UnloadReasons {
        /** There were no offers to be shown. */
        NO_OFFERS,

        /** The offer flow all the way through. */
        FINISHED,

        TIMEOUT,

        /**
         * Networking issues, e.g. timeout, no internet, server error
         */
        NETWORK_ERROR,

        /**
         * The execute function was called but the UI didn't load
         */
        NO_WIDGET,

        /**
         * SDK has failed to initialized or has not been called yet
         */
        INIT_FAILED,

        /** An unknown error has occurred.  */
        UNKNOWN,
    }

    /**
     * Handed to onFirstPositiveEngagement and onEvent. It wraps a function reference that receives
     * the fulfillment attributes set by the app.
     */
    @Deprecated("This class is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    public class RoktLegacyEventHandler(private val eventSender: KFunction<Unit>) {
        /**
         * The cast to a function type checks only that eventSender takes one argument. A
         * one-argument function with other parameter types passes the cast and fails only when it
         * is invoked.
         */
        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        @Suppress("UNCHECKED_CAST")
        public fun setFulfillmentAttributes(attributes: Map<String, String>) {
            (eventSender as (Map<String, String>) -> Unit)(attributes)
        }
    }

    @Deprecated("This enum is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    public enum class RoktLegacyEventType {
        /**
         * The only event type, so onEvent currently always receives FirstPositiveEngagement.
         */
        FirstPositiveEngagement,
    }

    /**
     * Passed only through execute2Step. Plain execute gives the implementation no event callback.
     */
    @Deprecated("This interface is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    public interface RoktLegacyEventCallback {
        @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
        public fun onEvent(eventType: RoktLegacyEventType, roktEventHandler: RoktLegacyEventHandler)
    }
}
