/*
 * Backs the view for one offer, exposing layout values read straight from the OfferViewData and
 * handling the offer's button clicks. Click handlers choose a navigation route through
 * NavigationManager, post a response event through WidgetEventHandler, and report engagement and
 * page changes to the parent RoktWidgetViewModel. setParentViewModel must be called before any
 * click, onLayoutLoaded or page advance, because the parent reference is lateinit. The
 * responseEventPosted flag is shared by both click handlers, so each instance posts at most one
 * response event whichever button is pressed.
 */
package com.raltetia.roktsdk.internal.viewmodel

import android.view.View
import android.widget.ImageView

import androidx.lifecycle.ViewModel

import com.raltetia.roktsdk.RoktLegacy.RoktLegacyEventCallback
import com.raltetia.roktsdk.internal.api.models.Action
import com.raltetia.roktsdk.internal.api.models.EventType
import com.raltetia.roktsdk.internal.requestutils.WidgetEventHandler
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.Constants.DiagnosticsErrorType
import com.raltetia.roktsdk.internal.util.NavigationManager
import com.raltetia.roktsdk.internal.util.isDeepLink
import com.raltetia.roktsdk.internal.util.isPlayStoreLink
import com.raltetia.roktsdk.internal.viewdata.BoundingBox
import com.raltetia.roktsdk.internal.viewdata.LinkViewData
import com.raltetia.roktsdk.internal.viewdata.OfferViewData
import com.raltetia.roktsdk.internal.viewdata.PageIndicatorLocation
import com.raltetia.roktsdk.internal.viewdata.PageIndicatorViewData
import com.raltetia.roktsdk.internal.viewdata.ScaleType
import com.raltetia.roktsdk.internal.viewdata.TextViewData
import com.raltetia.roktsdk.internal.viewdata.TitleImageViewData

/**
 * errorHandler receives link-opening failures. onFirstPositiveEngagement is invoked on every call
 * to onPositiveClicked, whatever the navigation outcome.
 */
internal class OfferViewModel(
    val offerViewData: OfferViewData.Offer,
    private val navigationManager: NavigationManager,
    private val eventHandler: WidgetEventHandler,
    val errorHandler: (DiagnosticsErrorType, Exception) -> Unit,
    var roktEventCallback: RoktLegacyEventCallback? = null,
    private var onFirstPositiveEngagement: (() -> Unit)? = null
) : ViewModel() {
    
    /**
     * Used for inline text links; the Boolean result of onWebBrowserLinkClicked is not used here.
     */
    val linkClickHandler: (String) -> Unit = { url ->
        navigationManager.onWebBrowserLinkClicked(url)
    }

    val pageIndicatorViewData: PageIndicatorViewData?
        get() = offerViewData.pageIndicatorViewData

    val pageIndicatorMargin: BoundingBox?
        get() = offerViewData.pageIndicatorViewData?.margin

    /**
     * Shown only for BEFORE_OFFER; a missing page indicator or any other location gives GONE.
     */
    val progressBarVisibility: Int
        get() = if (offerViewData.pageIndicatorViewData?.location == PageIndicatorLocation.BEFORE_OFFER) {
            View.VISIBLE
        } else {
            View.GONE
        }

    /**
     * Mirror of progressBarVisibility: visible only for AFTER_OFFER.
     */
    val lowerProgressBarVisibility: Int
        get() = if (offerViewData.pageIndicatorViewData?.location == PageIndicatorLocation.AFTER_OFFER) {
            View.VISIBLE
        } else {
            View.GONE
        }

    val offerImageUrl: String?
        get() = offerViewData.imageViewData?.url

    val offerImageMaxHeight: Int?
        get() = offerViewData.imageViewData?.imageStyleViewData?.maxHeight

    val offerImageMaxWidth: Int?
        get() = offerViewData.imageViewData?.imageStyleViewData?.maxWidth

    val offerImageHeight: Int?
        get() = offerViewData.imageViewData?.imageStyleViewData?.height

    val offerImageWidth: Int?
        get() = offerViewData.imageViewData?.imageStyleViewData?.width

    val offerImageMargin: BoundingBox?
        get() = offerViewData.imageMargin

    fun shouldHideOnDark(): Boolean? = offerViewData.imageViewData?.hideOnDark

    /**
     * Maps the SDK scale type one-to-one onto Android's; null when there is no image or no image
     * style, so the view keeps its own default.
     */
    val offerImageScaleType: ImageView.ScaleType?
        get() = when (offerViewData.imageViewData?.imageStyleViewData?.scaleType) {
            ScaleType.MATRIX -> ImageView.ScaleType.MATRIX
            ScaleType.FIT_XY -> ImageView.ScaleType.FIT_XY
            ScaleType.FIT_START -> ImageView.ScaleType.FIT_START
            ScaleType.FIT_CENTER -> ImageView.ScaleType.FIT_CENTER
            ScaleType.FIT_END -> ImageView.ScaleType.FIT_END
            ScaleType.CENTER -> ImageView.ScaleType.CENTER
            ScaleType.CENTER_CROP -> ImageView.ScaleType.CENTER_CROP
            ScaleType.CENTER_INSIDE -> ImageView.ScaleType.CENTER_INSIDE
            null -> null
        }

    val beforeOfferContent: TextViewData?
        get() = offerViewData.beforeOfferContent

    val beforeOfferMargin: BoundingBox?
        get() = offerViewData.beforeOfferMargin

    val beforeOfferContentVisibility: Int
        get() = if (offerViewData.beforeOfferContent == null) View.GONE else View.VISIBLE

    val disclaimerMargin: BoundingBox?
        get() = offerViewData.disclaimerMargin

    val offerContent: TextViewData?
        get() = offerViewData.content

    val copyContent: TextViewData?
        get() = offerViewData.copy

    val titleContent: TextViewData?
        get() = offerViewData.title

    val offerContentBackgroundColor: Map<Int, String>
        get() = offerViewData.background

    val confirmationMessageContent: TextViewData?
        get() = offerViewData.confirmationMessage

    /**
     * Uses INVISIBLE rather than GONE, unlike the other sections, so the confirmation area still
     * takes up its space in the layout when there is no message.
     */
    val confirmationMessageContentVisibility: Int
        get() = if (offerViewData.confirmationMessage == null) View.INVISIBLE else View.VISIBLE

    val disclaimerViewData: TextViewData?
        get() = offerViewData.disclaimer

    val disclaimerVisibility: Int
        get() = if (offerViewData.disclaimer == null) View.GONE else View.VISIBLE

    val offerPadding: BoundingBox
        get() = offerViewData.padding

    val afterOfferContent: TextViewData?
        get() = offerViewData.afterOfferContent

    val afterOfferVisibility: Int
        get() = if (offerViewData.afterOfferContent == null) View.GONE else View.VISIBLE

    val creativeTitleImageViewData: TitleImageViewData
        get() = offerViewData.titleImageViewData

    val isInLineCopyWithHeading: Boolean
        get() = offerViewData.isInLineCopyWithHeading

    /**
     * Reading this before setParentViewModel throws UninitializedPropertyAccessException.
     */
    private lateinit var parentViewModel: RoktWidgetViewModel

    /**
     * Set by whichever button posts first; after that neither onPositiveClicked nor
     * onNegativeClicked posts again.
     */
    private var responseEventPosted = false

    fun setParentViewModel(viewModel: RoktWidgetViewModel) {
        parentViewModel = viewModel
    }

    private fun sendFirstPositiveEvent() {
        onFirstPositiveEngagement?.invoke()
    }

    /**
     * For a Url action, deep and Play Store links go to didHandleDeepLink, and other links try the
     * external browser when actionInExternalBrowser is set, then the in-app web link. The other
     * actions post the event and advance at once. If the Url action has no linkLaunchViewData,
     * nothing navigates and no event is posted, but the engagement callbacks at the end still run.
     */
    fun onPositiveClicked() {
        var postEvent = false

        when (offerViewData.positiveButton.action) {
            Action.Url -> {
                offerViewData.positiveButton.link?.linkLaunchViewData?.let { linkData ->
                    var handledAction = false

                    if (linkData.link.isDeepLink() ||
                        linkData.link.isPlayStoreLink()
                    ) {
                        // On success the page advances later, when the calling activity resumes,
                        // not immediately.
                        val navigationStatus = navigationManager.didHandleDeepLink(
                            url = linkData.link,
                            callingActivityResumedListener = {
                                goToNextOffer()
                            }
                        )
                        if (navigationStatus) {
                            postEvent = true
                        } else {
                            // A failed deep link is reported and the user is moved on so the offer
                            // does not stall; no response event is posted.
                            errorHandler(
                                DiagnosticsErrorType.LINK,
                                Exception("Error opening link ${linkData.link}")
                            )
                            goToNextOffer()
                        }
                    } else {
                        // Set before either attempt and cleared further down only if neither route
                        // opens the link.
                        postEvent = true
                        if (offerViewData.positiveButton.actionInExternalBrowser) {
                            val status = navigationManager.onWebBrowserLinkClicked(linkData.link)
                            // An external browser open advances immediately; the in-app route
                            // below advances on resume instead.
                            if (status) {
                                handledAction = true
                                goToNextOffer()
                            }
                        }

                        if (!handledAction) {
                            val status = navigationManager.onWebLinkClicked(
                                linkData.link,
                                callingActivityResumedListener = {
                                    goToNextOffer()
                                }
                            )
                            if (status) handledAction = true
                        }

                        // No browser could open the link: send the user to Chrome in the Play Store
                        if (!handledAction) {
                            // The result of this call is not checked; postEvent is cleared so no
                            // response event is sent for an action that opened nothing.
                            navigationManager.didHandleDeepLink(Constants.CHROME_PLAYSTORE_LINK)
                            postEvent = false
                        }
                    }
                }
            }
            else -> {
                postEvent = true
                goToNextOffer()
            }
        }

        // Example: a positive click after a negative one already posted leaves the flag true, so
        // nothing is sent here, though navigation above still happened.
        if (postEvent && !responseEventPosted) {
            eventHandler.postEvent(
                offerViewData.positiveButton.eventType,
                offerViewData.positiveButton.instanceGuid,
                offerViewData.positiveButton.token
            )
            responseEventPosted = true
        }

        // These three calls run for every branch, including failed links.
        sendFirstPositiveEvent()
        parentViewModel.onOfferEngagement()
        parentViewModel.onPositiveEngagement()
    }

    fun onNegativeClicked() {
        // Called before the null check, so engagement is reported even when the offer has no
        // negative button; in that case nothing else happens.
        parentViewModel.onOfferEngagement()

        offerViewData.negativeButton?.let {
            if (!responseEventPosted) {
                eventHandler.postEvent(
                    eventType = it.eventType,
                    parentGuid = it.instanceGuid,
                    token = it.token
                )
                responseEventPosted = true
            }
            // closeOnPress closes the widget through the parent instead of advancing to the next
            // offer.
            if (it.closeOnPress) {
                parentViewModel.onCloseOnNegativeResponse()
            } else {
                goToNextOffer()
            }
        }
    }

    val isPositiveButtonFirst: Boolean
        get() = offerViewData.positiveButtonFirst

    val isButtonsStacked: Boolean
        get() = offerViewData.buttonsStacked

    /**
     * True when the data asks for one button or when there is no negative button to show.
     */
    val isSingleButton: Boolean
        get() = offerViewData.singleButton
            || (offerViewData.negativeButton == null)

    /**
     * Terms and conditions come first, then privacy policy; absent buttons are dropped, giving
     * zero to two entries.
     */
    val offerButtons: List<LinkViewData.WebBrowserLinkViewData>
        get() = listOfNotNull(
            offerViewData.termsAndConditionsButton,
            offerViewData.privacyPolicyButton
        )

    fun hasOfferButton(): Boolean {
        return offerViewData.termsAndConditionsButton != null || offerViewData.privacyPolicyButton != null
    }

    val termsAndConditionsSpacingVisibility: Int
        get() {
            // The spacer between the two links appears only when both exist.
            return if (offerViewData.termsAndConditionsButton != null && offerViewData.privacyPolicyButton != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

    val confirmationMessagePadding: BoundingBox?
        get() = offerViewData.confirmationMessagePadding

    val confirmationMessageMargin: BoundingBox?
        get() = offerViewData.confirmationMessageMargin

    val afterOfferContentPadding: BoundingBox?
        get() = offerViewData.afterOfferContentPadding

    private fun goToNextOffer() {
        // On an offer that cannot load another, every route that would advance does nothing here.
        if (offerViewData.canLoadNextOffer) {
            parentViewModel.onShowNextOffer()
        }
    }

    fun onLayoutLoaded() {
        parentViewModel.onOfferLayoutLoaded()
    }

    /**
     * Not guarded by a flag: each call posts another SignalViewed event for this creative.
     */
    fun onOfferViewed() {
        eventHandler.postEvent(
            eventType = EventType.SignalViewed,
            parentGuid = offerViewData.creativeInstanceGuid,
            token = offerViewData.creativeToken
        )
    }
}
