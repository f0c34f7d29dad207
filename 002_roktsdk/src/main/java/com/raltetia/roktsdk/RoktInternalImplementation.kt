/*
 * Holds the SDK's internal state and routes the public init, execute, event and environment calls.
 * Both init overloads run initializeAppProvider first. It builds a new ApplicationComponent from
 * the current environment and framework type, and fills every lateinit field through
 * initialiseDependency. Only then do they launch initJob on the main dispatcher, whose completion
 * goes to InitCompletionHandler. Execute calls wait on that job before pulling an experience flow
 * from the layout repository into ExperienceResponseCollector, which leads on to executeUxHelper
 * or the legacy paths. Event listeners registered before init are parked in eventListeners, and
 * that same map is handed to the component, so setEnvironment and setFrameworkType only shape the
 * config if called before init.
 */
package com.raltetia.roktsdk

import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import androidx.lifecycle.Lifecycle
import com.raltetia.core.Result
import com.raltetia.core.di.CommonComponent
import com.raltetia.core.model.diagnostic.DiagnosticErrorTypeModel
import com.raltetia.core.model.diagnostic.SeverityModel
import com.raltetia.core.model.event.EventTypeModel
import com.raltetia.core.model.layout.WrappedPlacementExperienceModel
import com.raltetia.core.models.InitState
import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.data.api.DomainMapper
import com.raltetia.data.api.RoktDiagnosticRepository
import com.raltetia.data.api.RoktEventRepository
import com.raltetia.data.api.RoktLayoutRepository
import com.raltetia.data.api.RoktTimingsRepository
import com.raltetia.data.impl.repository.di.DataComponent
import com.raltetia.network.model.LayoutDisplayPreset
import com.raltetia.network.model.NetworkPluginContainerV2
import com.raltetia.network.model.PartnerExperienceResponse
import com.raltetia.roktsdk.Rokt.Environment
import com.raltetia.roktsdk.Rokt.RoktCallback
import com.raltetia.roktsdk.Rokt.RoktEventCallback
import com.raltetia.roktsdk.Rokt.RoktInitCallback
import com.raltetia.roktsdk.Rokt.SdkFrameworkType
import com.raltetia.roktsdk.Rokt.UnloadReasons
import com.raltetia.roktsdk.RoktLegacy.RoktLegacyCallback
import com.raltetia.roktsdk.di.application.ApplicationComponent
import com.raltetia.roktsdk.ui.overlay.RoktModalActivity
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

@Suppress("UnnecessaryAbstractClass", "TooManyFunctions", "TooGenericExceptionCaught")
internal class RoktInternalImplementation {
    /**
     * Null is treated like Prod by getApiBaseUrl, and like TestDcui by getTestEnvironmentHeader.
     * It is read only when initializeAppProvider builds a component, so a later change needs a
     * fresh init to reach the data layer.
     */
    internal var environment: Environment? = null
        private set

    /**
     * Read twice: once into PartnerAppConfig at init, and live on every embedded display and
     * transformWidgets call. A change after init therefore reaches widgets but not the component's
     * config.
     */
    internal var frameworkType: SdkFrameworkType = SdkFrameworkType.Android

    /**
     * Replaced by each init call. executeCoroutine joins it while it is still active, so an
     * execute issued right after init waits for init instead of failing at once.
     */
    internal var initJob: Job? = null
    /**
     * Assigned only in initializeAppProvider. Its initialization, together with roktSdkConfig's,
     * is the whole test in isInitCalled.
     */
    lateinit var appComponent: ApplicationComponent
        private set

    /**
     * Every lateinit field below is resolved from appComponent in initialiseDependency. Reading
     * any of them before an init call throws UninitializedPropertyAccessException, which is why
     * public entry points check isInitCalled or isSdkInitialised first.
     */
    internal lateinit var roktCoroutineApplicationScope: CoroutineScope
    internal lateinit var roktLayoutRepository: RoktLayoutRepository
    internal lateinit var initRequestHandler: InitRequestHandler
    internal lateinit var activityLifeCycleObserver: ActivityLifeCycleObserver
    internal lateinit var applicationStateRepository: ApplicationStateRepository
    internal lateinit var roktEventRepository: RoktEventRepository
    internal lateinit var roktDiagnosticRepository: RoktDiagnosticRepository
    internal lateinit var timingsRepository: RoktTimingsRepository
    internal lateinit var mainDispatcher: CoroutineDispatcher
    internal lateinit var ioDispatcher: CoroutineDispatcher
    internal lateinit var roktSdkConfig: RoktSdkConfig
    internal lateinit var deviceConfigurationProvider: DeviceConfigurationProvider
    internal lateinit var domainMapper: DomainMapper

    /**
     * Every legacyExecute appends the callback it passes to RoktLegacy.execute, so this list holds
     * a strong reference to it.
     */
    internal val legacyCallbacks: MutableList<RoktLegacyCallback> = mutableListOf()
    /**
     * Keyed by timeStampedViewName. It holds listeners registered while the SDK is not
     * initialised, and the same instance becomes roktEventListenerMap of the ApplicationComponent.
     * Registering the same key again replaces the earlier listener.
     */
    internal val eventListeners = mutableMapOf<String, RoktEventListener>()

    /**
     * Differs from the Application overload in one way: the activity is also recorded as the
     * current activity, which the FullScreen and BottomSheet presets in executeUxHelper need to
     * start the modal activity.
     */
    internal fun init(
        roktTagId: String,
        appVersion: String,
        activity: Activity,
        fontPostScriptNames: Set<String> = emptySet(),
        fontFilePathMap: Map<String, String> = emptyMap(),
        callback: RoktInitCallback? = null,
    ) {
        with(activity.application) {
            // Must come first: timingsRepository, roktCoroutineApplicationScope and
            // mainDispatcher, used just below, are only assigned inside this call.
            initializeAppProvider(
                activity.application,
                PartnerAppConfig(
                    packageName = activity.application.packageName,
                    appVersion = appVersion,
                    roktTagId = roktTagId,
                    frameworkType = getFrameworkTypeString(frameworkType),
                ),
                fontFilePathMap,
            )

            // The start time is recorded before the launch, so the measured init includes the
            // whole coroutine body.
            timingsRepository.setInitStartTime()
            // First init on Main Thread
            initJob = roktCoroutineApplicationScope.launch(mainDispatcher) {
                // Runs as the body of initJob. However it ends, normally, with an exception or by
                // cancellation, the completion handler registered below is invoked.
                initWithActivity(
                    fontFamilies = fontPostScriptNames,
                    fontKeyValueMap = fontFilePathMap,
                    roktTagId = roktTagId,
                    appVersion = appVersion,
                    activity = activity,
                )
            }

            // If the job has already finished by now, invokeOnCompletion calls the handler at
            // once, so the init callback is not lost.
            initJob?.invokeOnCompletion(
                InitCompletionHandler(this@RoktInternalImplementation, callback),
            )

            // Held weakly so the SDK does not keep the partner's activity alive. When it is
            // collected, overlay presets fail with UNKNOWN.
            applicationStateRepository.currentActivity = WeakReference(activity)
        }
    }

    /**
     * Same sequence as the Activity overload, except that no current activity is recorded here.
     */
    internal fun init(
        roktTagId: String,
        appVersion: String,
        application: Application,
        fontPostScriptNames: Set<String> = emptySet(),
        fontFilePathMap: Map<String, String> = emptyMap(),
        callback: RoktInitCallback? = null,
    ) {
        with(application) {
            initializeAppProvider(
                this,
                PartnerAppConfig(
                    packageName = application.packageName,
                    appVersion = appVersion,
                    roktTagId = roktTagId,
                    frameworkType = getFrameworkTypeString(frameworkType),
                ),
                fontFilePathMap,
            )

            // As in the Activity overload, this must follow initializeAppProvider, which assigns
            // timingsRepository.
            timingsRepository.setInitStartTime()
            // First init on Main Thread
            initJob = roktCoroutineApplicationScope.launch(mainDispatcher) {
                initWithApplication(
                    fontFamilies = fontPostScriptNames,
                    fontKeyValueMap = fontFilePathMap,
                    roktTagId = roktTagId,
                    appVersion = appVersion,
                    application = application,
                )
            }
            // invokeOnCompletion runs the handler immediately when the job has already completed,
            // so the callback still fires.
            initJob?.invokeOnCompletion(
                InitCompletionHandler(this@RoktInternalImplementation, callback),
            )
        }
    }

    /**
     * Each call replaces the whole dependency graph. The steps run in this order: build the
     * component, stop the old lifecycle observer, resolve the new dependencies, then start the new
     * observer.
     */
    private fun initializeAppProvider(
        application: Application,
        appConfig: PartnerAppConfig,
        fontFilePathMap: Map<String, String>,
    ) {
        with(application) {
            // getApiBaseUrl and getTestEnvironmentHeader are evaluated here from the environment
            // at this moment and baked into the DataComponent.
            appComponent = ApplicationComponent(
                DataComponent(
                    commonComponent = CommonComponent(application.baseContext, fontFilePathMap),
                    appConfig = appConfig,
                    apiBaseUrl = getApiBaseUrl(),
                    environmentHeader = getTestEnvironmentHeader(),
                    application = application.baseContext,
                ),
                roktEventListenerMap = eventListeners,
            )

            // The observer of an earlier init is stopped before initialiseDependency replaces it,
            // so only the freshly resolved instance stays registered on the application.
            if (::activityLifeCycleObserver.isInitialized) activityLifeCycleObserver.stopObserving(application)

            // Overwrites every lateinit field, so anything captured from an earlier component is
            // no longer referenced by this class.
            initialiseDependency(appComponent)

            // Started only after resolution, so the observer registered is the one just resolved
            // from the new component.
            activityLifeCycleObserver.startObserving(application)
        }
    }

    /**
     * Fetches each dependency by class from the component. The two CoroutineDispatcher bindings
     * are told apart only by their "MAIN" and "IO" qualifiers.
     */
    private fun initialiseDependency(applicationComponent: ApplicationComponent) {
        with(applicationComponent) {
            activityLifeCycleObserver = get(ActivityLifeCycleObserver::class.java)
            roktLayoutRepository = get(RoktLayoutRepository::class.java)
            initRequestHandler = get(InitRequestHandler::class.java)
            applicationStateRepository = get(ApplicationStateRepository::class.java)
            roktEventRepository = get(RoktEventRepository::class.java)
            roktDiagnosticRepository = get(RoktDiagnosticRepository::class.java)
            timingsRepository = get(RoktTimingsRepository::class.java)
            // Swapping these qualifiers would run init, execute and legacyExecute2Step on the IO
            // dispatcher instead of the main one.
            mainDispatcher = get(CoroutineDispatcher::class.java, "MAIN")
            ioDispatcher = get(CoroutineDispatcher::class.java, "IO")
            roktSdkConfig = get(RoktSdkConfig::class.java)
            deviceConfigurationProvider = get(DeviceConfigurationProvider::class.java)
            domainMapper = get(DomainMapper::class.java)
            roktCoroutineApplicationScope = get(CoroutineScope::class.java)
        }
    }

    /**
     * Returns at once in every case. When init was never called, it fails synchronously: the
     * callback gets onUnload(INIT_FAILED) and matching pre-init listeners get PlacementFailure.
     * Otherwise the real work runs in executeCoroutine on the main dispatcher.
     */
    @Suppress("UnusedPrivateMember")
    internal fun execute(
        viewName: String,
        attributes: Map<String, String>?,
        callback: RoktCallback? = null,
        placeholders: Map<String, WeakReference<Widget>>? = null,
        eventCallback: RoktEventCallback? = null,
        fontTypefaces: Map<String, WeakReference<Typeface>>? = null,
        timeStampedViewName: String? = null,
        config: RoktConfig? = null,
    ) {
        // Held weakly from here on. If the caller's callback is collected before the experience
        // arrives, every later get() yields null and those notifications are skipped.
        val callbackRef = callback?.let { WeakReference(it) }
        // Only checks that a component exists. Whether init actually succeeded is checked later in
        // executeCoroutine, after waiting on initJob.
        if (isInitCalled()) {
            // Reset before the selection start time is set, so each execute measures its own page.
            timingsRepository.resetPageTimings()
            timingsRepository.setSelectionStartTime()
            roktCoroutineApplicationScope.launch(mainDispatcher) {
                executeCoroutine(
                    viewName = viewName,
                    attributes = attributes,
                    callback = callbackRef,
                    placeholders = placeholders,
                    eventCallback = eventCallback,
                    config = config,
                    timeStampedViewName = timeStampedViewName,
                    fontTypefaces = fontTypefaces,
                )
            }
        } else {
            callbackRef?.get()?.onUnload(UnloadReasons.INIT_FAILED)
            // Prefix match on the map keys, since listeners are stored under timeStampedViewName.
            // For example, viewName "checkout" matches keys "checkout" and "checkout-1". The
            // repository cannot be used here because it is never resolved before init.
            eventListeners.filter { it.key.startsWith(viewName) }.forEach { (_, listener) ->
                listener.onEvent(RoktEvent.PlacementFailure())
            }
        }
    }

    /**
     * Runs one execution: waits for a running init, then streams the experience for [viewName]
     * into [ExperienceResponseCollector], which shows it through the legacy SDK or the
     * layouts path. When the SDK is not initialised, the execution is unloaded with INIT_FAILED.
     */
    @Suppress("LongParameterList")
    private suspend fun executeCoroutine(
        viewName: String,
        attributes: Map<String, String>?,
        callback: WeakReference<RoktCallback>?,
        placeholders: Map<String, WeakReference<Widget>>?,
        eventCallback: RoktEventCallback?,
        config: RoktConfig?,
        timeStampedViewName: String?,
        fontTypefaces: Map<String, WeakReference<Typeface>>?,
    ) {
        // Joins only when init has not yet succeeded and the job is still running. A finished or
        // failed init does not block here.
        if (!isSdkInitialised()) initJob?.takeIf { it.isActive }?.join()
        // Re-checked after the wait. When init failed or was never completed, the execution ends,
        // and the diagnostic carries the init state's message at INFO severity.
        if (!isSdkInitialised()) {
            timingsRepository.setSelectionEndTime()
            callback?.get()?.onUnload(UnloadReasons.INIT_FAILED)
            // Unlike execute's early failure, init was called here, so listeners come from the
            // repository by viewName.
            applicationStateRepository.getAllEventListener(viewName).forEach {
                it.onEvent(RoktEvent.PlacementFailure())
            }
            roktDiagnosticRepository.postDiagnostics(
                diagnosticErrorType = DiagnosticErrorTypeModel.NOT_INITIALIZED,
                callStack = roktSdkConfig.initState.message,
                severity = SeverityModel.INFO,
            )
            return
        }
        // A fresh random id per execution keys the state bag. updateEventEndTimestamp and
        // isExecuteSuccess later look it up by this id.
        val executeId = UUID.randomUUID().toString()
        applicationStateRepository.addExecuteStateBag(executeId, viewName, attributes, callback, placeholders, eventCallback)
        // Built only when the caller set a color mode or edge-to-edge; a null color mode is SYSTEM.
        val partnerAppConfigMode = if (config?.colorMode != null || config?.edgeToEdgeDisplay != null) {
            // The null checks above make config non-null in this branch. Without either setting,
            // partnerAppConfigMode stays null, and the device provider receives a null color mode.
            PartnerAppConfigMode(
                colorMode = config.colorMode.toColorMode(),
                edgeToEdgeDisplay = config.edgeToEdgeDisplay,
            )
        } else {
            null
        }
        // Null when there is no config or no cacheConfig. Otherwise the duration is clamped by
        // toPartnerCacheConfig.
        val cacheConfig = config?.cacheConfig?.toPartnerCacheConfig()
        // The flow is cold, so nothing is fetched until collect. catch only handles exceptions
        // thrown upstream; an exception thrown inside the collector is not routed to
        // handleExecuteFailure.
        roktLayoutRepository.getExperience(
            viewName,
            attributes,
            cacheConfig,
            deviceConfigurationProvider.getColorMode(partnerAppConfigMode?.colorMode),
        ).onStart {
            // Runs before the repository's flow emits anything, once per collection.
            handleExecuteStart(this@RoktInternalImplementation, callback, viewName)
        }.catch {
            // Reports under timeStampedViewName when one was given, otherwise under the plain
            // viewName, with null attributes replaced by an empty map.
            handleExecuteFailure(
                this@RoktInternalImplementation,
                roktCoroutineApplicationScope,
                viewName,
                attributes ?: emptyMap(),
                callback?.get(),
                timeStampedViewName ?: viewName,
                it,
            )
        }.collect(
            ExperienceResponseCollector(
                this,
                executeId,
                roktCoroutineApplicationScope,
                callback,
                viewName,
                attributes ?: emptyMap(),
                cacheConfig,
                timeStampedViewName,
                partnerAppConfigMode,
                fontTypefaces,
                placeholders,
                callback?.get(),
                eventCallback,
            ),
        )
    }

    /**
     * An empty or null plugin list unloads with NO_WIDGET. Otherwise each plugin is handled
     * independently: it gets a SignalLoadStart event, then is shown as a modal, embedded in a
     * placeholder, or reported as a failure. One plugin failing does not stop the loop, and the
     * response is cached only if at least one plugin was shown.
     */
    internal suspend fun executeUxHelper(
        partnerDataInfo: PartnerDataInfo,
        plugins: List<NetworkPluginContainerV2>?,
        sessionId: String,
        placeholders: Map<String, WeakReference<Widget>>?,
        partnerAppConfigMode: PartnerAppConfigMode?,
        callback: WeakReference<RoktCallback>? = null,
    ) {
        // Timings are still sent for the empty payload, so the selection is measured even when
        // nothing can be displayed.
        if (plugins.isNullOrEmpty()) {
            // Empty Payload
            sendTimings()
            callback?.get()?.onUnload(UnloadReasons.NO_WIDGET)
            applicationStateRepository.getAllEventListener(partnerDataInfo.viewName).forEach {
                it.onEvent(RoktEvent.PlacementFailure())
            }
            return
        }
        // Set by either display branch. It decides at the end whether the response is cached.
        var pluginShowed = false
        for (plugin in plugins) {
            // Posted for every plugin before any display attempt, including plugins that then
            // fail.
            roktEventRepository.postEvent(
                eventType = EventTypeModel.SignalLoadStart,
                sessionId = sessionId,
                pageInstanceGuid = plugin.plugin.config.instanceGuid,
                token = plugin.plugin.config.token,
            )
            when (plugin.plugin.config.displayPreset) {
                LayoutDisplayPreset.FullScreen,
                LayoutDisplayPreset.BottomSheet,
                -> {
                    // The current activity is a weak reference. If it was never set or has been
                    // collected, the overlay cannot start and the plugin fails with UNKNOWN.
                    applicationStateRepository.currentActivity.get()?.let { currentActivity ->
                        RoktModalActivity.startActivity(
                            activity = currentActivity,
                            partnerDataInfo = partnerDataInfo.copy(
                                isFullScreen = plugin.plugin.config.displayPreset == LayoutDisplayPreset.FullScreen,
                            ),
                            pluginId = plugin.plugin.id,
                        )
                        pluginShowed = true
                    } ?: let {
                        handlePluginFailure(
                            callback,
                            partnerDataInfo.viewName,
                            plugin.plugin.id,
                            sessionId,
                            "No current activity to display Overlay Activity",
                            UnloadReasons.UNKNOWN,
                        )
                    }
                }

                // A plugin without a display preset cannot be placed, so it is reported as a
                // failure.
                null -> {
                    handlePluginFailure(
                        callback,
                        partnerDataInfo.viewName,
                        plugin.plugin.id,
                        sessionId,
                        "No valid display preset",
                        UnloadReasons.UNKNOWN,
                    )
                }

                else -> {
                    // Embedded display preset
                    placeholders?.get(plugin.plugin.targetElementSelector)?.get()?.let { widgetWrapper ->
                        widgetWrapper.addViewV2(
                            viewName = partnerDataInfo.viewName,
                            executeId = partnerDataInfo.executeId,
                            pluginId = plugin.plugin.id,
                            location = plugin.plugin.targetElementSelector,
                            attributes = partnerDataInfo.attributes,
                            timeStampedViewName = partnerDataInfo.timeStampedViewName,
                            partnerAppConfigMode = partnerAppConfigMode,
                            partnerCacheConfig = partnerDataInfo.partnerCacheConfig,
                            sdkFrameworkType = frameworkType,
                        )
                        // Reached only when the placeholder keyed by targetElementSelector exists
                        // and its widget is still alive.
                        pluginShowed = true
                    } ?: run {
                        // Covers both a selector with no matching key and a widget that was
                        // already collected.
                        handlePluginFailure(
                            callback,
                            partnerDataInfo.viewName,
                            plugin.plugin.id,
                            sessionId,
                            "No matching embedded placeholder",
                            UnloadReasons.UNKNOWN_PLACEHOLDER,
                        )
                    }
                }
            }
        }
        // When no plugin was displayed, the response is not cached for this view and attributes.
        if (!pluginShowed) return
        roktLayoutRepository.cacheExperienceResponse(
            partnerDataInfo.viewName,
            partnerDataInfo.attributes,
            partnerDataInfo.partnerCacheConfig,
        )
    }

    /**
     * Sends timings, unloads the callback with the given reason, sends PlacementFailure carrying
     * the plugin id to listeners of the view, and posts an EXECUTE diagnostic. With several
     * failing plugins in one response, each one repeats all of these steps.
     */
    @Suppress("LongParameterList")
    private suspend fun handlePluginFailure(
        callback: WeakReference<RoktCallback>?,
        viewName: String,
        pluginId: String,
        sessionId: String,
        callStack: String,
        unloadReasons: UnloadReasons,
    ) {
        sendTimings()
        callback?.get()?.onUnload(unloadReasons)
        applicationStateRepository.getAllEventListener(viewName).forEach {
            it.onEvent(RoktEvent.PlacementFailure(pluginId))
        }
        roktDiagnosticRepository.postDiagnostics(
            diagnosticErrorType = DiagnosticErrorTypeModel.EXECUTE,
            callStack = callStack,
            sessionId = sessionId,
        )
    }

    /**
     * When a cached view state exists, its sent event hashes are handed to the event repository.
     * The CACHE_HIT diagnostic is posted whether or not a cached state was found.
     */
    internal suspend fun handleExperienceCache(
        viewName: String,
        attributes: Map<String, String>?,
        partnerCacheConfig: PartnerCacheConfig?,
    ) {
        val cachedExperience = roktLayoutRepository.getExperiencesViewState(
            viewName,
            attributes,
            partnerCacheConfig,
        )
        // Skipped when the repository has no cached state for this view and attributes.
        if (cachedExperience != null) {
            // Integrate event publisher with caching feature.
            roktEventRepository.updateSentEventHashes(cachedExperience.sentEventHashes)
        }
        // Log Cache Hit Diagnostics
        roktDiagnosticRepository.postDiagnostics(
            diagnosticErrorType = DiagnosticErrorTypeModel.CACHE_HIT,
            callStack = String.format("Cache hit for view - %s", viewName),
            severity = SeverityModel.INFO,
            featureMetrics = mapOf(
                "cacheDuration" to partnerCacheConfig?.cacheDurationInSeconds.toString(),
                "cacheAttributeKeys" to partnerCacheConfig?.cacheAttributes?.ifEmpty { attributes }?.keys.toString(),
            ),
        )
    }

    /**
     * For each placeholder whose widget is still alive, calls addView with the current framework
     * type and keeps its inner widget weakly. For example, two placeholders with one widget
     * collected give a one-entry map, and none alive gives null rather than an empty map.
     */
    internal fun transformWidgets(
        placeholders: Map<String, WeakReference<Widget>>?,
    ): Map<String, WeakReference<WidgetLegacy>>? {
        return mutableMapOf<String, WeakReference<WidgetLegacy>>().apply {
            placeholders?.forEach { (key, value) ->
                value?.get()?.run {
                    // Runs before put, so every widget in the result has already been given its
                    // view.
                    addView(frameworkType)
                    put(key, WeakReference(widget))
                }
            }
        }.takeIf { it.isNotEmpty() }
    }

    /**
     * A given callback goes through LegacyCallbackAdapter; otherwise a default callback forwards
     * events only to the listeners registered for viewName.
     */
    @Suppress("UnusedPrivateMember")
    internal fun legacyExecute(
        viewName: String,
        attributes: Map<String, String>?,
        roktCallback: RoktCallback?,
        placeholders: Map<String, WeakReference<WidgetLegacy>>?,
        result: Result<WrappedPlacementExperienceModel>,
    ) {
        val legacyCallback = if (roktCallback != null) {
            convertToLegacyCallback(
                roktCallback,
                viewName,
            )
        } else {
            getDefaultLegacyCallback(viewName)
        }
        // Added before RoktLegacy.execute, so the callback is already held when the legacy SDK
        // starts calling it.
        legacyCallbacks.add(legacyCallback)
        RoktLegacy.execute(
            viewName = viewName,
            attributes = attributes,
            callback = legacyCallback,
            placeholders = placeholders,
            experienceModel = result,
        )
    }

    /**
     * Forwards to execute with a required callback and event callback. No timeStampedViewName is
     * passed, so failures are reported under viewName.
     */
    @JvmOverloads
    @Suppress("UnusedPrivateMember")
    fun execute2Step(
        viewName: String,
        attributes: Map<String, String>? = null,
        callback: RoktCallback,
        placeholders: Map<String, WeakReference<Widget>>? = null,
        roktEventCallback: RoktEventCallback,
        fontTypefaces: Map<String, WeakReference<Typeface>>? = null,
        config: RoktConfig? = null,
    ) {
        execute(
            viewName = viewName,
            attributes = attributes,
            callback = callback,
            placeholders = placeholders,
            eventCallback = roktEventCallback,
            fontTypefaces = fontTypefaces,
            config = config,
        )
    }

    /**
     * Switches to the main dispatcher, so the body runs there whichever dispatcher the caller is
     * on.
     */
    internal suspend fun legacyExecute2Step(
        viewName: String,
        attributes: Map<String, String>?,
        callback: RoktCallback?,
        placeholders: Map<String, WeakReference<WidgetLegacy>>?,
        roktEventCallback: RoktEventCallback,
        experienceModel: Result<WrappedPlacementExperienceModel>,
    ) {
        withContext(mainDispatcher) {
            legacyExecute2StepBody(
                viewName = viewName,
                attributes = attributes,
                callback = callback,
                placeholders = placeholders,
                experienceModel = experienceModel,
                roktEventCallback = roktEventCallback,
            )
        }
    }

    /**
     * Stored for the next init, and forwarded to RoktLegacy at once. Both Test and TestDcui map to
     * the legacy Test environment.
     */
    internal fun setEnvironment(environment: Environment) {
        this.environment = environment
        RoktLegacy.setEnvironment(
            when (environment) {
                is Environment.Custom -> RoktLegacy.Environment.Custom(environment.url)
                Environment.Prod -> RoktLegacy.Environment.Prod
                Environment.ProdDemo -> RoktLegacy.Environment.ProdDemo
                Environment.Stage -> RoktLegacy.Environment.Stage
                Environment.Test -> RoktLegacy.Environment.Test
                Environment.TestDcui -> RoktLegacy.Environment.Test
            },
        )
    }

    /**
     * Needs a prior init call, since applicationStateRepository is lateinit.
     */
    internal fun close() {
        applicationStateRepository.closeOverlays()
    }

    internal fun convertToLegacyCallback(
        callback: RoktCallback,
        viewName: String,
    ): RoktLegacyCallback {
        return LegacyCallbackAdapter(
            callback,
            implementation = this,
            viewName = viewName,
        )
    }

    /**
     * onLoad and onUnload are ignored. Every other callback becomes the matching RoktEvent for all
     * listeners of viewName, looked up afresh on each call, so listeners registered later still
     * receive events.
     */
    private fun getDefaultLegacyCallback(viewName: String): RoktLegacyCallback {
        return object : RoktLegacyCallback {
            override fun onLoad() {
                // Do nothing - when this is used we don't care about the load event.
            }

            override fun onUnload(reason: RoktLegacy.UnloadReasons) {
                // Do nothing - when this is used we don't care about the unload event.
            }

            override fun onShouldShowLoadingIndicator() {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(RoktEvent.ShowLoadingIndicator)
                }
            }

            override fun onShouldHideLoadingIndicator() {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(RoktEvent.HideLoadingIndicator)
                }
            }

            override fun onPositiveEngagement(id: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(
                        RoktEvent.PositiveEngagement(id),
                    )
                }
            }

            override fun onFirstPositiveEngagement(
                id: String,
                roktEventHandler: RoktLegacy.RoktLegacyEventHandler,
            ) {
                // The legacy event handler is wrapped in FirstPositiveEngagementAttributes and
                // passed on, so listeners can reach it through the event.
                applicationStateRepository.getAllEventListener(viewName).forEach { listener ->
                    listener.onEvent(
                        RoktEvent.FirstPositiveEngagement(
                            id,
                            FirstPositiveEngagementAttributes(
                                roktEventHandler,
                            ),
                        ),
                    )
                }
            }

            override fun onPlacementInteractive(id: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(
                        RoktEvent.PlacementInteractive(id),
                    )
                }
            }

            override fun onPlacementReady(id: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(
                        RoktEvent.PlacementReady(id),
                    )
                }
            }

            override fun onOfferEngagement(id: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(
                        RoktEvent.OfferEngagement(id),
                    )
                }
            }

            override fun onPlacementCompleted(id: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(
                        RoktEvent.PlacementCompleted(id),
                    )
                }
            }

            override fun onPlacementClosed(id: String) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(
                        RoktEvent.PlacementClosed(id),
                    )
                }
            }

            /**
             * The id may be null, and is passed through as is to PlacementFailure.
             */
            override fun onPlacementFailure(id: String?) {
                applicationStateRepository.getAllEventListener(viewName).forEach {
                    it.onEvent(
                        RoktEvent.PlacementFailure(
                            id,
                        ),
                    )
                }
            }
        }
    }

    /**
     * A Custom environment returns its own url, and null shares the Prod value.
     */
    private fun getApiBaseUrl(): String {
        return when (environment) {
            is Environment.Custom -> (environment as Environment.Custom).url
            null,
            Environment.Prod,
            -> "https://mobile-api.sdkvendor.example"

            Environment.ProdDemo -> "https://mobile-api-demo.sdkvendor.example"
            Environment.Stage -> "https://mobile-api.stage.sdkvendor.example"
            Environment.Test -> ""
            Environment.TestDcui -> ""
        }
    }

    /**
     * Null and TestDcui send "layouts"; Prod, ProdDemo, Stage, Test and Custom send "placements".
     */
    private fun getTestEnvironmentHeader(): String {
        return when (environment) {
            null,
            Environment.TestDcui,
            -> "layouts"
            else -> "placements"
        }
    }

    /**
     * A no-op when no state bag exists for executeId, for example an id from an execution that
     * never got past the init check.
     */
    internal fun updateEventEndTimestamp(executeId: String) {
        applicationStateRepository.getExecuteStateBag(executeId)?.apply {
            eventEndTimeStamp = System.currentTimeMillis()
        }
    }

    /**
     * isInitCalled is evaluated first, so roktSdkConfig is only read once it has been assigned.
     */
    internal fun isSdkInitialised(): Boolean = isInitCalled() && roktSdkConfig.initState == InitState.INITIALZED

    /**
     * Both fields are assigned only by initializeAppProvider, so this is true once any init call
     * got that far, even if the init job later failed.
     */
    internal fun isInitCalled(): Boolean {
        return this::appComponent.isInitialized && this::roktSdkConfig.isInitialized
    }

    /**
     * Produces the string sent in PartnerAppConfig.
     */
    private fun getFrameworkTypeString(type: SdkFrameworkType): String {
        return when (type) {
            SdkFrameworkType.Android -> "android"
            SdkFrameworkType.Cordova -> "cordova"
            SdkFrameworkType.Flutter -> "flutter"
            SdkFrameworkType.ReactNative -> "reactNative"
            SdkFrameworkType.Maui -> "maui"
        }
    }

    /**
     * Must precede init to reach PartnerAppConfig. Embedded widgets read the field at display
     * time, so it affects them immediately.
     */
    fun setFrameworkType(frameworkType: SdkFrameworkType) {
        this.frameworkType = frameworkType
        RoktLegacy.setFrameworkType(
            when (frameworkType) {
                SdkFrameworkType.Android -> RoktLegacy.SdkFrameworkType.Android
                SdkFrameworkType.Cordova -> RoktLegacy.SdkFrameworkType.Cordova
                SdkFrameworkType.Flutter -> RoktLegacy.SdkFrameworkType.Flutter
                SdkFrameworkType.ReactNative -> RoktLegacy.SdkFrameworkType.ReactNative
                SdkFrameworkType.Maui -> RoktLegacy.SdkFrameworkType.Maui
            },
        )
    }

    /**
     * Once initialised, the listener goes to the repository, and a given lifecycle is stored under
     * the same key in tempLifecycleMap. Before that, it waits in eventListeners, which is the map
     * the component receives at init.
     */
    internal fun registerRoktEventListener(
        roktEventListener: RoktEventListener,
        timeStampedViewName: String,
        lifecycle: Lifecycle? = null,
    ) {
        if (isSdkInitialised()) {
            applicationStateRepository.addEventListener(
                timeStampedViewName,
                roktEventListener,
            )
            lifecycle?.let {
                applicationStateRepository.tempLifecycleMap[timeStampedViewName] = it
            }
        } else {
            eventListeners[timeStampedViewName] = roktEventListener
        }
    }

    /**
     * Removes from the repository only when initialised, but always from eventListeners, so a
     * listener parked before init is dropped in both cases.
     */
    internal fun unregisterRoktEventListener(timeStampedViewName: String) {
        if (isSdkInitialised()) {
            applicationStateRepository.removeEventListeners(timeStampedViewName)
        }
        eventListeners.remove(timeStampedViewName)
    }

    /**
     * False before init, and for any executeId that never reached addExecuteStateBag in
     * executeCoroutine.
     */
    internal fun isExecuteSuccess(executeId: String): Boolean {
        return isSdkInitialised() && applicationStateRepository.getExecuteStateBag(executeId) != null
    }

    /**
     * Marks the end of both the experiences request and the selection at the same moment. A null
     * response leaves the session, page id and page instance guid null.
     */
    @Suppress("NestedBlockDepth")
    internal fun captureEventTimeStamps(experienceResponse: PartnerExperienceResponse?) {
        timingsRepository.setExperiencesRequestEndTime()
        timingsRepository.setSelectionEndTime()
        timingsRepository.setSessionAttributes(
            sessionId = experienceResponse?.sessionId,
            pageId = experienceResponse?.pageContext?.pageId,
            pageInstanceGuid = experienceResponse?.pageContext?.pageInstanceGuid,
        )
    }

    /**
     * runCatching turns any exception from postTimings into an ignored failure result, so callers
     * continue after an unsuccessful post.
     */
    internal suspend fun sendTimings() {
        // Timings are posted on a best effort basis; failures are ignored.
        roktCoroutineApplicationScope.runCatching { timingsRepository.postTimings() }
    }

    /**
     * The returned flow is cold: each collector starts its own roktEventsFlow for the given
     * viewName and isGlobal. The defaults are an empty viewName with isGlobal false.
     */
    internal fun events(viewName: String = "", isGlobal: Boolean = false): Flow<RoktEvent> {
        return callbackFlow {
            roktEventsFlow(viewName, isGlobal)
        }
    }

    /**
     * Silently does nothing when the SDK is not initialised or the application scope is no longer
     * active. Otherwise the post runs in the scope's own context, without an explicit dispatcher.
     */
    fun purchaseFinalized(
        placementId: String,
        catalogItemId: String,
        status: Boolean,
    ) {
        if (isSdkInitialised() && roktCoroutineApplicationScope.isActive) {
            roktCoroutineApplicationScope.launch {
                roktEventRepository.postPurchaseEvent(
                    placementId = placementId,
                    catalogItemId = catalogItemId,
                    status = status,
                )
            }
        }
    }
}

private const val API_BASE_URL_STAGE = "https://mobile-api.stage.vendor.example"

private const val API_BASE_URL_PROD = "https://mobile-api.vendor.example"

private const val API_BASE_URL_DEMO = "https://mobile-api-demo.vendor.example"

private const val DEFAULT_VIEW_NAME = "DEFAULT_VIEW_NAME"

internal const val DEFAULT_ROKT_INIT_EVENT = "DEFAULT_ROKT_INIT_EVENT"

/**
 * For example 6000 becomes 5400, 0 becomes 5400, and 60 stays 60. Null attributes become an
 * empty map.
 */
fun CacheConfig.toPartnerCacheConfig(): PartnerCacheConfig {

    // If the cacheDuration is set outside of the limit 1 second - 90 mins,
    // set it to 90 minutes. Otherwise, set it to cacheDuration
    val cacheDuration = when(cacheDurationInSeconds) {
        in 1L..CacheConfig.DEFAULT_CACHE_DURATION_SECS -> cacheDurationInSeconds
        else -> CacheConfig.DEFAULT_CACHE_DURATION_SECS
    }

    // Durations from 1 up to the default, inclusive, pass through unchanged. Zero, negative values
    // and anything above fall back to the default, so the result always lies within that range.
    return PartnerCacheConfig(
        cacheDuration,
        cacheAttributes ?: emptyMap()
    )
}
