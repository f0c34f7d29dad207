/*
 * Shows a full-screen placement in an abstract activity; subclasses supply the root view and their
 * own configuration-change handling. onCreate builds a WidgetComponent only when the application
 * component exists and the execute id is reported successful, and finishes at once otherwise.
 * After injection it hands both ids to the view model, then fills the background, toolbar, offer
 * container, offer views and footer, and observes offer and configuration changes. Lifecycle
 * callbacks report load, first interaction, finish or dismiss, and unload to the view model, each
 * guarded by isInitialized. The offer index and the one-shot flags go into the saved-state bundle
 * so they survive recreation.
 */
package com.raltetia.roktsdk.internal.overlay

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.text.HtmlCompat
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.RoktLegacy
import com.raltetia.roktsdk.internal.di.singleton.ApplicationComponent
import com.raltetia.roktsdk.internal.di.widget.WidgetComponent
import com.raltetia.roktsdk.internal.util.WidgetAnimator
import com.raltetia.roktsdk.internal.util.dpToPx
import com.raltetia.roktsdk.internal.util.pxToDp
import com.raltetia.roktsdk.internal.util.setBackgroundColorMap
import com.raltetia.roktsdk.internal.util.setBackgroundColorMapWithBorderAndCorner
import com.raltetia.roktsdk.internal.util.setMarginDp
import com.raltetia.roktsdk.internal.util.setPaddingDp
import com.raltetia.roktsdk.internal.util.setTextStyleViewData
import com.raltetia.roktsdk.internal.util.setTintColor
import com.raltetia.roktsdk.internal.viewdata.BoundingBox
import com.raltetia.roktsdk.internal.viewdata.TitlePositioning
import com.raltetia.roktsdk.internal.viewmodel.RoktWidgetViewModel
import com.raltetia.roktsdk.internal.views.FooterView
import com.raltetia.roktsdk.internal.views.setupOfferView
import java.lang.ref.WeakReference

@Suppress("ComplexMethod")
internal abstract class OverlayActivity : AppCompatActivity() {

    internal companion object {
        internal const val EXECUTE_ID_KEY = "EXECUTE_ID"
        internal const val STATE_BAG_ID_KEY = "STATE_BAG_ID"

        /**
         * Bundle keys used only by onSaveInstanceState and onRestoreInstanceState.
         */
        private const val KEY_CURRENT_OFFER_INDEX = "OfferIndex"
        private const val KEY_NOTIFIED_WIDGET_SHOW = "NotifiedWidgetShow"
        private const val KEY_NOTIFIED_WIDGET_INTERACTION = "NotifiedWidgetInteraction"
    }

    /**
     * Read lazily from the launching intent on first access; a missing extra becomes an empty
     * string rather than null.
     */
    private val executeId: String by lazy { intent.getStringExtra(EXECUTE_ID_KEY) ?: "" }

    private val stateBagId: String by lazy { intent.getStringExtra(STATE_BAG_ID_KEY) ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so that views inflated during creation can load vector
        // drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        if (RoktLegacy.appComponent != null && RoktLegacy.isExecuteSuccess(executeId)) {
            // Inside apply, inject(this) calls this activity's inject with the new component,
            // which assigns the lateinit view model and animator that every later line needs.
            WidgetComponent(
                activity = this,
                executeId = executeId,
                component = RoktLegacy.appComponent as ApplicationComponent,
            ).apply { inject(this) }
            roktWidgetViewModel.setExecuteId(executeId)
            roktWidgetViewModel.setStateBagId(stateBagId)
            roktWidgetViewModel.onPlacementReady()
            // setRootView must assign mRootView before setupView, because every findView call
            // reads it and an unassigned lateinit throws.
            setRootView()
            setupView()
            // observeForever is not tied to the activity lifecycle; each offer change moves the
            // animator to the next view inside widgetParent.
            roktWidgetViewModel.offerChangedStatus.observeForever { widgetAnimator.showNextView(widgetParent) }
            // On a configuration change the subclass hook runs first, then background, title and
            // footer are restyled; offer views are not rebuilt here.
            roktWidgetViewModel.configurationChangedStatus.observeForever {
                onConfigurationChange()
                setupModuleBackground()
                setupTitleView()
                setupFooterView()
            }
            roktWidgetViewModel.addOverlayActivityReference(this)
        } else {
            // The view model was never injected, so the finish override skips all callbacks and
            // only closes the activity.
            finish()
        }
    }

    /**
     * Subclasses that override this must still assign roktWidgetViewModel and widgetAnimator, or
     * isInitialized stays false and later lateinit reads throw.
     */
    protected open fun inject(widgetComponent: WidgetComponent) {
        roktWidgetViewModel = widgetComponent.get(RoktWidgetViewModel::class.java)
        widgetAnimator = widgetComponent.get(WidgetAnimator::class.java)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Guarded because this callback can reach an activity that finished without injection.
        if (isInitialized()) {
            roktWidgetViewModel.onConfigurationChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // onRestoreInstanceState runs before onResume, so after recreation the restored flag is
        // already true and onWidgetLoaded is not sent a second time.
        if (!alreadyNotifiedOfWidgetShow && isInitialized()) {
            roktWidgetViewModel.onWidgetLoaded()
            alreadyNotifiedOfWidgetShow = true
        }
    }

    /**
     * Nothing is saved for an uninitialized activity, so restore then falls back to index 0 and
     * false flags.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (isInitialized()) {
            outState.run {
                putInt(KEY_CURRENT_OFFER_INDEX, roktWidgetViewModel.currentOfferIndex)
                putBoolean(KEY_NOTIFIED_WIDGET_SHOW, alreadyNotifiedOfWidgetShow)
                putBoolean(KEY_NOTIFIED_WIDGET_INTERACTION, alreadyNotifiedOfFirstUserInteraction)
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (isInitialized()) {
            savedInstanceState.run {
                roktWidgetViewModel.currentOfferIndex = getInt(KEY_CURRENT_OFFER_INDEX, 0)
                alreadyNotifiedOfWidgetShow = getBoolean(KEY_NOTIFIED_WIDGET_SHOW, false)
                alreadyNotifiedOfFirstUserInteraction = getBoolean(KEY_NOTIFIED_WIDGET_INTERACTION, false)
            }
            // Jumps straight to the saved offer instead of the first view that setupView showed.
            widgetAnimator.showViewAtIndex(roktWidgetViewModel.currentOfferIndex, widgetParent)
        }
    }

    /**
     * The isFinishing check sends onDismiss or onFinish at most once, even if finish is called
     * repeatedly; close and onNavigateBackToPartnerApp call super.finish directly to send their
     * own event instead.
     */
    override fun finish() {
        if (!isFinishing && isInitialized()) {
            if (isDismissed) {
                roktWidgetViewModel.onDismiss()
            } else {
                roktWidgetViewModel.onFinish()
            }
        }
        super.finish()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // The flag limits onFirstUserInteraction to the first touch or key event, including across
        // recreation.
        if (!alreadyNotifiedOfFirstUserInteraction && isInitialized()) {
            roktWidgetViewModel.onFirstUserInteraction()
            alreadyNotifiedOfFirstUserInteraction = true
        }
    }

    override fun onDestroy() {
        // isFinishing is false when the activity is destroyed only to be recreated, so the unload
        // callback is sent only for a real exit.
        if (isFinishing && isInitialized()) {
            roktWidgetViewModel.sendUnloadCallback()
        }
        super.onDestroy()
    }

    /**
     * showFirstView must come after setupOfferViews, because the animator only knows the views
     * added there.
     */
    private fun setupView() {
        setupModuleBackground()
        setSupportActionBar(findView(R.id.toolbar))
        setupTitleView()
        setupUpperContainerView()
        setupOfferViews()
        widgetAnimator.showFirstView(widgetParent)
        setupFooterView()
    }

    /**
     * Implementations inflate the layout and assign mRootView; findView and widgetParent depend on
     * it.
     */
    @SuppressLint("InflateParams")
    abstract fun setRootView()

    abstract fun onConfigurationChange()

    fun isInitialized() = this::roktWidgetViewModel.isInitialized

    /**
     * The cast to T is unchecked, so a wrong type argument fails only when the result is used.
     */
    fun <T : View> findView(@IdRes id: Int): T = mRootView.findViewById(id)

    fun setupModuleBackground() {
        findView<View>(R.id.widgetParent).setBackgroundColorMap(
            roktWidgetViewModel.getPlacementBackgroundColor(),
            roktWidgetViewModel.errorHandler,
        )
    }

    fun setupFooterView() {
        findView<FooterView>(R.id.footerView).setViewModel(roktWidgetViewModel.footerViewModel)
    }

    /**
     * When title data is null the toolbar is left unstyled, but the divider below is still
     * configured.
     */
    fun setupTitleView() {
        roktWidgetViewModel.getTitleViewData()?.apply titleData@{
            // Only rearranges when the flag is set; nothing moves the button back to the left.
            if (closeButtonOnRight) {
                arrangeCloseButtonOnRight()
            }
            findView<View>(R.id.toolbar).setBackgroundColorMap(
                backgroundColor,
                roktWidgetViewModel.errorHandler,
            )
            findView<ImageView>(R.id.imgCloseButtonBackground).run {
                visibility = roktWidgetViewModel.closeButtonCircleVisibility()
                setTintColor(closeButtonCircleColor, roktWidgetViewModel.errorHandler)
            }
            findView<ImageView>(R.id.close).run {
                setOnClickListener { finish() }
                if (closeButtonThinVariant) {
                    // The default margin is read in pixels, converted to dp and applied to the top
                    // and bottom of the close button container, while the thin icon's padding is
                    // set in raw pixels.
                    val defaultMargin = pxToDp(
                        resources.getDimensionPixelSize(R.dimen.rokt_material_default_margin),
                    )
                    findView<View>(R.id.toolbarCloseButtonContainer).setMarginDp(
                        BoundingBox(top = defaultMargin, bottom = defaultMargin),
                    )
                    setImageResource(R.drawable.rokt_ic_close_thin)
                    resources
                        .getDimensionPixelSize(R.dimen.rokt_widget_close_button_thin_padding)
                        .let { paddingPx -> setPadding(paddingPx, paddingPx, paddingPx, paddingPx) }
                }
                setTintColor(closeButtonColor, roktWidgetViewModel.errorHandler)
            }
            findView<TextView>(R.id.toolbarTitle).apply {
                // The same title data drives both title views: the toolbar title shows it when
                // Inline, placementTitle when Bottom, and each view is hidden otherwise.
                if (positioning == TitlePositioning.Inline) {
                    setTextStyleViewData(textStyleViewData, roktWidgetViewModel.errorHandler)

                    // Handle word wrap config
                    if (wordWrap) {
                        setSingleLine(false)
                    }
                    // FROM_HTML_MODE_LEGACY parses the title text as HTML, so markup in it is
                    // rendered, not shown literally.
                    text = HtmlCompat.fromHtml(this@titleData.text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    setMarginDp(margin)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
            findView<TextView>(R.id.placementTitle).apply {
                if (positioning == TitlePositioning.Bottom) {
                    setTextStyleViewData(textStyleViewData, roktWidgetViewModel.errorHandler)
                    // Handle word wrap config
                    if (wordWrap) {
                        setSingleLine(false)
                    }
                    text = HtmlCompat.fromHtml(this@titleData.text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    setMarginDp(margin)
                    // Only the bottom title gets its own background; the inline title sits on the
                    // toolbar background set above.
                    setBackgroundColorMap(backgroundColor, roktWidgetViewModel.errorHandler)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        }
        findView<View>(R.id.title_separator).run {
            // Visibility comes from the view model even when no divider data exists.
            visibility = roktWidgetViewModel.getPlacementTitleDividerVisibility()
            roktWidgetViewModel.getPlacementTitleDividerData()?.let { viewData ->
                setBackgroundColorMap(viewData.backgroundColor, roktWidgetViewModel.errorHandler)
                setMarginDp(viewData.margin)
                viewData.height?.let { height ->
                    val params = layoutParams
                    params.height = height.dpToPx(context)
                    // Reassigning layoutParams makes the view request a new layout with the
                    // changed height.
                    layoutParams = params
                }
            }
        }
    }

    private fun arrangeCloseButtonOnRight() {
        val toolbarContainer = findView<LinearLayout>(R.id.toolbarContainer)
        // Gravity END pushes the reordered children to the right edge.
        toolbarContainer.gravity = Gravity.END
        // The close button and the title are found by id, removed and re-added title first, so
        // a later call (after a configuration change) keeps the close button on the right.
        val closeButton = findView<View>(R.id.toolbarCloseButtonContainer)
        val titleView = findView<View>(R.id.toolbarTitle)
        toolbarContainer.removeAllViews()
        toolbarContainer.addView(titleView, 0)
        toolbarContainer.addView(closeButton, 1)
    }

    private fun setupOfferViews() {
        val offersContainer = findView<FrameLayout>(R.id.offers_container)
        // Each offer is inflated into offers_container; a null result adds nothing to the
        // animator.
        for (offerViewModel in roktWidgetViewModel.offerViewModels) {
            setupOfferView(
                containerView = offersContainer,
                layoutRes = R.layout.rokt_v_fullscreen_offer,
                offerViewModel = offerViewModel,
                errorHandler = roktWidgetViewModel.errorHandler,
                linkClickHandler = roktWidgetViewModel.linkClickHandler,
                configurationChangedStatus = roktWidgetViewModel.configurationChangedStatus,
            )?.run {
                // The animator holds each view through a WeakReference, so it does not keep the
                // views alive by itself.
                widgetAnimator.addView(WeakReference(this))
            }
        }
    }

    private fun setupUpperContainerView() {
        val offersContainer = findView<FrameLayout>(R.id.offers_container)
        // Styles the offer container as one bordered, rounded box with padding, separate from the
        // widgetParent background.
        roktWidgetViewModel.getUpperViewWithoutFooterViewData().apply {
            offersContainer.setBackgroundColorMapWithBorderAndCorner(
                backgroundColorMap = this.backgroundColor,
                cornerRadius = this.cornerRadius,
                borderThickness = this.borderThickness,
                borderColorMap = this.borderColor,
                errorHandler = roktWidgetViewModel.errorHandler,
            )
            offersContainer.setPaddingDp(padding)
        }
    }

    protected lateinit var mRootView: View

    internal lateinit var widgetAnimator: WidgetAnimator

    lateinit var roktWidgetViewModel: RoktWidgetViewModel

    /**
     * Set by subclasses; finish reports onDismiss when true and onFinish when false.
     */
    protected var isDismissed: Boolean = false

    private var alreadyNotifiedOfWidgetShow = false

    private var alreadyNotifiedOfFirstUserInteraction = false

    /**
     * Looked up once on first use and cached, so it must not be read before mRootView is assigned.
     */
    private val widgetParent by lazy { findView<LinearLayout>(R.id.widgetParent) }

    /**
     * Reports onClose instead of finish or dismiss, and bypasses the finish override so only one
     * event is sent.
     */
    internal fun close() {
        if (!isFinishing && isInitialized()) {
            roktWidgetViewModel.onClose()
        }
        super.finish()
    }

    /**
     * Like close, but reports navigation back to the partner app before closing.
     */
    internal fun onNavigateBackToPartnerApp() {
        if (!isFinishing && isInitialized()) {
            roktWidgetViewModel.onNavigateBackToPartnerApp()
        }
        super.finish()
    }
}
