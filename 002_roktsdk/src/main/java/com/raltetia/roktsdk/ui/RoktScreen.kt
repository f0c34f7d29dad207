/*
 * Shows a Rokt placement inside Compose and links the caller's lambdas to the SDK's view model. If
 * the SDK is initialised, it wraps the lambdas in callback and listener objects and, when no
 * pluginId is given, registers them with ApplicationStateRepository. It then builds a
 * RoktSdkComponent that supplies the RoktViewModel inside a view model store owner scoped to this
 * composable. The view model receives an initial-load event, and its effect flow is collected to
 * open links, start the modal activity or close the layout. Its Success state is drawn with
 * RoktLayout, which sends UX, platform and view-state events back to the view model.
 */
package com.raltetia.roktsdk.ui

import android.content.ActivityNotFoundException
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raltetia.common.api.FontFamilyStore
import com.raltetia.core.compose.InternalUrlV2
import com.raltetia.core.compose.launcherForCustomTabActivityResult
import com.raltetia.core.composablescoped.WithComposableScopedViewModelStoreOwner
import com.raltetia.core.models.PartnerAppConfigMode
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.core.ui.BaseViewState
import com.raltetia.core.utilities.getTimeStampedViewName
import com.raltetia.core.utilities.openUrl
import com.raltetia.roktsdk.ApplicationStateRepository
import com.raltetia.roktsdk.PartnerDataInfo
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.Rokt.RoktCallback
import com.raltetia.roktsdk.Rokt.RoktEventCallback
import com.raltetia.roktsdk.Rokt.RoktEventHandler
import com.raltetia.roktsdk.Rokt.RoktEventType
import com.raltetia.roktsdk.Rokt.UnloadReasons
import com.raltetia.roktsdk.RoktEvent
import com.raltetia.roktsdk.RoktEventListener
import com.raltetia.roktsdk.RoktSdkContract
import com.raltetia.roktsdk.RoktViewModel
import com.raltetia.roktsdk.transformColorMode
import com.raltetia.roktsdk.di.RoktSdkComponent
import com.raltetia.roktsdk.ui.overlay.RoktModalActivity
import com.raltetia.roktux.RoktLayout
import com.raltetia.roktux.RoktUxConfig
import com.raltetia.roktux.ViewStateConfig
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

@Composable
fun RoktScreen(
    modifier: Modifier = Modifier,
    sdkTriggered: Boolean = true,
    viewName: String = "defaultView",
    executeId: String = "",
    pluginId: String? = null,
    attributes: Map<String, String>? = null,
    location: String? = null,
    is2Step: Boolean = false,
    fulfillmentAttributes: Map<String, String>? = null,
    timeStampedViewName: String? = null,
    partnerAppConfigMode: PartnerAppConfigMode? = null,
    partnerCacheConfig: PartnerCacheConfig? = null,
    onLoad: () -> Unit = {},
    onShouldShowLoadingIndicator: () -> Unit = {},
    onShouldHideLoadingIndicator: () -> Unit = {},
    onUnload: (UnloadReasons) -> Unit = {},
    onEventHandler: (RoktEventType) -> Unit = {},
    onEvent: (RoktEvent) -> Unit = {},
) {
    // The check is remembered with no key, so it runs once when the composable enters composition;
    // if the SDK is not initialised then, this instance renders nothing even after the SDK is
    // later initialised.
    if (!remember { Rokt.roktImplementation.isSdkInitialised() }) return

    // Remembered without keys, so these objects keep calling the lambdas from the first
    // composition; new lambdas passed on recomposition are not picked up.
    val callback = remember {
        object : RoktCallback {
            override fun onLoad() = onLoad()
            override fun onUnload(reason: UnloadReasons) = onUnload(reason)
            override fun onShouldShowLoadingIndicator() = onShouldShowLoadingIndicator()
            override fun onShouldHideLoadingIndicator() = onShouldHideLoadingIndicator()
        }
    }
    val roktEventListener = remember {
        object : RoktEventListener {
            override fun onEvent(event: RoktEvent) {
                onEvent(event)
            }
        }
    }
    // Only the event type reaches onEventHandler; the RoktEventHandler argument is dropped here.
    val eventCallback = remember {
        object : RoktEventCallback {
            override fun onEvent(eventType: RoktEventType, roktEventHandler: RoktEventHandler) {
                onEventHandler(eventType)
            }
        }
    }
    // Set to true by the CloseLayout effect; once true, the Success branch below draws nothing for
    // the rest of this composition.
    var closeLayout by remember {
        mutableStateOf(false)
    }

    // Keyed on the string join of executeId and pluginId, so a null pluginId joins as "null" (for
    // example "abc" plus null gives "abcnull"); changing either value registers again and builds a
    // new component.
    val sdkComponent = remember(executeId + pluginId) {
        // One timestamped name for the listener and the screen's data, so the listener is removed
        // under the name it was added with.
        val screenTimeStampedViewName = timeStampedViewName ?: viewName.getTimeStampedViewName()
        // Only the composable path (no pluginId) registers the execute state bag and event
        // listener with the repository; with a pluginId both steps are skipped.
        if (pluginId == null) {
            // The callback is passed as a WeakReference, so it stays reachable only while the
            // remembered object above holds it.
            Rokt.roktImplementation.appComponent.get<ApplicationStateRepository>().addExecuteStateBag(
                executeId,
                viewName,
                attributes = attributes,
                callback = WeakReference(callback),
                eventCallback = eventCallback,
            )
            Rokt.roktImplementation.appComponent.get<ApplicationStateRepository>()
                .addEventListener(screenTimeStampedViewName, roktEventListener)
        }

        // The component receives the same timestamped name that was used for the listener, and it
        // later supplies the view model factory.
        RoktSdkComponent(
            Rokt.roktImplementation.appComponent,
            identifier = pluginId.orEmpty(),
            partnerDataInfo = PartnerDataInfo(
                executeId,
                viewName,
                attributes,
                timeStampedViewName = screenTimeStampedViewName,
                partnerAppConfigMode = partnerAppConfigMode,
                partnerCacheConfig = partnerCacheConfig,
            ),
        )
    }

    // View models are stored in an owner tied to this composable and the pluginId, not to the
    // hosting activity.
    WithComposableScopedViewModelStoreOwner(identifier = pluginId) {
        val viewModelStoreOwner = LocalViewModelStoreOwner.current

        // With no owner available, nothing is drawn and no events are sent.
        if (viewModelStoreOwner != null) {
            val viewModelFactory = sdkComponent.get<RoktViewModel.RoktViewModelFactory>()

            val roktViewModel = viewModel<RoktViewModel>(
                factory = viewModelFactory,
            )
            // The launcher is registered during composition so that the effect collector below can
            // launch internal links.
            val urlLauncherV2 = launcherForCustomTabActivityResult()

            // Runs once per entry into composition; a pluginId selects the XmlInitialLoad event,
            // otherwise ComposableInitialLoad is used.
            if (sdkTriggered) {
                LaunchedEffect(Unit) {
                    roktViewModel.setEvent(
                        if (pluginId == null) {
                            RoktSdkContract.Event.ComposableInitialLoad
                        } else {
                            RoktSdkContract.Event.XmlInitialLoad
                        },
                    )
                }
            }

            val context = LocalContext.current
            // Keyed on the flow instance, so collection restarts only if the view model exposes a
            // different effect flow.
            LaunchedEffect(roktViewModel.effect) {
                roktViewModel.effect.onEach { effect ->
                    when (effect) {
                        is RoktSdkContract.Effect.OpenUrlExternal -> {
                            // A successful open reports to the link's onClose, and a failed open
                            // reports to onError; both pass the link id.
                            context.openUrl(
                                url = effect.openLink.url,
                                onOpenSuccess = { effect.openLink.onClose.invoke(effect.openLink.id) },
                                onOpenFail = { cause -> effect.openLink.onError.invoke(effect.openLink.id, cause) },
                            )
                        }
                        is RoktSdkContract.Effect.OpenUrlInternal -> {
                            // If no activity can handle the launch, onError is invoked for this
                            // link with the exception.
                            try {
                                // Errors and close results from the custom tab are sent back to
                                // the link's callbacks with its id.
                                urlLauncherV2.launch(
                                    InternalUrlV2(
                                        url = effect.openLink.url,
                                        onError = {
                                            effect.openLink.onError.invoke(effect.openLink.id, it)
                                        },
                                        onClose = { effect.openLink.onClose.invoke(effect.openLink.id) },
                                    ),
                                )
                            } catch (e: ActivityNotFoundException) {
                                effect.openLink.onError.invoke(effect.openLink.id, e)
                            }
                        }
                        is RoktSdkContract.Effect.StartModalActivity -> {
                            // The activity is held weakly; if it has already been collected, the
                            // modal is not started and nothing is reported.
                            effect.activity.get()?.let {
                                RoktModalActivity.startActivity(
                                    it,
                                    effect.partnerDataInfo,
                                    pluginId = effect.pluginId,
                                )
                            }
                        }
                        is RoktSdkContract.Effect.CloseLayout -> {
                            // This hides the layout in this composable, and when the host context
                            // is RoktModalActivity, that activity is finished as well.
                            closeLayout = true
                            (context as? RoktModalActivity)?.finish()
                        }
                    }
                }.collect()
            }

            // Collection follows the lifecycle, so state updates are collected only while the
            // lifecycle is at least STARTED.
            val viewState by roktViewModel.viewState.collectAsStateWithLifecycle()
            // Font families are read from the store once and reused on every recomposition.
            val fontFamilies = remember {
                val fontFamilyStore = Rokt.roktImplementation.appComponent.get<FontFamilyStore>()
                fontFamilyStore.getAllFontFamilies(context)
            }

            // Only Success draws anything; every other view state leaves the area empty.
            when (val data = viewState) {
                is BaseViewState.Success -> {
                    if (closeLayout) {
                        return@WithComposableScopedViewModelStoreOwner
                    }
                    val model = data.model
                    val experienceResponse = model.experienceResponse
                    // Color mode comes from the partner config, and edge-to-edge display defaults
                    // to true when the config or its field is null.
                    RoktLayout(
                        experienceResponse = experienceResponse,
                        location = location.orEmpty(),
                        modifier = modifier,
                        uxConfig = RoktUxConfig.builder()
                            .colorMode(transformColorMode(partnerAppConfigMode?.colorMode))
                            .viewStateConfig(
                                ViewStateConfig(model.viewState) {
                                    // Each view state change reported by the layout is sent to the
                                    // view model as ViewStateChanged.
                                    roktViewModel.setEvent(RoktSdkContract.Event.ViewStateChanged(it))
                                },
                            )
                            .composeFontMap(fontFamilies)
                            .edgeToEdgeDisplay(partnerAppConfigMode?.edgeToEdgeDisplay ?: true)
                            .build(),
                        onUxEvent = {
                            roktViewModel.setEvent(RoktSdkContract.Event.UxEventSelected(it))
                        },
                        onPlatformEvent = {
                            roktViewModel.setEvent(RoktSdkContract.Event.PlatformEventSelected(it.events))
                        },
                    )
                }

                else -> {
                }
            }
        }
    }
}
