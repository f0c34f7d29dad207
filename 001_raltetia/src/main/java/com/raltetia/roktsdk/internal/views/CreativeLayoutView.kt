/*
 * Inflates one of several offer layouts into this ConstraintLayout, chosen by the title/image
 * arrangement in the view model, and fills its image, title and copy views. Each call first
 * replaces the previous layout and rebinds the four view fields, then fills them with the vertical
 * or the horizontal binding path. Both paths share the image setup. For the Start and End
 * arrangements, the title and image are aligned only after the first layout pass, because that
 * step needs measured heights.
 */
package com.raltetia.roktsdk.internal.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.text.LineBreaker
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.doOnLayout
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.util.Constants.DiagnosticsErrorType
import com.raltetia.roktsdk.internal.util.addTermsAndConditionAndPPButtons
import com.raltetia.roktsdk.internal.util.dpToPx
import com.raltetia.roktsdk.internal.util.isDarkModeActive
import com.raltetia.roktsdk.internal.util.loadImageUrl
import com.raltetia.roktsdk.internal.util.setBackgroundColorMap
import com.raltetia.roktsdk.internal.util.setMarginDp
import com.raltetia.roktsdk.internal.util.setOfferContent
import com.raltetia.roktsdk.internal.util.setPaddingDp
import com.raltetia.roktsdk.internal.util.setTextViewData
import com.raltetia.roktsdk.internal.viewdata.CreativeTitleImageAlignment
import com.raltetia.roktsdk.internal.viewdata.CreativeTitleImageArrangement
import com.raltetia.roktsdk.internal.viewmodel.OfferViewModel

internal class CreativeLayoutView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * These four views are bound by initViews, so reading them before setCreativeLayoutViewModel
     * has run throws UninitializedPropertyAccessException.
     */
    lateinit var offerImage: ImageView
    lateinit var offerTitle: TextView
    lateinit var offerCopy: TextView
    lateinit var offerContainer: LinearLayout

    /**
     * Entry point. The arrangement picks the layout resource and the binding path, and Start and
     * End then add a deferred alignment step.
     */
    fun setCreativeLayoutViewModel(
        offerViewModel: OfferViewModel,
        errorHandler: (DiagnosticsErrorType, Exception) -> Unit,
        isEmbedded: Boolean = false
    ) {
        with(offerViewModel.creativeTitleImageViewData) {
            when (creativeTitleImageArrangement) {
                CreativeTitleImageArrangement.Bottom -> {
                    initViews(
                        layoutRes = if (isEmbedded) {
                            R.layout.rokt_v_creative_title_bottom_embedded_offer
                        } else {
                            R.layout.rokt_v_creative_title_bottom_offer
                        }
                    )
                    bindVerticalArrangementData(
                        offerViewModel, errorHandler
                    )
                }
                CreativeTitleImageArrangement.Start -> {
                    initViews(R.layout.rokt_v_creative_title_start_offer)
                    bindHorizontalArrangementData(offerViewModel, errorHandler)
                    // applyAlignment reads measuredHeight, which is zero before measuring, so it
                    // waits here until after layout. The fresh inflation has requested a layout.
                    doOnLayout {
                        applyAlignment(creativeTitleImageAlignment)
                    }
                }
                CreativeTitleImageArrangement.End -> {
                    initViews(R.layout.rokt_v_creative_title_end_offer)
                    bindHorizontalArrangementData(offerViewModel, errorHandler)
                    doOnLayout {
                        applyAlignment(creativeTitleImageAlignment)
                    }
                }
            }
        }
    }

    private fun initViews(@LayoutRes layoutRes: Int) {
        // Clearing the children first keeps repeated calls from stacking inflated layouts, so
        // findViewById resolves to the new views.
        removeAllViews()
        inflate(context, layoutRes, this)
        offerImage = findViewById(R.id.offer_image)
        offerTitle = findViewById(R.id.offer_title)
        offerCopy = findViewById(R.id.offer_content)
        offerContainer = findViewById(R.id.offerContainer)
    }

    @SuppressLint("WrongConstant")
    private fun bindVerticalArrangementData(
        offerViewModel: OfferViewModel,
        errorHandler: (DiagnosticsErrorType, Exception) -> Unit
    ) {
        val isCopyWithHeading = offerViewModel.isInLineCopyWithHeading
        offerContainer.run {
            // In the vertical arrangement, background and padding go on the container. The
            // horizontal path puts them on offerCopy instead.
            setBackgroundColorMap(offerViewModel.offerContentBackgroundColor, errorHandler)
            setPaddingDp(offerViewModel.offerPadding)
        }
        offerTitle.run {
            // When the copy carries the heading, the title view is left exactly as inflated; the
            // heading text arrives through offerCopy below.
            if (isCopyWithHeading) return@run
            offerViewModel.titleContent?.let {
                visibility = View.VISIBLE
                setOfferContent(it, errorHandler)
            } ?: run { visibility = View.GONE }
        }
        offerCopy.run {
            val offerDescription = if (isCopyWithHeading) {
                offerViewModel.offerContent
            } else {
                offerViewModel.copyContent
            }
            offerDescription?.let {
                setOfferContent(offerDescription, errorHandler)
                // The terms and privacy buttons are added only when there is description text to
                // follow, so a null description also drops the buttons.
                if (offerViewModel.hasOfferButton()) {
                    addTermsAndConditionAndPPButtons(offerViewModel.offerButtons, offerViewModel.linkClickHandler)
                }
            }

            // TextView.breakStrategy exists only from API 23, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                breakStrategy = LineBreaker.BREAK_STRATEGY_SIMPLE
            }
        }

        setupOfferImageContent(offerViewModel, errorHandler)
    }

    private fun bindHorizontalArrangementData(
        offerViewModel: OfferViewModel,
        errorHandler: (DiagnosticsErrorType, Exception) -> Unit
    ) {
        // The image is set up before the text, unlike the vertical path, which does it last.
        setupOfferImageContent(offerViewModel, errorHandler)
        offerViewModel.titleContent?.let {
            offerTitle.visibility = View.VISIBLE
            offerTitle.setOfferContent(it, errorHandler)
        } ?: run { offerTitle.visibility = View.GONE }

        offerCopy.run {
            // With buttons, copy goes through setOfferContent and the buttons are then appended.
            // Without buttons, it goes through setTextViewData instead.
            if (offerViewModel.hasOfferButton()) {
                offerViewModel.copyContent?.let {
                    setOfferContent(it, errorHandler)
                }
                addTermsAndConditionAndPPButtons(offerViewModel.offerButtons, offerViewModel.linkClickHandler)
            } else {
                offerViewModel.copyContent?.let {
                    setTextViewData(it, errorHandler)
                }
            }
        }

        offerCopy.run {
            setBackgroundColorMap(offerViewModel.offerContentBackgroundColor, errorHandler)
            setPaddingDp(offerViewModel.offerPadding)
        }
    }

    private fun setupOfferImageContent(
        offerViewModel: OfferViewModel,
        errorHandler: (DiagnosticsErrorType, Exception) -> Unit
    ) {
        // The result can be true, false or null. True hides the image only while dark mode is
        // active. False always shows it. Null (the else branch) always hides it. Each hiding
        // branch returns before any image URL is loaded.
        when (offerViewModel.shouldHideOnDark()) {
            true -> if (isDarkModeActive(context)) {
                offerImage.visibility = View.GONE
                return
            }
            false -> {
            }
            else -> {
                offerImage.visibility = View.GONE
                return
            }
        }
        offerImage.run {
            offerViewModel.offerImageMaxHeight?.let { maxHeight = dpToPx(it, context) }
            offerViewModel.offerImageMaxWidth?.let { maxWidth = dpToPx(it, context) }

            // The existing params are changed and then assigned back, because setting layoutParams
            // is what makes the view request a layout with the new size. Null sizes keep the
            // inflated values.
            val currentLayoutParams = layoutParams
            offerViewModel.offerImageHeight?.let { currentLayoutParams.height = dpToPx(it, context) }
            offerViewModel.offerImageWidth?.let { currentLayoutParams.width = dpToPx(it, context) }
            layoutParams = currentLayoutParams

            offerViewModel.offerImageScaleType?.let { scaleType = it }
            offerViewModel.offerImageMargin?.let { setMarginDp(it) }

            loadImageUrl(offerViewModel.offerImageUrl, errorHandler)
        }
    }

    /**
     * Aligns the image and title vertically according to the given alignment and their measured heights.
     */
    private fun applyAlignment(creativeTitleImageAlignment: CreativeTitleImageAlignment) {
        // Both heights come from the last measure pass, so this is only meaningful after layout,
        // as arranged by doOnLayout.
        val imageSize = offerImage.measuredHeight
        val textSize = offerTitle.measuredHeight

        ConstraintSet().run {
            // Cloning copies the constraints already present in the inflated layout, so each
            // branch only edits them. applyTo then writes the result back.
            clone(this@CreativeLayoutView)
            when (creativeTitleImageAlignment) {
                CreativeTitleImageAlignment.Top -> {
                    // With its bottom constraint cleared, the title stays anchored by its top
                    // edge.
                    clear(offerTitle.id, ConstraintSet.BOTTOM)
                }
                CreativeTitleImageAlignment.Center -> {
                    // Centering is re-wired only when the title is the taller view. For example,
                    // with a 120px title and an 80px image, the image is constrained to the
                    // title's top and bottom, leaving about 20px above and below it. Otherwise the
                    // inflated constraints remain.
                    if (textSize > imageSize) {
                        connect(offerTitle.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                        clear(offerTitle.id, ConstraintSet.BOTTOM)
                        connect(offerImage.id, ConstraintSet.TOP, offerTitle.id, ConstraintSet.TOP)
                        connect(offerImage.id, ConstraintSet.BOTTOM, offerTitle.id, ConstraintSet.BOTTOM)
                    }
                }
                CreativeTitleImageAlignment.Bottom -> {
                    // If the image is taller, dropping the title's top constraint lets its bottom
                    // anchor it. Otherwise the title's bottom is attached to the top of
                    // titleImageBarrier, and the image's bottom is tied to the title's bottom, so
                    // both end on the same line.
                    if (imageSize > textSize) {
                        clear(offerTitle.id, ConstraintSet.TOP)
                    } else {
                        clear(offerImage.id, ConstraintSet.TOP)
                        connect(
                            offerTitle.id,
                            ConstraintSet.BOTTOM,
                            R.id.titleImageBarrier,
                            ConstraintSet.TOP
                        )
                        connect(offerImage.id, ConstraintSet.BOTTOM, offerTitle.id, ConstraintSet.BOTTOM)
                    }
                }
            }
            applyTo(this@CreativeLayoutView)
        }
    }
}
