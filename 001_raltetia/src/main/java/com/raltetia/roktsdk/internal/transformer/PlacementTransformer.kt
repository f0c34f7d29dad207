package com.raltetia.roktsdk.internal.transformer

import com.raltetia.roktsdk.internal.api.models.Placement
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler

internal class PlacementTransformer(
    private val placement: Placement,
    private val sessionId: String,
    private val sessionToken: String,
    private val pageInstanceGuid: String,
    private val diagnosticsRequestHandler: DiagnosticsRequestHandler,
) {
    /**
     * Resolved from the placement on first access only; later reads reuse that same map without
     * asking the placement again.
     */
    private val placementConfigurables: Map<String, String> by lazy {
        placement.placementConfigurables
    }

    companion object {
        private const val SHOW_END_MESSAGE = "ShowEndMessage"
        private const val POSITION1 = "Position1"
        private const val POSITION2PLUS = "Position2+"
        private const val VISIBLE = "Visible"
        private const val HIDDEN = "Hidden"
        private const val HIDE_ON_DARK = "HideOnDark"
        private const val CIRCLE_WITH_TEXT = "circleWithText"
        private const val DASHES = "dashes"
        private const val TEXT = "text"
        private const val POSITIVE_FIRST = "positiveFirst"
        private const val STACKED = "Stacked"
        private const val START = "start"
        private const val CENTER = "center"
        private const val END = "end"
        private const val OFFER_LAYOUT1 = "MobileSdkOfferLayout1"
        private const val AS_TYPED = "AsTyped"
        private const val TITLE_CASE = "TitleCase"
        private const val UPPER_CASE = "UpperCase"
        private const val DEFAULT_PLACEMENT_INDICATOR = 1
        private const val DEFAULT_DASH_INDICATOR_WIDTH = 32
        private const val DEFAULT_DASH_INDICATOR_HEIGHT = 4
        /**
         * Both sizes scale a base of 8: 2 × 8 = 16 here, and 0.5 × 8 = 4 for SIZE_0_5_X.
         */
        private const val SIZE_2X = 16
        private const val SIZE_0_5_X = 4
        private const val INLINE = "inline"
        private const val BOTTOM = "bottom"
    }
}
