/*
 * A FrameLayout that renders a placement once populateWidget is called with an execute id and a
 * state bag id. It takes a view model and an animator from a per-widget component, then inflates a
 * container holding offer views, an optional end message and a footer, and adds that container to
 * itself. After that, observers on the view model's status streams drive the moves to the next or
 * last offer, the collapse, and restyling on configuration change. The view model and animator are
 * lateinit and set only in populateWidget, so the lifecycle overrides check isInitialized before
 * using them. Registered dimension listeners receive margin changes and, after the open animation,
 * the measured height in dp.
 */
package com.raltetia.roktsdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.doOnLayout
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.di.widget.WidgetComponent
import com.raltetia.roktsdk.internal.util.setBackgroundColorMap
import com.raltetia.roktsdk.internal.util.setBackgroundColorMapRounded
import com.raltetia.roktsdk.internal.util.setBackgroundColorMapWithBorderAndCorner
import com.raltetia.roktsdk.internal.util.setMarginDp
import com.raltetia.roktsdk.internal.util.setPaddingDp
import com.raltetia.roktsdk.internal.util.setTextViewData
import com.raltetia.roktsdk.internal.util.WidgetAnimator
import com.raltetia.roktsdk.internal.viewdata.BoundingBox
import com.raltetia.roktsdk.internal.viewdata.EndMessageViewData
import com.raltetia.roktsdk.internal.viewmodel.RoktWidgetViewModel
import com.raltetia.roktsdk.internal.views.FooterView
import com.raltetia.roktsdk.internal.views.setupOfferView
import java.lang.ref.WeakReference

@Suppress("TooManyFunctions")
@Deprecated("This class is deprecated and will be removed in a future release. " +
    "Please use the new Rokt SDK instead.",)
class WidgetLegacy @JvmOverloads @Deprecated("This constructor is deprecated and will be removed in a future release. " +
    "Please use the new Rokt SDK instead.",) constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy because container is declared further down and property initializers run in order, so
     * an eager lookup here would read container before it is assigned.
     */
    private val offersContainer: FrameLayout by lazy {
        container.findViewById<FrameLayout>(R.id.offers_container)
    }

    internal val parentLayout: LinearLayout by lazy {
        container.findViewById<LinearLayout>(R.id.parentLayout)
    }

    /**
     * A set, so registering the same callback twice still notifies it only once.
     */
    internal val dimensionListeners = mutableSetOf<RoktWidgetLegacyDimensionCallBack>()

    /**
     * Inflated without attaching; it becomes a child only at the end of populateWidget, after
     * removeAllViews has cleared any earlier content.
     */
    private val container = LayoutInflater.from(context)
        .inflate(R.layout.rokt_v_embedded_container, this, false)

    /**
     * Posted rather than run inline so that it measures after the open animation has settled, then
     * reports measuredHeight converted by pxToDp to every registered listener.
     */
    internal val measureAndNotifyCrossPlatform = Runnable {
        measureUnspecifiedAndLayout()
        dimensionListeners.forEach { it.onHeightChanged(measuredHeight.pxToDp()) }
    }

    /**
     * Set as soon as populateWidget starts, even when it returns early. onDetachedFromWindow
     * combines it with widgetLoadingFinished.
     */
    private var widgetLoadingStarted = false
    internal var widgetLoadingFinished = false
    internal lateinit var roktWidgetViewModel: RoktWidgetViewModel
    internal lateinit var widgetAnimator: WidgetAnimator

    /**
     * Reset on every populate, so the first touch is reported once per populated placement.
     */
    private var alreadyNotifiedOfFirstUserInteraction = false

    internal fun populateWidget(executeId: String, stateBagId: String) {
        widgetLoadingStarted = true
        // Any of these early returns leaves the view model uninitialized and the widget empty. The
        // context chain must contain an Activity, the app component must exist, and the execute
        // must have succeeded.
        val activity = context.getActivity() ?: return
        val rootComponent = RoktLegacy.appComponent ?: return
        if (!RoktLegacy.isExecuteSuccess(executeId)) return
        val widgetComponent = WidgetComponent(activity, executeId, rootComponent)
        inject(widgetComponent)

        if (!this.isAttachedToWindow) {
            // Not attached while loading: report the widget as not shown
            roktWidgetViewModel.sendWidgetNotShowedEvent()
        }

        // The ids are set before onPlacementReady so the view model has them when the placement is
        // reported ready.
        roktWidgetViewModel.setExecuteId(executeId)
        roktWidgetViewModel.setStateBagId(stateBagId)
        roktWidgetViewModel.onPlacementReady()

        removeAllViews()

        setModuleBackgroundAndMargin()

        alreadyNotifiedOfFirstUserInteraction = false

        // Offers and the end message are added to offersContainer here, before animateWidgetOpen's
        // posted block runs, so the animator already holds their references when it shows the
        // first view.
        setupUpperContainerView()
        setupOfferViews()
        setupEndMessage()
        setupFooterView()
        animateWidgetOpen()
        addView(container)

        // doOnLayout fires after the next layout pass, so the load is reported only once the
        // container has been laid out.
        doOnLayout {
            widgetLoadingFinished = true
            roktWidgetViewModel.onWidgetLoaded()
        }

        // Observers
        roktWidgetViewModel.offerChangedStatus.observeForever {
            // A negative response jumps to the last registered view, which is the end message when
            // one was added; otherwise the animator advances one view.
            if (roktWidgetViewModel.closedByNegativeResponse) {
                widgetAnimator.showLastView(parentLayout)
            } else {
                widgetAnimator.showNextView(parentLayout)
            }
        }
        roktWidgetViewModel.collapseEmbeddedStatus.observeForever { animateWidgetClose() }
        roktWidgetViewModel.configurationChangedStatus.observeForever {
            setModuleBackgroundAndMargin()
            // The end message is only re-bound when its view exists, that is when
            // shouldShowEndMessage was true at populate time.
            findViewById<View>(R.id.end_message_container)?.let { view ->
                roktWidgetViewModel.getEndMessageViewData()?.let { setupEndMessageView(view, it) }
            }
            setupFooterView()
        }
    }

    private fun inject(widgetComponent: WidgetComponent) = widgetComponent.run {
        roktWidgetViewModel = get(RoktWidgetViewModel::class.java)
        widgetAnimator = get(WidgetAnimator::class.java)
    }

    @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    fun registerDimensionListener(dimensionCallBack: RoktWidgetLegacyDimensionCallBack) {
        dimensionListeners.add(dimensionCallBack)
    }

    @Deprecated("This function is deprecated and will be removed in a future release. Please use the new Rokt SDK instead.")
    fun unregisterDimensionListener(dimensionCallBack: RoktWidgetLegacyDimensionCallBack) {
        dimensionListeners.remove(dimensionCallBack)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The configuration can change before populateWidget has injected the view model, hence
        // the guard.
        if (::roktWidgetViewModel.isInitialized) {
            roktWidgetViewModel.onConfigurationChanged()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The not-shown event is sent only if loading began but the first layout never completed
        // before detaching.
        if (widgetLoadingStarted && !widgetLoadingFinished && ::roktWidgetViewModel.isInitialized) {
            roktWidgetViewModel.sendWidgetNotShowedEvent()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // onInterceptTouchEvent sees touches bound for any child, so the first touch anywhere in
        // the widget counts. The super result is returned, so touch dispatch is unchanged.
        if (!alreadyNotifiedOfFirstUserInteraction && ::roktWidgetViewModel.isInitialized) {
            roktWidgetViewModel.onFirstUserInteraction()
            alreadyNotifiedOfFirstUserInteraction = true
        }
        return super.onInterceptTouchEvent(ev)
    }

    internal fun setModuleBackgroundAndMargin() {
        // With no border radius the background is a plain color map; otherwise the radius is
        // converted to a float for rounded corners.
        roktWidgetViewModel.getEmbeddedBorderRadius().let {
            if (it != null) {
                this.setBackgroundColorMapRounded(
                    roktWidgetViewModel.getPlacementBackgroundColor(),
                    it.toFloat(),
                    roktWidgetViewModel.errorHandler)
            } else {
                this.setBackgroundColorMap(
                    roktWidgetViewModel.getPlacementBackgroundColor(),
                    roktWidgetViewModel.errorHandler)
            }
        }
        roktWidgetViewModel.getPlacementPadding()?.let { this.setPaddingDp(it) }

        // The margin is not applied to this view. It is forwarded to listeners as start, top, end
        // and bottom, leaving the host to position the widget.
        roktWidgetViewModel.getEmbeddedMargin()?.let {
            dimensionListeners.forEach { listener ->
                listener.onMarginChanged(it.start, it.top, it.end, it.bottom)
            }
        }
    }

    private fun setupOfferViews() {
        offersContainer.removeAllViews()

        // Each offer view model yields a view. Null results are skipped, and the rest are
        // registered with the animator through a WeakReference so the animator does not keep them
        // alive.
        roktWidgetViewModel.offerViewModels.forEach { vm ->
            val view = setupOfferView(
                offersContainer,
                R.layout.rokt_v_embedded_offer,
                vm,
                roktWidgetViewModel.errorHandler,
                roktWidgetViewModel.linkClickHandler,
                roktWidgetViewModel.configurationChangedStatus,
                true)
            view?.let {
                widgetAnimator.addView(WeakReference(it))
            }
        }
    }

    internal fun animateWidgetClose() {
        // Runs after the close animation: it resets padding and margin to a default BoundingBox,
        // removes all children and then sends the unload callback.
        widgetAnimator.animateWidgetClose(parentLayout) {
            setPaddingDp(BoundingBox())
            setMarginDp(BoundingBox())
            removeAllViews()
            roktWidgetViewModel.sendUnloadCallback()
        }
    }

    /**
     * Posted so it runs after the current pass, once container has been added. If no footer is
     * found, no open animation runs and listeners are not notified.
     */
    private fun animateWidgetOpen() = parentLayout.post {
        container.findViewById<FooterView>(R.id.footerView)?.let { footerView ->
            widgetAnimator.showFirstView(parentLayout, listOf(footerView)) {
                //post is required in order to get the correct height if the view has changed postion
                if(dimensionListeners.size > 0) {
                    // Measuring is skipped when nobody listens.
                    this.post(measureAndNotifyCrossPlatform)
                }
            }
        }
    }

    private fun setupEndMessage() {
        // Inflated with offersContainer as parent only for layout params, then added after the
        // offer views, so it is the last child and the last view the animator holds.
        if (roktWidgetViewModel.shouldShowEndMessage()) {
            val endMessageView = LayoutInflater.from(offersContainer.context)
                .inflate(R.layout.rokt_v_embedded_end_message, offersContainer, false)
            roktWidgetViewModel.getEndMessageViewData()?.let { setupEndMessageView(endMessageView, it) }
            offersContainer.addView(endMessageView)
            widgetAnimator.addView(WeakReference(endMessageView))
        }
    }

    private fun setupUpperContainerView() {
        roktWidgetViewModel.getUpperViewWithoutFooterViewData().let {
            // Styles only the upper area; the footer is configured separately in setupFooterView.
            offersContainer.setBackgroundColorMapWithBorderAndCorner(
                it.backgroundColor,
                it.cornerRadius,
                it.borderThickness,
                it.borderColor,
                roktWidgetViewModel.errorHandler)
            offersContainer.setPaddingDp(it.padding)
        }
    }

    internal fun setupFooterView() {
        // Called both at populate time and on each configuration change, re-binding the same
        // footer view to the current footer view model.
        container.findViewById<FooterView>(R.id.footerView)
            .setViewModel(
                roktWidgetViewModel.footerViewModel)
    }

    internal fun setupEndMessageView(endMessageView: View, endMessageViewData: EndMessageViewData) {
        // Used at populate time and again on configuration change to refresh the title and body
        // text.
        endMessageView.findViewById<TextView>(R.id.end_message_title)
            .setTextViewData(endMessageViewData.title, roktWidgetViewModel.errorHandler)
        endMessageView.findViewById<TextView>(R.id.end_message_body)
            .setTextViewData(endMessageViewData.content, roktWidgetViewModel.errorHandler)
    }

    /**
     * Unwraps nested ContextWrappers until it reaches an Activity; for example, a
     * ContextThemeWrapper around an Activity yields that Activity. A context that is neither gives
     * null.
     */
    private fun Context.getActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> this.baseContext.getActivity()
        else -> null
    }
}
