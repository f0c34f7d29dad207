/*
 * Holds the SDK's setup state and routes calls to request handlers pulled from a dependency
 * container. An init overload builds the container from the app config and current environment,
 * then injects the observer, handlers, repository and init status into lateinit fields. Execute
 * and close only work after that injection and do nothing before it. Environment and framework
 * type are read when init runs, so they must be set before init to take effect.
 */
package com.raltetia.roktsdk.internal.widget

import android.app.Activity
import android.app.Application
import androidx.annotation.VisibleForTesting
import com.raltetia.core.Result
import com.raltetia.core.model.init.WrappedInitModel
import com.raltetia.core.model.layout.WrappedPlacementExperienceModel
import com.raltetia.legacy.roktsdk.BuildConfig
import com.raltetia.roktsdk.RoktLegacy
import com.raltetia.roktsdk.WidgetLegacy
import com.raltetia.roktsdk.internal.api.RoktAPI
import com.raltetia.roktsdk.internal.di.singleton.ApplicationComponent
import com.raltetia.roktsdk.internal.di.singleton.RoktAppConfig
import com.raltetia.roktsdk.internal.requestutils.CloseRequestHandler
import com.raltetia.roktsdk.internal.requestutils.ExecuteRequestHandler
import com.raltetia.roktsdk.internal.requestutils.InitRequestHandler
import com.raltetia.roktsdk.internal.requestutils.InitStatus
import java.lang.ref.WeakReference

internal class RoktImplementation {
    /**
     * The lateinit fields below are set only by inject; reading them before init throws.
     */
    internal lateinit var activityObserver: ActivityObserver
    internal lateinit var initRequestHandler: InitRequestHandler
    internal lateinit var executeRequestHandler: ExecuteRequestHandler
    internal lateinit var closeRequestHandler: CloseRequestHandler
    internal lateinit var applicationStateRepository: ApplicationStateRepository
    /**
     * Stays null until init, so the font update in execute is skipped before then.
     */
    internal var appComponent: ApplicationComponent? = null
    internal var debugLogsEnabled: Boolean = false
        private set
    internal var environment: RoktLegacy.Environment? = null
        private set
    lateinit var initStatus: InitStatus

    /**
     * Copied into RoktAppConfig during init, so calling setFrameworkType after init changes
     * nothing until init runs again.
     */
    private var frameworkType: RoktLegacy.SdkFrameworkType = RoktLegacy.SdkFrameworkType.Android

    internal fun init(
        roktTagId: String,
        appVersion: String,
        activity: Activity,
        initModel: WrappedInitModel?
    ) {
        val application: Application = activity.application
        init(roktTagId, appVersion, application, initModel)

        // This must come after the delegated init, because applicationStateRepository exists only
        // once inject has run.
        applicationStateRepository.currentActivity = WeakReference(activity)
    }

    internal fun init(
        roktTagId: String,
        appVersion: String,
        application: Application,
        initModel: WrappedInitModel?
    ) {
        // A null initModel gives null font maps.
        val fontFilePathMap = initModel?.fontFilePathMap
        val fontNameToFontPostScriptNameMap = initModel?.fontNameToFontPostScriptNameMap

        val applicationConfig =
            RoktAppConfig(
                application,
                appVersion,
                roktTagId,
                frameworkType,
                fontNameToFontPostScriptNameMap = fontNameToFontPostScriptNameMap,
                fontFilePathMap = fontFilePathMap
            )
        // apiUrl is read here, which fixes the environment at init time. also(::inject) fills the
        // fields before the observer below uses them.
        appComponent = ApplicationComponent(apiUrl, applicationConfig).also(::inject)

        // Stopping before starting means a repeated init starts observing from a stopped state.
        activityObserver.stopObserving(application)
        activityObserver.startObserving(application)

        // A supplied init model means initialisation data is already available
        if (initModel == null) {
            initRequestHandler.init()
        } else {
            // The init request is skipped, and the shared status is marked ready directly.
            initStatus.initialised = true
        }
    }

    /**
     * Each get resolves by the target field's type. A repeated init replaces every handler with
     * one from the new component.
     */
    private fun inject(applicationComponent: ApplicationComponent) {
        activityObserver = applicationComponent.get()
        initRequestHandler = applicationComponent.get()
        executeRequestHandler = applicationComponent.get()
        closeRequestHandler = applicationComponent.get()
        applicationStateRepository = applicationComponent.get()
        initStatus = applicationComponent.get()
    }

    internal fun execute(
        viewName: String,
        attributes: Map<String, String>?,
        callback: RoktLegacy.RoktLegacyCallback?,
        placeholders: Map<String, WeakReference<WidgetLegacy>>? = null,
        roktEventHandler: RoktLegacy.RoktLegacyEventCallback? = null,
        experienceModel: Result<WrappedPlacementExperienceModel>? = null
    ) {
        // Before init this returns silently, and the callback is never invoked.
        if (this::executeRequestHandler.isInitialized) {
            // Typefaces are stored on the config only for a successful model that carries them,
            // and this happens before the handler runs.
            if (experienceModel is Result.Success && experienceModel.data.fontTypefaces != null) {
                appComponent
                    ?.get<RoktAppConfig>()
                    ?.fontTypefaces = experienceModel.data.fontTypefaces
            }
            executeRequestHandler.execute(
                viewName,
                attributes,
                callback,
                placeholders,
                roktEventHandler,
                experienceModel
            )
        }
    }

    internal fun close() {
        // Before init, close does nothing.
        if (this::closeRequestHandler.isInitialized) {
            closeRequestHandler.close()
        }
    }

    internal fun setLoggingEnabled(enable: Boolean) {
        debugLogsEnabled = enable
    }

    internal fun setEnvironment(environment: RoktLegacy.Environment) {
        // Takes effect only at the next init, since apiUrl is read there.
        this.environment = environment
    }

    /** The url of a Custom environment, which every host the SDK reaches then follows. */
    internal val customUrl: String?
        get() = (environment as? RoktLegacy.Environment.Custom)?.url

    @get:VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal val apiUrl: String
        get() = environment.let {
            // Example: Stage selects ENVIRONMENTS[1], Custom uses its own url, and null falls
            // through to RoktAPI.getBaseUri().
            when {
                it == RoktLegacy.Environment.Prod -> BuildConfig.ENVIRONMENTS[0]
                it == RoktLegacy.Environment.Stage -> BuildConfig.ENVIRONMENTS[1]
                it == RoktLegacy.Environment.ProdDemo -> BuildConfig.ENVIRONMENTS[2]
                it is RoktLegacy.Environment.Custom -> it.url
                else -> RoktAPI.getBaseUri()
            }
        }

    internal fun isExecuteSuccess(executeId: String): Boolean {
        // A placement state bag exists for this id only after a successful execute. Calling this
        // before init throws.
        return applicationStateRepository.getPlacementStateBag(executeId) != null
    }

    /**
     * Returns false rather than throwing when init has never run.
     */
    internal fun isIntSuccess() =
        this::initStatus.isInitialized && initStatus.initialised

    internal fun setFrameworkType(frameworkType: RoktLegacy.SdkFrameworkType) {
        this.frameworkType = frameworkType
    }
}
