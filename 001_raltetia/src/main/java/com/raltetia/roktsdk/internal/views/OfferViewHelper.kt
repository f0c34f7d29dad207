/*
 * Inflates an offer layout into a container, hooks the view model's layout-loaded and offer-viewed
 * callbacks, and fills the page indicators and text sections from the view model. setupOfferView
 * inflates without attaching, fires the layout hook either at once or after the first layout pass,
 * populates content through createProgressIndicator and then setupOfferTextContent, and only then
 * adds the view to the container. Both population steps run again on the same inflated view each
 * time configurationChangedStatus emits, so every value read from OfferViewModel is reapplied
 * rather than a new layout being inflated.
 */
package com.raltetia.roktsdk.internal.views

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.lifecycle.MutableLiveData
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.util.Constants
import com.raltetia.roktsdk.internal.util.addPageIndicator
import com.raltetia.roktsdk.internal.util.dpToPx
import com.raltetia.roktsdk.internal.util.installViewWatcher
import com.raltetia.roktsdk.internal.util.setMarginDp
import com.raltetia.roktsdk.internal.util.setTextViewData
import com.raltetia.roktsdk.internal.viewdata.BoundingBox
import com.raltetia.roktsdk.internal.viewmodel.OfferViewModel

/**
 * Both also blocks act on the same inflated view, so it is fully populated and observed before
 * addView attaches it to the container.
 */
@Suppress("LongParameterList")
internal fun setupOfferView(
    containerView: ViewGroup,
    @LayoutRes layoutRes: Int,
    offerViewModel: OfferViewModel,
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit,
    linkClickHandler: (String) -> Unit,
    configurationChangedStatus: MutableLiveData<Boolean>,
    isEmbedded: Boolean = false
): View? =
    LayoutInflater.from(containerView.context)
        .inflate(
            layoutRes,
            containerView,
            false
        ).also {
            // A view that is already laid out with no pending layout request can report its layout
            // at once. Otherwise the notification waits for the first layout change.
            if (ViewCompat.isLaidOut(it) && !it.isLayoutRequested) {
                offerViewModel.onLayoutLoaded()
                it.installViewWatcher(offerViewModel::onOfferViewed)
            } else {
                it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself first, so onLayoutLoaded and the view
                        // watcher run once even though later layout changes would call this
                        // listener again.
                        v.removeOnLayoutChangeListener(this)
                        offerViewModel.onLayoutLoaded()
                        it.installViewWatcher(offerViewModel::onOfferViewed)
                    }
                })
            }
            // Both helpers return the view they were called on, which lets the progress indicator
            // setup and the text setup chain in this order.
            it.createProgressIndicator(offerViewModel)
                .setupOfferTextContent(
                    offerViewModel,
                    errorHandler,
                    isEmbedded,
                    linkClickHandler
                )

            // observeForever is not bound to a lifecycle owner, so this observer stays registered
            // for as long as the LiveData lives. The emitted value is ignored: any emission
            // repopulates the view. If the LiveData already holds a value, it is delivered at
            // once, so population can run a second time during setup.
            configurationChangedStatus.observeForever { _ ->
                it.createProgressIndicator(offerViewModel)
                    .setupOfferTextContent(
                        offerViewModel,
                        errorHandler,
                        isEmbedded,
                        linkClickHandler
                    )
            }
        }.also {
            containerView.addView(it)
        }

/**
 * The upper and lower indicator containers are handled the same way. The indicator and margin are
 * added only when the view model marks that container visible, but visibility is applied in every
 * case.
 */
private fun View.createProgressIndicator(viewModel: OfferViewModel): View {
    findViewById<RelativeLayout>(R.id.dotsProgressBar).run {
        val visibility = viewModel.progressBarVisibility
        if (visibility == View.VISIBLE) {
            viewModel.pageIndicatorViewData?.let { addPageIndicator(it, viewModel.errorHandler) }
            viewModel.pageIndicatorMargin?.let { setMarginDp(it) }
        }
        setVisibility(visibility)
    }

    findViewById<RelativeLayout>(R.id.lowerProgressBar).run {
        val visibility = viewModel.lowerProgressBarVisibility
        if (visibility == View.VISIBLE) {
            viewModel.pageIndicatorViewData?.let { addPageIndicator(it, viewModel.errorHandler) }
            viewModel.pageIndicatorMargin?.let { setMarginDp(it) }
        }
        setVisibility(visibility)
    }

    return this
}

/**
 * Handle offer level text properties
 */
@Suppress("LongParameterList")
private fun View.setupOfferTextContent(
    viewModel: OfferViewModel,
    errorHandler: (Constants.DiagnosticsErrorType, Exception) -> Unit,
    isEmbeddedLayout: Boolean,
    linkClickHandler: (String) -> Unit
): View {
    // Content and margin are applied only when present. Visibility is always taken from the view
    // model.
    findViewById<TextView>(R.id.pre_offer).run {
        viewModel.beforeOfferContent?.let { setTextViewData(it, errorHandler) }
        visibility = viewModel.beforeOfferContentVisibility
        viewModel.beforeOfferMargin?.let { setMarginDp(it) }
    }

    findViewById<CreativeLayoutView>(R.id.creative_layout).setCreativeLayoutViewModel(
        viewModel,
        errorHandler,
        isEmbeddedLayout
    )

    // When confirmation content is present, padding from the view model is converted from dp to
    // pixels. Without that padding, 16 dp is used on the top and bottom.
    findViewById<TextView>(R.id.confirmation_message).run {
        viewModel.confirmationMessageContent?.let {
            setTextViewData(it, errorHandler)
            viewModel.confirmationMessagePadding?.let { padding ->
                setPadding(
                    padding.start.dpToPx(this.context),
                    padding.top.dpToPx(this.context),
                    padding.end.dpToPx(this.context),
                    padding.bottom.dpToPx(this.context)
                )
            } ?: run {
                setPadding(
                    0,
                    DEFAULT_CONFIRMATION_MESSAGE_PADDING_DP.dpToPx(this.context),
                    0,
                    DEFAULT_CONFIRMATION_MESSAGE_PADDING_DP.dpToPx(this.context)
                )
            }
        } ?: run {
            // With no confirmation content, the view is collapsed to zero height instead of
            // hidden. It gets the default margin only when the view model supplies none.
            this.height = 0
            if (viewModel.confirmationMessageMargin == null) {
                setMarginDp(BoundingBox(0, 0, DEFAULT_CONFIRMATION_MESSAGE_MARGIN_DP, 0))
            }
        }
        // A supplied margin is applied in both branches. In the empty case the default margin was
        // skipped, so the two never combine.
        viewModel.confirmationMessageMargin?.let { setMarginDp(it) }
    }

    findViewById<OfferButtonLayoutView>(R.id.offer_button_layout).run {
        setOfferButtonViewModel(viewModel)
    }

    findViewById<TextView>(R.id.disclaimer).run {
        // LinkMovementMethod lets link spans in the disclaimer text respond to taps.
        movementMethod = LinkMovementMethod.getInstance()
        viewModel.disclaimerViewData?.let {
            setTextViewData(it, errorHandler, linkClickHandler)
        }
        visibility = viewModel.disclaimerVisibility
        viewModel.disclaimerMargin?.let { disclaimerMargin ->
            setMarginDp(disclaimerMargin)
        }
    }

    findViewById<TextView>(R.id.after_offer).run {
        viewModel.afterOfferContent?.let {
            setTextViewData(it, errorHandler)
            // Without padding from the view model, the after-offer text falls back to 16 dp on top
            // only. Unlike the confirmation message, missing content does not collapse this view,
            // so only visibility hides it.
            viewModel.afterOfferContentPadding?.let { padding ->
                setPadding(
                    padding.start.dpToPx(this.context),
                    padding.top.dpToPx(this.context),
                    padding.end.dpToPx(this.context),
                    padding.bottom.dpToPx(this.context)
                )
            }
                ?: run {
                    setPadding(
                        0,
                        DEFAULT_AFTER_MESSAGE_PADDING_DP.dpToPx(this.context),
                        0,
                        0
                    )
                }
        }
        visibility = viewModel.afterOfferVisibility
    }

    return this
}

/**
 * The defaults are in dp and are converted to pixels with dpToPx where they are used.
 */
private const val DEFAULT_AFTER_MESSAGE_PADDING_DP = 16
private const val DEFAULT_CONFIRMATION_MESSAGE_PADDING_DP = 16
private const val DEFAULT_CONFIRMATION_MESSAGE_MARGIN_DP = 16
