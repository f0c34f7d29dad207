/*
 * Runs one placement's widget. It reads layout values from the placement view data according to
 * the placement kind (LightBox, Embedded, Overlay or BottomSheet), moves an index through the
 * placement's offers, and reports load, impression, activation and dismissal signals through the
 * widget event handler. View code observes the three LiveData fields to switch offers, collapse an
 * embedded placement or react to a configuration change. Partner callbacks and the placement state
 * bag are looked up through ids set by setStateBagId and setExecuteId. Until those are set,
 * callbacks and the placement impression are skipped. currentOfferIndex is the shared state:
 * onShowNextOffer and onCloseOnNegativeResponse move it, while onFinish and onOfferLayoutLoaded
 * read it.
 */
package com.raltetia.roktsdk.internal.viewmodel

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.raltetia.core.utilities.roktDateFormat
import com.raltetia.roktsdk.RoktLegacy.RoktLegacyCallback
import com.raltetia.roktsdk.RoktLegacy.RoktLegacyEventCallback
import com.raltetia.roktsdk.RoktLegacy.RoktLegacyEventHandler
import com.raltetia.roktsdk.RoktLegacy.RoktLegacyEventType
import com.raltetia.roktsdk.internal.api.models.EventNameValue
import com.raltetia.roktsdk.internal.api.models.EventType.SignalActivation
import com.raltetia.roktsdk.internal.api.models.EventType.SignalDismissal
import com.raltetia.roktsdk.internal.api.models.EventType.SignalImpression
import com.raltetia.roktsdk.internal.api.models.EventType.SignalLoadComplete
import com.raltetia.roktsdk.internal.overlay.OverlayActivity
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.CLOSE_BUTTON
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.COLLAPSED
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.DISMISSED
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.END_MESSAGE
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.KEY_INITIATOR
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.KEY_PAGE_RENDER_ENGINE
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.KEY_PAGE_SIGNAL_LOAD_COMPLETE
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.KEY_PAGE_SIGNAL_LOAD_START
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.NAVIGATE_BACK_TO_APP_BUTTON
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.NEGATIVE_BUTTON
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.NO_MORE_OFFERS_TO_SHOW
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.PARTNER_TRIGGERED
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler.Companion.PLACEMENTS_RENDER_ENGINE
import com.raltetia.roktsdk.internal.requestutils.PlacementViewCallBack
import com.raltetia.roktsdk.internal.requestutils.WidgetEventHandler
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.NavigationManager
import com.raltetia.roktsdk.internal.util.ViewErrorHandler
import com.raltetia.roktsdk.internal.viewdata.BoundingBox
import com.raltetia.roktsdk.internal.viewdata.DividerViewData
import com.raltetia.roktsdk.internal.viewdata.EndMessageViewData
import com.raltetia.roktsdk.internal.viewdata.OfferViewData
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData.BottomSheet
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData.Embedded
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData.LightBox
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData.Overlay
import com.raltetia.roktsdk.internal.viewdata.TitleViewData
import com.raltetia.roktsdk.internal.viewdata.UpperViewWithoutFooterViewData
import com.raltetia.roktsdk.internal.widget.ApplicationStateRepository
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Holds the navigation state of a single placement and turns view actions into events posted
 * against that placement's instance guid and token.
 */
internal class RoktWidgetViewModel(
    private val placementViewData: PlacementViewData,
    private val applicationStateRepository: ApplicationStateRepository,
    val footerViewModel: FooterViewModel,
    viewErrorHandler: ViewErrorHandler,
    private val eventHandler: WidgetEventHandler,
    private val diagnosticsRequestHandler: DiagnosticsRequestHandler,
    private val placementViewCallBack: PlacementViewCallBack,
    private val navigationManager: NavigationManager,
    private val roktEventCallback: RoktLegacyEventCallback? = null
) {

    /**
     * Key for placement state bag lookups in sendPlacementImpression and
     * addOverlayActivityReference; while it is null, both of those do nothing.
     */
    private var executeId: String? = null
    /**
     * Key for the execute state bag that getCallback reads the partner callback from.
     */
    private var stateBagId: String? = null
    /**
     * This is a getter, so each read builds new OfferViewModel objects. Only real Offer entries
     * are kept, so a position in this list can differ from currentOfferIndex, which also counts
     * ghost offers. For example, with offers [Offer, GhostOffer, Offer], the second model here
     * corresponds to index 2.
     */
    val offerViewModels: List<OfferViewModel>
        get() = placementViewData.offers.filterIsInstance<OfferViewData.Offer>()
            .map {
                OfferViewModel(
                    offerViewData = it,
                    navigationManager = navigationManager,
                    eventHandler = eventHandler,
                    errorHandler = errorHandler,
                    roktEventCallback = roktEventCallback,
                    onFirstPositiveEngagement = onPositiveEventHandler
                ).apply { setParentViewModel(this@RoktWidgetViewModel) }
            }
    /**
     * Index into placementViewData.offers, ghost offers included. The value offers.size means that
     * no offer is left to show.
     */
    internal var currentOfferIndex: Int = 0
    /**
     * Makes the first-positive-engagement notification fire at most once for the whole placement,
     * across all of its offer view models.
     */
    private var didSendFirstPositiveEvent: Boolean = false
    /**
     * Set by onCloseOnNegativeResponse and read by onFinish, where it takes priority over the
     * index-based reasons.
     */
    internal var closedByNegativeResponse: Boolean = false
    /**
     * Carries the index of the newly shown offer, or offers.size when an embedded placement
     * switches to its end message. Observers must therefore accept an index one past the last
     * offer.
     */
    val offerChangedStatus: MutableLiveData<Int> = MutableLiveData()
    /**
     * Carries offers.size when an embedded placement without an end message runs out of offers.
     */
    val collapseEmbeddedStatus: MutableLiveData<Int> = MutableLiveData()
    /**
     * Set with postValue, unlike the two fields above, so onConfigurationChanged may be called off
     * the main thread.
     */
    val configurationChangedStatus: MutableLiveData<Boolean> = MutableLiveData()
    val errorHandler = viewErrorHandler.errorHandler
    val linkClickHandler: (String) -> Unit = { url -> navigationManager.onWebBrowserLinkClicked(url) }

    /**
     * The handler passed to partners sends whatever attribute map they supply through
     * sendAttributes.
     */
    private val roktEventHandler = RoktLegacyEventHandler(this::sendAttributes)

    /**
     * Passed to every OfferViewModel, so the first engagement from any offer notifies both the
     * legacy event callback and the partner callback. Later engagements are ignored by the flag.
     * The trailing Unit makes the lambda's type () -> Unit.
     */
    private val onPositiveEventHandler = {
        if (!didSendFirstPositiveEvent) {
            roktEventHandler.let {
                roktEventCallback?.onEvent(RoktLegacyEventType.FirstPositiveEngagement, it)
                getCallback()?.onFirstPositiveEngagement(placementViewData.placementId, roktEventHandler)
            }
            didSendFirstPositiveEvent = true
        }
        Unit
    }

    /**
     * Each map entry becomes one EventNameValue. For example, {"email" to "x"} becomes one pair
     * named "email" with value "x". It is sent with the page instance guid and session token, not
     * the placement token.
     */
    internal fun sendAttributes(attributes: Map<String, String>) {
        eventHandler.postCaptureAttributes(
            attributes = attributes.map { EventNameValue(name = it.key, value = it.value) },
            pageInstanceGuid = placementViewData.pageInstanceGuid,
            token = placementViewData.sessionToken
        )
    }

    /**
     * Only Embedded placements have no title. The when has no else branch, so adding a new
     * placement kind requires a new branch here.
     */
    fun getTitleViewData(): TitleViewData? = with(placementViewData) {
        when(this) {
            is LightBox -> title
            is Embedded -> null
            is Overlay -> title
            is BottomSheet -> title
        }
    }

    fun titleBackgroundColor(): Map<Int, String>? = getTitleViewData()?.backgroundColor

    /**
     * GONE when there is no title or when its circle colour is null or empty.
     */
    fun closeButtonCircleVisibility(): Int =
        if (getTitleViewData()?.closeButtonCircleColor.isNullOrEmpty()) View.GONE else View.VISIBLE

    fun getPlacementBackgroundColor():Map<Int, String> = placementViewData.backgroundColor

    /**
     * Padding, margin and corner radius exist only for Embedded. All other kinds get null.
     */
    fun getPlacementPadding(): BoundingBox? = (placementViewData as? Embedded)?.padding

    fun getEmbeddedMargin(): BoundingBox? = (placementViewData as? Embedded)?.margin
    fun getEmbeddedBorderRadius(): Int? = (placementViewData as? Embedded)?.cornerRadius

    fun getOverlayMargin(): BoundingBox? = (placementViewData as? Overlay)?.margin
    fun getBottomSheetMargin(): BoundingBox? = (placementViewData as? BottomSheet)?.margin

    fun getOverlayBackgroundColor(): Map<Int, String>? = (placementViewData as? Overlay)?.transparentBackground
    fun getOverlayBorderColor(): Map<Int, String>? = (placementViewData as? Overlay)?.borderColor
    fun getOverlayBorderThickness(): Int? = (placementViewData as? Overlay)?.borderThickness
    fun getOverlayBorderRadius(): Int? = (placementViewData as? Overlay)?.cornerRadius

    fun getBottomSheetBackgroundColor(): Map<Int, String>? = (placementViewData as? BottomSheet)?.transparentBackground
    fun getBottomSheetBorderColor(): Map<Int, String>? = (placementViewData as? BottomSheet)?.borderColor
    fun getBottomSheetBorderThickness(): Int? = (placementViewData as? BottomSheet)?.borderThickness
    fun getBottomSheetBorderRadius(): Int? = (placementViewData as? BottomSheet)?.cornerRadius
    fun shouldShowEndMessage(): Boolean = placementViewData is Embedded && placementViewData.endMessageViewData != null
    fun getEndMessageViewData(): EndMessageViewData? = (placementViewData as? Embedded)?.endMessageViewData
    /**
     * Any placement that is not a BottomSheet is reported as neither draggable nor dismissible.
     */
    fun isBottomSheetDraggable(): Boolean = (placementViewData as? BottomSheet)?.isExpandable ?: false
    fun isBottomSheetDismissible(): Boolean = (placementViewData as? BottomSheet)?.isDismissible ?: false
    /**
     * defaultHeight is treated as a percentage. With screenHeight 2000 and defaultHeight 40, the
     * result is 2000 × 0.4 = 800.0. Without a BottomSheet or a defaultHeight, the factor is 0.5,
     * giving 1000.0.
     */
    fun getDefaultBottomSheetHeight(screenHeight: Int): Double {
        return screenHeight * ((placementViewData as? BottomSheet)?.defaultHeight?.times(0.01) ?: 0.5)
    }

    /**
     * Embedded never shows a title divider. The other kinds follow titleDivider.isVisible, so this
     * returns GONE exactly when getPlacementTitleDividerData returns null.
     */
    fun getPlacementTitleDividerVisibility(): Int = when(placementViewData) {
        is Embedded -> View.GONE
        is LightBox -> if (placementViewData.titleDivider.isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        is Overlay -> if (placementViewData.titleDivider.isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        is BottomSheet -> if (placementViewData.titleDivider.isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun getPlacementTitleDividerData(): DividerViewData? = when(placementViewData) {
        is Embedded -> null
        is LightBox -> if (placementViewData.titleDivider.isVisible) {
            placementViewData.titleDivider
        } else {
            null
        }
        is Overlay -> if (placementViewData.titleDivider.isVisible) {
            placementViewData.titleDivider
        } else {
            null
        }

        is BottomSheet -> if (placementViewData.titleDivider.isVisible) {
            placementViewData.titleDivider
        } else {
            null
        }
    }

    /**
     * Signals load complete for the placement, then tells the partner that the placement is
     * interactive.
     */
    fun onWidgetLoaded() {
        eventHandler.postEvent(
            eventType = SignalLoadComplete,
            parentGuid = placementViewData.instanceGuid,
            token = placementViewData.token
        )
        getCallback()?.onPlacementInteractive(placementViewData.placementId)
    }

    /**
     * closedByNegativeResponse is checked first, so a negative response reports NEGATIVE_BUTTON
     * even though it also moves the index to the end. numberOfOffers counts ghost entries too,
     * because onShowNextOffer and onCloseOnNegativeResponse move the index to offers.size.
     */
    fun onFinish() {
        val numberOfOffers = placementViewData.offers.size

        val dismissReason = when {
            closedByNegativeResponse -> NEGATIVE_BUTTON
            currentOfferIndex == numberOfOffers -> NO_MORE_OFFERS_TO_SHOW
            else -> CLOSE_BUTTON
        }

        eventHandler.postEvent(
            eventType = SignalDismissal,
            parentGuid = placementViewData.instanceGuid,
            token = placementViewData.token,
            attributes = listOf(EventNameValue(name = KEY_INITIATOR, value = dismissReason))
        )

        // When the index reached the end through onShowNextOffer, onPlacementCompleted was already
        // sent there, so only the other reasons report a close.
        if (dismissReason != NO_MORE_OFFERS_TO_SHOW) {
            getCallback()?.onPlacementClosed(placementViewData.placementId)
        }
    }

    /**
     * onDismiss, onClose and onNavigateBackToPartnerApp post the same dismissal signal and differ
     * only in the initiator value. None of them invokes a partner callback.
     */
    fun onDismiss() {
        eventHandler.postEvent(
            eventType = SignalDismissal,
            parentGuid = placementViewData.instanceGuid,
            token = placementViewData.token,
            attributes = listOf(EventNameValue(name = KEY_INITIATOR, value = DISMISSED))
        )
    }

    fun onClose() {
        eventHandler.postEvent(
            eventType = SignalDismissal,
            parentGuid = placementViewData.instanceGuid,
            token = placementViewData.token,
            attributes = listOf(EventNameValue(name = KEY_INITIATOR, value = PARTNER_TRIGGERED))
        )
    }

    fun onNavigateBackToPartnerApp() {
        eventHandler.postEvent(
            eventType = SignalDismissal,
            parentGuid = placementViewData.instanceGuid,
            token = placementViewData.token,
            attributes = listOf(EventNameValue(name = KEY_INITIATOR, value = NAVIGATE_BACK_TO_APP_BUTTON))
        )
    }

    fun sendUnloadCallback() {
        placementViewCallBack.onUnload()
    }

    /**
     * Advances past ghost offers, posting an impression for each entry it steps on. With offers
     * [Offer, GhostOffer, Offer] at index 0, the ghost at 1 gets an impression and is skipped.
     * Offer 2 then gets an impression and is published. The next call lands on 3 == size and ends
     * the placement. Because the loop runs while the index is <= size, it also handles skipping
     * that lands exactly on the end. If the index is already past size, nothing happens.
     */
    fun onShowNextOffer() {
        currentOfferIndex++
        while (currentOfferIndex <= placementViewData.offers.size) {
            if (currentOfferIndex == placementViewData.offers.size) {
                // Embedded placements stay on screen and show an end message or collapse. Other
                // kinds hand the finish to the navigation manager instead.
                if (isEmbeddedPlacement()) {
                    val dismissReason = when (shouldShowEndMessage()) {
                        true -> {
                            offerChangedStatus.value = currentOfferIndex
                            END_MESSAGE
                        }

                        false -> {
                            collapseEmbeddedStatus.value = currentOfferIndex
                            COLLAPSED
                        }
                    }

                    eventHandler.postEvent(
                        eventType = SignalDismissal,
                        parentGuid = placementViewData.instanceGuid,
                        token = placementViewData.token,
                        attributes = listOf(EventNameValue(name = KEY_INITIATOR, value = dismissReason))
                    )
                } else {
                    navigationManager.onOfferFinished(errorHandler)
                }

                // Completion is reported for every kind of placement, after the end state is
                // published.
                getCallback()?.onPlacementCompleted(placementViewData.placementId)
                break
            }

            val nextOffer = placementViewData.offers[currentOfferIndex]
            eventHandler.postEvent(
                eventType = SignalImpression,
                parentGuid = nextOffer.instanceGuid,
                token = nextOffer.token,
            )

            // Ghost offers only get an impression and are then skipped
            if (placementViewData.offers[currentOfferIndex] is OfferViewData.Offer) {
                offerChangedStatus.value = currentOfferIndex
                break
            } else if (placementViewData.offers[currentOfferIndex] is OfferViewData.GhostOffer) {
                currentOfferIndex++
            } else {
                // An entry that is neither Offer nor GhostOffer stops the loop without publishing
                // an index change.
                break
            }
        }
    }

    /**
     * Jumps straight to the end without visiting the remaining offers, so they get no impressions.
     * The flag is set first so that onFinish reports NEGATIVE_BUTTON rather than
     * NO_MORE_OFFERS_TO_SHOW.
     */
    fun onCloseOnNegativeResponse() {
        closedByNegativeResponse = true
        currentOfferIndex = placementViewData.offers.size
        if (isEmbeddedPlacement()) {
            when (shouldShowEndMessage()) {
                true -> offerChangedStatus.value = currentOfferIndex
                false -> collapseEmbeddedStatus.value = currentOfferIndex
            }

            eventHandler.postEvent(
                eventType = SignalDismissal,
                parentGuid = placementViewData.instanceGuid,
                token = placementViewData.token,
                attributes = listOf(EventNameValue(name = KEY_INITIATOR, value = NEGATIVE_BUTTON))
            )
        } else {
            navigationManager.onOfferFinished(errorHandler)
        }
        getCallback()?.onPlacementClosed(placementViewData.placementId)
    }

    /**
     * The first layout load, at index 0, also fires onLoad, the placement impression and the
     * impression for offer 0. Later offers get their offer impression from onShowNextOffer. Each
     * load then posts a creative impression when the current entry is a real Offer.
     * currentOfferIndex must be below offers.size; an empty offer list makes the indexing throw.
     */
    fun onOfferLayoutLoaded() {
        if (currentOfferIndex == 0) {
            placementViewCallBack.onLoad()
            sendPlacementImpression()
            eventHandler.postEvent(
                eventType = SignalImpression,
                parentGuid = placementViewData.offers[currentOfferIndex].instanceGuid,
                token = placementViewData.offers[currentOfferIndex].token
            )
        }

        (placementViewData.offers[currentOfferIndex] as? OfferViewData.Offer)
            ?.let {
                eventHandler.postEvent(
                    eventType = SignalImpression,
                    parentGuid = it.creativeInstanceGuid,
                    token = it.creativeToken
                )
            }
    }

    /**
     * The start and end times come from the placement state bag. If the bag or a timestamp is
     * missing, the current time is used instead, so both may be the same instant. Nothing is sent
     * while executeId is unset.
     */
    private fun sendPlacementImpression() {
        executeId?.let { id ->
            val startDate = applicationStateRepository.getPlacementStateBag(id)?.eventStartTimeStamp?.let {
                Date(it)
            } ?: Date()
            val endDate = applicationStateRepository.getPlacementStateBag(id)?.eventEndTimeStamp?.let {
                Date(it)
            } ?: Date()
            eventHandler.postEvent(
                eventType = SignalImpression,
                parentGuid = placementViewData.instanceGuid,
                token = placementViewData.token,
                attributes = listOf(
                    EventNameValue(name = KEY_PAGE_SIGNAL_LOAD_START, value = roktDateFormat.format(startDate)),
                    EventNameValue(name = KEY_PAGE_RENDER_ENGINE, value = PLACEMENTS_RENDER_ENGINE),
                    EventNameValue(name = KEY_PAGE_SIGNAL_LOAD_COMPLETE, value = roktDateFormat.format(endDate))
                )
            )
        }
    }

    /**
     * Sends a VIEW diagnostic tied to the session when the host app has no view to attach the
     * widget to.
     */
    fun sendWidgetNotShowedEvent() {
        diagnosticsRequestHandler.postDiagnostics(
            message = Constants.DiagnosticsErrorType.VIEW,
            callStack = "Host app view is not available to show the widget",
            sessionId = placementViewData.sessionId
        )
    }

    fun onConfigurationChanged() {
        configurationChangedStatus.postValue(true)
    }

    /**
     * Posts the activation signal for the placement.
     */
    fun onFirstUserInteraction() {
        eventHandler.postEvent(
            eventType = SignalActivation,
            parentGuid = placementViewData.instanceGuid,
            token = placementViewData.token
        )
    }

    private fun isEmbeddedPlacement(): Boolean = placementViewData is Embedded

    private fun getValueFromPercentageString(percentageString: String?): Int {
        return (percentageString?.removeSuffix("%")?.toIntOrNull() ?: 100).coerceAtMost(100)
    }

    fun setExecuteId(executeId: String) {
        this.executeId = executeId
    }

    fun setStateBagId(stateBagId: String) {
        this.stateBagId = stateBagId
    }

    /**
     * Kept as a WeakReference so the state bag does not keep the activity alive. This does nothing
     * when executeId is unset or no bag exists for it.
     */
    fun addOverlayActivityReference(activity: OverlayActivity) {
        executeId?.let {
            applicationStateRepository.getPlacementStateBag(it)?.overlayReference = WeakReference(activity)
        }
    }

    fun getUpperViewWithoutFooterViewData(): UpperViewWithoutFooterViewData {
        return placementViewData.upperViewWithoutFooter
    }

    /**
     * These forward the placement id to the partner callback unchanged.
     */
    fun onPositiveEngagement() {
        getCallback()?.onPositiveEngagement(placementViewData.placementId)
    }

    fun onPlacementReady() {
        getCallback()?.onPlacementReady(placementViewData.placementId)
    }

    fun onOfferEngagement() {
        getCallback()?.onOfferEngagement(placementViewData.placementId)
    }

    /**
     * Null when stateBagId is unset, the state bag is missing or the held callback is gone. Every
     * callback call site then does nothing.
     */
    private fun getCallback(): RoktLegacyCallback? = stateBagId?.let {
        applicationStateRepository.getExecuteStateBag(it)?.callback?.get()
    }
}
