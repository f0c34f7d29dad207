/*
 * Applies view data objects (text styles, HTML text, buttons, backgrounds and page indicators) to
 * Android views as extension functions. Colours arrive as maps that parseColorSafely turns into
 * colour ints, and sizes given in dp or sp are converted with dpToPx and spToPx. Most setters
 * catch exceptions and pass them to the shared errorHandler as VIEW, so one bad value does not
 * stop the rest of the styling. HTML text is parsed with HtmlCompat in legacy mode. When a link
 * handler is given, link spans are replaced with ClickableSpans that report the URL to the handler
 * instead.
 */
package com.raltetia.roktsdk.internal.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY

import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.util.Constants.DiagnosticsErrorType
import com.raltetia.roktsdk.internal.util.Constants.DiagnosticsErrorType.VIEW
import com.raltetia.roktsdk.internal.util.Utils.parseColorSafely
import com.raltetia.roktsdk.internal.viewdata.BoundingBox
import com.raltetia.roktsdk.internal.viewdata.ButtonViewData
import com.raltetia.roktsdk.internal.viewdata.LinkViewData
import com.raltetia.roktsdk.internal.viewdata.PageIndicatorViewData
import com.raltetia.roktsdk.internal.viewdata.TextStyleViewData
import com.raltetia.roktsdk.internal.viewdata.TextViewData

internal fun TextView.setTextStyleViewData(
    viewData: TextStyleViewData,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit,
    blueLinks: Boolean = false
) {
    // textAlignment alone has no effect on some layouts, so alignment is also mapped to gravity;
    // alignments with no mapping leave the current gravity untouched.
    textAlignment = viewData.alignment
    getGravityFromAlignment(viewData.alignment)?.let {
        gravity = it
    }
    // Only the extra spacing comes from the view data; the existing multiplier is passed back
    // unchanged.
    setLineSpacing(viewData.lineSpacing, lineSpacingMultiplier)
    setFontSize(viewData.size, errorHandler)
    if (blueLinks) {
        setTextColorWithBlueLink(viewData.color, errorHandler)
    } else {
        setTextColor(viewData.color, errorHandler)
    }
    setBackgroundColorMap(viewData.background, errorHandler)
    // Font family goes last because setFontFamily acts on the text present at call time, wrapping
    // Spanned text in a typeface span. Callers that want the span over their content must set the
    // text before calling this.
    setFontFamily(viewData.family, errorHandler)
}

internal fun TextView.setTextViewData(
    viewData: TextViewData,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit,
    linkClickHandler: ((String) -> Unit)? = null
) {
    // Text is set before styling so the font family span covers the parsed HTML content.
    val spanned = HtmlCompat.fromHtml(viewData.text, FROM_HTML_MODE_LEGACY)
    text = if (linkClickHandler == null) {
        spanned
    } else {
        // With a handler, every URLSpan in the parsed HTML becomes a ClickableSpan that calls the
        // handler with its URL.
        SpannableStringBuilder(spanned).getClickableSpanned(linkClickHandler)
    }
    setTextStyleViewData(viewData.textStyleViewData, errorHandler)
}

internal fun TextView.setOfferContent(
    viewData: TextViewData,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    // setText below replaces the text that the style step may have wrapped in a span, so the size
    // and typeface are also put on the paint directly.
    setTextStyleViewData(viewData.textStyleViewData, errorHandler)
    paint.setTextSize(
        spToPx(viewData.textStyleViewData.size, context)
    )
    paint.setCustomTypeFace(context, viewData.textStyleViewData.family, errorHandler)
    setText(HtmlCompat.fromHtml(viewData.text, FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
}

internal fun TextView.addTermsAndConditionAndPPButtons(
    buttons: List<LinkViewData.WebBrowserLinkViewData>,
    linkClickHandler: (String) -> Unit
) {
    val spannable = SpannableStringBuilder(text)
    // Buttons are appended only when clickableSpanCountMatchesButtonCount returns false. When it
    // returns true, both the text and the movement method are left as they are.
    val shouldAddButton = !clickableSpanCountMatchesButtonCount(spannable, buttons)

    if (shouldAddButton) {
        buttons.forEach { button ->
            val newText = button.text.replace(Constants.HTML_TAG_SPACE, Constants.HTML_TAG_SPACE_NON_BREAKING)
            // A separator goes before each label, so N buttons add N separators and N labels, in
            // list order.
            spannable.append(Constants.HTML_TAG_SPACE)
            val spannableText =
                SpannableStringBuilder(
                    HtmlCompat.fromHtml(newText, FROM_HTML_MODE_LEGACY)
                )
            // The span starts after a leading space in the label, if there is one, and runs to the
            // label's end.
            spannableText.setClickableSpan(linkClickHandler, button.link)
            spannable.append(spannableText)
        }
        setText(spannable, TextView.BufferType.SPANNABLE)
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpans.
        makeSpannableLinksClickable()
    }
}

internal fun TextPaint.setCustomTypeFace(
    context: Context,
    fontFamilyName: String,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    try {
        // A null typeface from the lookup leaves the paint's current typeface in place.
        getTypeFaceFromFontFamilyName(context, fontFamilyName)?.also { typefaceFromFamilyName ->
            typeface = typefaceFromFamilyName
        }
    } catch (e: Exception) {
        errorHandler(VIEW, e)
    }
}

/**
 * Worked example: a last line ending at 250px plus an 80px button gives 330, which is more than a
 * 300px parent, so the button needs a new line.
 */
internal fun isNewLine(widthOfLastLine: Float, buttonWidth: Float, parentWidth: Int): Boolean =
    widthOfLastLine + buttonWidth > parentWidth

internal fun SpannableStringBuilder.setClickableSpan(
    linkClickHandler: (String) -> Unit,
    url: String
) {
    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span. The span covers
    // the whole builder except for a possible leading space.
    setSpan(
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                linkClickHandler(url)
            }
        },
        toString().getStartOfClickableSpan(),
        length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}

// A leading space is left out of the clickable span
internal fun String.getStartOfClickableSpan() =
    when {
        // Empty text gives 0, so the span's start and end are both 0.
        isEmpty() -> 0
        // Worked example: " Terms" returns 1 and "Terms" returns 0; only a single leading space is
        // skipped.
        indexOf(" ") == 0 -> 1
        else -> 0
    }

private fun TextView.makeSpannableLinksClickable() {
    movementMethod = LinkMovementMethod.getInstance()
}

@Suppress("DEPRECATION")
internal fun TextPaint.getWidthOfLastLine(text: String, parentWidth: Int): Float {
    // The text is laid out wrapped at parentWidth. API 23 and up uses the Builder; older versions
    // use the deprecated constructor with multiplier 1, extra spacing 0 and padding included.
    val layout =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(text, 0, text.length, this, parentWidth).setIncludePad(true).build()
        } else {
            StaticLayout(text, this, parentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true)
        }
    // The right edge of the last wrapped line is its used width, which isNewLine compares against
    // the parent width.
    return layout.getLineRight(layout.lineCount - 1)
}

internal fun View.setBackgroundColorMap(
    colorMap: Map<Int, String>?,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    try {
        // A null map leaves the existing background unchanged.
        colorMap?.let {
            setBackgroundColor(parseColorSafely(colorMap))
        }
    } catch (e: Exception) {
        errorHandler(VIEW, e)
    }
}

internal fun View.setBackgroundColorMapRounded(
    colorMap: Map<Int, String>,
    cornerRadius: Float,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    try {
        val backgroundColor =
            PaintDrawable(parseColorSafely(colorMap)).apply {
                setCornerRadius(dpToPx(cornerRadius, context))
            }
        background = backgroundColor
    } catch (e: Exception) {
        errorHandler(VIEW, e)
    }
}

internal fun View.setBackgroundColorMapWithBorderAndCorner(
    backgroundColorMap: Map<Int, String>?,
    cornerRadius: Float?,
    borderThickness: Float?,
    borderColorMap: Map<Int, String>?,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    try {
        val backgroundColor =
            GradientDrawable().apply {
                setColor(parseColorSafely(backgroundColorMap))
                shape = GradientDrawable.RECTANGLE
                // A null radius or thickness falls back to 0, giving square corners and a
                // zero-width stroke.
                setCornerRadius(dpToPx(cornerRadius ?: 0F, context))
                setStroke(dpToPx(borderThickness ?: 0F, context).toInt(), parseColorSafely(borderColorMap))
            }
        background = backgroundColor
    } catch (e: Exception) {
        errorHandler(VIEW, e)
    }
}

internal fun View.setPaddingDp(padding: BoundingBox) {
    setPadding(
        dpToPx(padding.start, context),
        dpToPx(padding.top, context),
        dpToPx(padding.end, context),
        dpToPx(padding.bottom, context),
    )
}

/**
 * Margins are set only when the current params support margins. Otherwise the call does nothing.
 */
internal fun View.setMarginDp(margin: BoundingBox) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let { marginLayoutParams ->
        marginLayoutParams.setMarginDp(margin, context)
        // The params are assigned again so the view requests a new layout with the changed
        // margins.
        layoutParams = marginLayoutParams
    }
}

internal fun ViewGroup.MarginLayoutParams.setMarginDp(margin: BoundingBox, context: Context) {
    // Start and end are used rather than left and right, so the margins flip in right-to-left
    // layouts.
    marginStart = dpToPx(margin.start, context)
    topMargin = dpToPx(margin.top, context)
    marginEnd = dpToPx(margin.end, context)
    bottomMargin = dpToPx(margin.bottom, context)
}
internal fun ImageView.setTintColor(
    colorMap: Map<Int, String>?,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    try {
        colorMap?.let {
            // The tint goes on the DrawableCompat wrapper of the current drawable; a null map
            // skips the call.
            DrawableCompat.setTint(
                DrawableCompat.wrap(drawable),
                parseColorSafely(colorMap)
            )
        }
    } catch (e: Exception) {
        errorHandler(VIEW, e)
    }
}

internal fun Button.setButtonStyle(
    buttonViewData: ButtonViewData,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    text = HtmlCompat.fromHtml(buttonViewData.text, FROM_HTML_MODE_LEGACY)

    // The default style sets a single text colour first. The state list below then replaces it so
    // that the colour changes while pressed.
    setTextStyleViewData(buttonViewData.default.textStyleViewData, errorHandler)
    val colors =
        intArrayOf(
            parseColorSafely(buttonViewData.default.textStyleViewData.color),
            parseColorSafely(buttonViewData.pressed.textStyleViewData.color)
        )

    // Entries are matched in order. The not-pressed set comes first and gives the default colour,
    // and the pressed set gives the pressed colour.
    val states =
        arrayOf(
            intArrayOf(-android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_pressed)
        )

    val colorStateList = ColorStateList(states, colors)
    setTextColor(colorStateList)

    if (buttonViewData.showAnimation) {
        setClickableAnimation()
    }

    if (!buttonViewData.showShadow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clearing the state list animator removes the elevation change on press; it exists
            // only from API 21.
            stateListAnimator = null
        }
    }

    setBackgroundColorsRounded(buttonViewData, errorHandler)

    // minHeight is raised only when the converted value is larger than the
    // rokt_bottom_action_button_height dimension. Smaller values leave the button's own minimum in
    // place.
    buttonViewData.minHeight?.let { minHeight ->
        if (dpToPx(minHeight, context) > resources.getDimension(R.dimen.rokt_bottom_action_button_height)) {
            minimumHeight = dpToPx(minHeight, context)
        }
    }
}

private fun View.setClickableAnimation() {
    val outValue = TypedValue()
    // View.foreground is available on every view type only from API 23. Below that, no ripple
    // foreground is set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Resolving with true follows references, so resourceId names the actual drawable of the
        // theme's selectable background.
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            outValue,
            true
        )
        foreground =
            AppCompatResources.getDrawable(
                context,
                outValue.resourceId
            )
    }
}

internal fun RelativeLayout.addPageIndicator(
    viewData: PageIndicatorViewData,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    // Clearing first means repeated calls replace the indicator instead of stacking a second row.
    removeAllViews()
    val childLayout = LinearLayout(context)
    childLayout.orientation = LinearLayout.HORIZONTAL
    when (viewData) {
        is PageIndicatorViewData.CircleIndicatorViewData -> addCircleIndicatorDots(context, childLayout, viewData, errorHandler)
        is PageIndicatorViewData.CircleWithTextIndicatorViewData ->
            addCircleWithTextIndicatorDots(context, childLayout, viewData, errorHandler)
        is PageIndicatorViewData.DashesIndicatorViewData -> addDashesIndicator(context, childLayout, viewData)
        is PageIndicatorViewData.TextIndicatorViewData -> addTextIndicator(context, childLayout, viewData, errorHandler)
    }
    val params =
        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

    // Non-text indicators are centred through a rule on the child. The text indicator instead sets
    // this layout's gravity from its alignment, and other alignments leave the gravity unchanged.
    if (viewData !is PageIndicatorViewData.TextIndicatorViewData) {
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
    } else {
        when (viewData.textViewData.textStyleViewData.alignment) {
            View.TEXT_ALIGNMENT_CENTER -> gravity = Gravity.CENTER
            View.TEXT_ALIGNMENT_VIEW_START -> gravity = Gravity.START
            View.TEXT_ALIGNMENT_VIEW_END -> gravity = Gravity.END
        }
    }

    childLayout.layoutParams = params
    addView(childLayout)
}

private fun addTextIndicator(
    context: Context,
    dotsLayout: LinearLayout,
    viewData: PageIndicatorViewData.TextIndicatorViewData,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    // Worked example: 2 seen and 3 unseen items give a current value of 2 and a total of 5.
    val currentItem = viewData.seenItems
    val totalItems = viewData.seenItems + viewData.unseenItems

    dotsLayout.addView(
        createTextView(
            context,
            currentItem,
            totalItems,
            viewData.textViewData,
            errorHandler
        )
    )
}

private fun addDashesIndicator(
    context: Context,
    dotsLayout: LinearLayout,
    viewData: PageIndicatorViewData.DashesIndicatorViewData
) {
    // Each dash gets this margin on both sides, so neighbouring dashes sit twice the padding apart
    // (4dp padding gives an 8dp gap).
    val dotSpaceMarginPx = dpToPx(viewData.paddingSize, context).toInt()
    val indicatorWidthPx = dpToPx(viewData.width, context)
    val indicatorHeightPx = dpToPx(viewData.height, context)
    // Seen dashes come first, then unseen dashes, which makes the seen count the position of the
    // split.
    for (i in 0 until viewData.seenItems) {
        dotsLayout.addView(
            createDashView(
                context,
                viewData.backgroundSeen,
                indicatorWidthPx,
                indicatorHeightPx,
                dotSpaceMarginPx
            )
        )
    }

    for (i in 0 until viewData.unseenItems) {
        dotsLayout.addView(
            createDashView(
                context,
                viewData.backgroundUnseen,
                indicatorWidthPx,
                indicatorHeightPx,
                dotSpaceMarginPx
            )
        )
    }
}

private fun addCircleIndicatorDots(
    context: Context,
    dotsLayout: LinearLayout,
    viewData: PageIndicatorViewData.CircleIndicatorViewData,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    // The same diameter is used for width and height, so each dot is square before the circle
    // background is applied.
    val indicatorDiameterPx = dpToPx(viewData.diameter, context).toInt()
    val dotSpaceMarginPx = dpToPx(viewData.paddingSize, context).toInt()
    for (i in 0 until viewData.seenItems) {
        dotsLayout.addView(
            createDotsTextView(
                context = context,
                backgroundColor = viewData.backgroundSeen,
                size = indicatorDiameterPx,
                margin = dotSpaceMarginPx,
                errorHandler = errorHandler
            )
        )
    }
    for (i in 0 until viewData.unseenItems) {
        dotsLayout.addView(
            createDotsTextView(
                context = context,
                backgroundColor = viewData.backgroundUnseen,
                size = indicatorDiameterPx,
                margin = dotSpaceMarginPx,
                errorHandler = errorHandler
            )
        )
    }
}

private fun addCircleWithTextIndicatorDots(
    context: Context,
    dotsLayout: LinearLayout,
    viewData: PageIndicatorViewData.CircleWithTextIndicatorViewData,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    val indicatorDiameterPx = dpToPx(viewData.diameter, context).toInt()
    val dotSpaceMarginPx = dpToPx(viewData.paddingSize, context).toInt()
    // The counter keeps counting from the seen loop into the unseen loop. Worked example:
    // startIndex 1, 2 seen and 2 unseen label the dots 1, 2, 3 and 4.
    var counter = viewData.startIndex

    for (i in 0 until viewData.seenItems) {
        dotsLayout.addView(
            createDotsTextView(
                context,
                true,
                viewData.backgroundSeen,
                indicatorDiameterPx,
                dotSpaceMarginPx,
                counter,
                viewData.textViewDataSeen,
                errorHandler
            )
        )
        counter++
    }

    for (i in 0 until viewData.unseenItems) {
        dotsLayout.addView(
            createDotsTextView(
                context,
                true,
                viewData.backgroundUnseen,
                indicatorDiameterPx,
                dotSpaceMarginPx,
                counter,
                viewData.textViewDataUnseen,
                errorHandler
            )
        )
        counter++
    }
}

private fun createTextView(
    context: Context,
    currentItem: Int,
    totalItems: Int,
    textViewData: TextViewData,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
): TextView {
    // The placeholders are replaced before HTML parsing, so the numbers can sit inside markup in
    // the template.
    val text =
        textViewData.text
            .replace(Constants.CURRENT_OFFER_PLACEHOLDER, currentItem.toString())
            .replace(Constants.TOTAL_OFFERS_PLACEHOLDER, totalItems.toString())

    val textView =
        TextView(context).apply {
            setTextStyleViewData(textViewData.textStyleViewData, errorHandler)
            this.text = HtmlCompat.fromHtml(text, FROM_HTML_MODE_LEGACY)
        }
    return textView
}

private fun createDashView(
    context: Context,
    backgroundColor: Map<Int, String>,
    width: Int,
    height: Int,
    margin: Int
): View =
    View(context).apply {
        val params =
            LinearLayout.LayoutParams(
                width,
                height
            )
        // Only horizontal margins are set, because the dashes lie in a horizontal row.
        params.setMargins(margin, 0, margin, 0)
        layoutParams = params
        setBackgroundColor(parseColorSafely(backgroundColor))
    }

private fun createDotsTextView(
    context: Context,
    isCircleWithText: Boolean = false,
    backgroundColor: Map<Int, String>,
    size: Int,
    margin: Int,
    counter: Int = -1,
    textStyleViewData: TextStyleViewData? = null,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
): TextView = TextView(context).apply {
    val params =
        LinearLayout.LayoutParams(
            size,
            size
        )
    params.setMargins(margin, 0, margin, 0)

    layoutParams = params

    // mutate() gives this dot its own drawable state, so the colour filter does not tint other
    // users of the same resource.
    val backgroundImage = ContextCompat.getDrawable(context, R.drawable.rokt_ic_circle_background)?.mutate()

    backgroundImage?.let {
        // SRC_IN paints the colour only where the circle shape is drawn, keeping its outline and
        // transparency.
        it.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                parseColorSafely(backgroundColor),
                BlendModeCompat.SRC_IN
            )
        background = it
    }

    // Text is shown only for the circle-with-text variant with a style given, so the default
    // counter of -1 is never displayed.
    if (isCircleWithText && textStyleViewData != null) {
        setTextStyleViewData(textStyleViewData, errorHandler)
        text = counter.toString()
    }
    gravity = Gravity.CENTER
}

private fun TextView.setFontSize(
    fontSize: Float,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    try {
        // The size is read as sp, so it scales with the user's font-size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
    } catch (e: Exception) {
        errorHandler(VIEW, e)
    }
}

internal fun TextView.setTextColor(
    colorHex: Map<Int, String>?,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    try {
        colorHex?.let {
            val color = parseColorSafely(it)
            setTextColor(color)
            // Links use the same colour as the body text, so they are not told apart by colour.
            setLinkTextColor(color)
        }
    } catch (e: Exception) {
        errorHandler(VIEW, e)
    }
}

private fun TextView.setTextColorWithBlueLink(
    colorHex: Map<Int, String>?,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    try {
        colorHex?.let {
            setTextColor(parseColorSafely(it))
            // Body text takes the parsed colour while links are fixed to Color.BLUE.
            setLinkTextColor(Color.BLUE)
        }
    } catch (e: Exception) {
        errorHandler(VIEW, e)
    }
}

private fun TextView.setFontFamily(
    fontFamilyName: String?,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    // A null or empty family name skips the lookup and keeps the current typeface.
    if (!fontFamilyName.isNullOrEmpty()) {
        try {
            val typeFace: Typeface? = getTypeFaceFromFontFamilyName(context, fontFamilyName)
            val currentText = text

            // Spanned text gets a typeface span from 0 to its length, layered over the HTML spans.
            // Plain text takes the typeface on the view with NORMAL style.
            if (currentText is Spanned) {
                val spannableString =
                    Spannable.Factory.getInstance().newSpannable(currentText).apply {
                        setSpan(CustomTypefaceSpan(typeFace), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                text = spannableString
            } else {
                setTypeface(typeFace, Typeface.NORMAL)
            }
        } catch (e: Exception) {
            errorHandler(VIEW, e)
        }
    }
}

private fun View.setBackgroundColorsRounded(
    buttonViewData: ButtonViewData,
    errorHandler: (errorType: DiagnosticsErrorType, error: Exception) -> Unit
) {
    try {
        val backgroundDefault =
            GradientDrawable().apply {
                setColor(parseColorSafely(buttonViewData.default.textStyleViewData.background))
                shape = GradientDrawable.RECTANGLE
                setCornerRadius(dpToPx(buttonViewData.default.cornerRadius, context))
                setStroke(dpToPx(buttonViewData.default.borderThickness, context).toInt(), parseColorSafely(buttonViewData.default.borderColor))
            }

        val backgroundPressed =
            GradientDrawable().apply {
                setColor(parseColorSafely(buttonViewData.pressed.textStyleViewData.background))
                shape = GradientDrawable.RECTANGLE
                setCornerRadius(dpToPx(buttonViewData.pressed.cornerRadius, context))
                setStroke(dpToPx(buttonViewData.pressed.borderThickness, context).toInt(), parseColorSafely(buttonViewData.pressed.borderColor))
            }

        val states =
            StateListDrawable().apply {
                // The StateListDrawable picks the first matching state. The not-pressed entry is
                // added first and the pressed entry second, matching the text colour order in
                // setButtonStyle.
                addState(intArrayOf(-android.R.attr.state_pressed), backgroundDefault)
                addState(intArrayOf(android.R.attr.state_pressed), backgroundPressed)
            }

        background = states
    } catch (e: Exception) {
        errorHandler(VIEW, e)
    }
}

private fun SpannableStringBuilder.getClickableSpanned(linkClickHandler: (String) -> Unit): Spanned {
    // The spans are collected before the loop, so adding ClickableSpans while iterating does not
    // change the list being walked.
    val spans = getSpans(0, length, URLSpan::class.java)

    spans.forEach { span ->
        val url = span.url
        // The new span reuses the old span's start, end and flags, so the link keeps its exact
        // range and edge behaviour.
        setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    linkClickHandler(url)
                }
            },
            getSpanStart(span),
            getSpanEnd(span),
            getSpanFlags(span)
        )
        // The URLSpan is removed so that only the handler receives the tap. Without this, the
        // URLSpan's own click would also run.
        removeSpan(span)
    }
    return this
}

internal fun TextView.setLayoutGravity(gravity: Int) {
    // The new LinearLayout params reset width and height to WRAP_CONTENT whatever the old params
    // held.
    val params =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
    params.gravity = gravity

    val currentParams = layoutParams as? ViewGroup.MarginLayoutParams
    // Left, top, right and bottom margins are copied from the old params when they support
    // margins, and default to 0 otherwise.
    params.setMargins(
        currentParams?.leftMargin ?: 0,
        currentParams?.topMargin ?: 0,
        currentParams?.rightMargin ?: 0,
        currentParams?.bottomMargin ?: 0
    )
    layoutParams = params
}

private fun getGravityFromAlignment(alignment: Int): Int? =
    when (alignment) {
        // Only centre and view-end have a mapping. Every other alignment returns null, so callers
        // leave gravity as it is.
        View.TEXT_ALIGNMENT_CENTER -> Gravity.CENTER
        View.TEXT_ALIGNMENT_VIEW_END -> Gravity.END
        else -> null
    }
