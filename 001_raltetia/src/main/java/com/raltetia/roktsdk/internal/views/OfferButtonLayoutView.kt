/*
 * Builds the offer's button row: binding a view model picks one of five button layouts from its
 * flags and inflates it as this view's children. When the XML attribute asks for it, this view's
 * own start and end margins are widened first. The positive button, and the negative one if the
 * inflated layout has it, get styling from the view data and click handlers wrapped by
 * throttleFirst on the view model's scope. Once laid out, a layout listener makes the two buttons
 * the same height.
 */
package com.raltetia.roktsdk.internal.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.RestrictTo
import androidx.lifecycle.viewModelScope
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.util.setButtonStyle
import com.raltetia.roktsdk.internal.util.throttleFirst
import com.raltetia.roktsdk.internal.viewdata.ButtonViewData
import com.raltetia.roktsdk.internal.viewmodel.OfferViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KFunction0

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class OfferButtonLayoutView(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    /**
     * Both values are read lazily, on the first applyMarginParams call that adds margins, so they
     * hold the margins set before any widening. With marginStart 16 and an extra 8, every bind
     * sets 24, never 32. The cast requires the parent to give LinearLayout.LayoutParams.
     */
    private val initialMarginStart: Int by lazy { (layoutParams as LinearLayout.LayoutParams).marginStart }
    private val initialMarginEnd: Int by lazy { (layoutParams as LinearLayout.LayoutParams).marginEnd }
    private val shouldAddHorizontalMargins: Boolean
    private val additionalHorizontalMargin: Int

    init {

        // Values not set in XML fall back to false and 0. The TypedArray must be recycled after
        // reading, which happens below.
        val arr = context.theme.obtainStyledAttributes(attrs, R.styleable.OfferButtonLayoutView, 0, 0)
        shouldAddHorizontalMargins = arr.getBoolean(
            R.styleable.OfferButtonLayoutView_addHorizontalMargins,
            false
        )

        additionalHorizontalMargin = arr.getDimensionPixelOffset(
            R.styleable.OfferButtonLayoutView_additionalHorizontalMargin,
            0
        )
        arr.recycle()
    }

    fun setOfferButtonViewModel(offerViewModel: OfferViewModel) {
        // Rebinding after a configuration change inflates the buttons again, so the old ones go.
        removeAllViews()
        // This has to come before the findViewById calls, because the buttons only exist once the
        // chosen layout is inflated.
        useProperLayoutForLayoutCode(
            offerViewModel.isPositiveButtonFirst,
            offerViewModel.isButtonsStacked,
            offerViewModel.isSingleButton
        )

        val btPositive: Button = findViewById(R.id.positive_button)
        setClickListenerThrottled(btPositive, offerViewModel.viewModelScope, offerViewModel::onPositiveClicked)
        btPositive.setButtonStyle(offerViewModel.offerViewData.positiveButton, offerViewModel.errorHandler)

        var negativeButton: Button? = null
        // The single-button layout may have no negative button, so it is looked up as nullable. It
        // is styled only when the view data has a negative button.
        findViewById<Button>(R.id.negative_button)?.let { bt ->
            negativeButton = bt
            setClickListenerThrottled(bt, offerViewModel.viewModelScope, offerViewModel::onNegativeClicked)
            offerViewModel.offerViewData.negativeButton?.let { btData -> bt.setButtonStyle(btData, offerViewModel.errorHandler) }
        }

        // Give both buttons the height of the taller one once laid out
        viewTreeObserver.addOnGlobalLayoutListener {
            // This runs on every global layout pass. After the heights are made equal, later
            // passes fail the inequality check, so the resizing does not repeat. For example,
            // buttons of 48 and 60 px both become 60.
            if (isShown && negativeButton != null) {
                if (btPositive.height != negativeButton?.height) {
                    val heightPx = if (btPositive.height > negativeButton?.height!!) {
                        btPositive.height
                    } else {
                        negativeButton?.height!!
                    }

                    btPositive.layoutParams.height = heightPx
                    // Assigning the params back makes the view pick up the new height.
                    btPositive.layoutParams = btPositive.layoutParams
                    negativeButton?.layoutParams?.height = heightPx
                    negativeButton?.layoutParams = negativeButton?.layoutParams
                }
            }
        }
    }

    /**
     * Each button gets its own throttled wrapper, tied to the given scope.
     */
    private fun setClickListenerThrottled(button: Button, scope: CoroutineScope, destinationFun: KFunction0<Unit>) {
        val debounced = throttleFirst(coroutineScope = scope, destinationFunction = destinationFun)
        button.setOnClickListener { debounced() }
    }

    private fun useProperLayoutForLayoutCode(
        isPositiveButtonFirst: Boolean,
        isVerticalLayout: Boolean,
        isSingleButton: Boolean
    ) {
        // The order of checks matters. The single-button flag wins whatever the others say, and
        // the vertical flag is checked before positive-first is used for the horizontal choice.
        when {
            isSingleButton -> useSingleButtonLayout()
            isVerticalLayout && isPositiveButtonFirst -> useVerticalLayoutWithPositiveTop()
            isVerticalLayout -> useVerticalLayoutWithNegativeTop()
            isPositiveButtonFirst -> useHorizontalLayoutWithPositiveLeft()
            else -> useHorizontalLayoutWithNegativeLeft()
        }
    }

    private fun useHorizontalLayoutWithPositiveLeft() {
        applyMarginParams()
        inflate(context, R.layout.rokt_v_buttons_horizontal_positive_left, this)
    }

    private fun useHorizontalLayoutWithNegativeLeft() {
        applyMarginParams()
        inflate(context, R.layout.rokt_v_buttons_horizontal_negative_left, this)
    }

    private fun useVerticalLayoutWithPositiveTop() {
        applyMarginParams()
        inflate(context, R.layout.rokt_v_buttons_vertical_positive_top, this)
    }

    private fun useSingleButtonLayout() {
        applyMarginParams()
        inflate(context, R.layout.rokt_v_buttons_single, this)
    }

    private fun useVerticalLayoutWithNegativeTop() {
        applyMarginParams()
        inflate(context, R.layout.rokt_v_buttons_vertical_negative_top, this)
    }

    /**
     * Does nothing unless the addHorizontalMargins attribute is true. The widened params are
     * assigned back so the change takes effect.
     */
    private fun applyMarginParams() {
        if (shouldAddHorizontalMargins) {
            (layoutParams as LinearLayout.LayoutParams).run {
                marginStart = initialMarginStart + additionalHorizontalMargin
                marginEnd = initialMarginEnd + additionalHorizontalMargin
                layoutParams = this
            }
        }
    }
}
