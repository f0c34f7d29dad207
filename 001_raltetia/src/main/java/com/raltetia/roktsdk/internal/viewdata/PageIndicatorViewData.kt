/*
 * Describes how a page indicator is drawn, as one of several styles that share seen and unseen
 * item counts, a placement and an optional margin. Because the base is sealed, callers can branch
 * on the style with an exhaustive when and read each style's own drawing fields.
 */
package com.raltetia.roktsdk.internal.viewdata

/**
 * Every subclass defaults placement to BEFORE_OFFER, the same value
 * PageIndicatorLocation.valueOfOrDefault falls back to.
 */
internal sealed class PageIndicatorViewData(
    val seenItems: Int,
    val unseenItems: Int,
    val location: PageIndicatorLocation,
    val margin: BoundingBox?
) {
    class CircleIndicatorViewData(
        seenItems: Int,
        unseenItems: Int,
        location: PageIndicatorLocation = PageIndicatorLocation.BEFORE_OFFER,
        margin: BoundingBox? = null,
        val backgroundSeen: Map<Int, String>,
        val backgroundUnseen: Map<Int, String>,
        val paddingSize: Float,
        val diameter: Float
    ) : PageIndicatorViewData(
        seenItems,
        unseenItems,
        location,
        margin
    )

    /**
     * Adds the circle fields plus a text style for seen and unseen items, either of which may be
     * null, and a startIndex.
     */
    class CircleWithTextIndicatorViewData(
        seenItems: Int,
        unseenItems: Int,
        location: PageIndicatorLocation = PageIndicatorLocation.BEFORE_OFFER,
        margin: BoundingBox? = null,
        val backgroundSeen: Map<Int, String>,
        val backgroundUnseen: Map<Int, String>,
        val paddingSize: Float,
        val textViewDataSeen: TextStyleViewData?,
        val textViewDataUnseen: TextStyleViewData?,
        val diameter: Float,
        val startIndex: Int
    ) : PageIndicatorViewData(
        seenItems,
        unseenItems,
        location,
        margin
    )

    /**
     * Dashes are sized by integer width and height instead of a float diameter.
     */
    class DashesIndicatorViewData(
        seenItems: Int,
        unseenItems: Int,
        location: PageIndicatorLocation = PageIndicatorLocation.BEFORE_OFFER,
        margin: BoundingBox? = null,
        val backgroundSeen: Map<Int, String>,
        val backgroundUnseen: Map<Int, String>,
        val paddingSize: Float,
        val width: Int,
        val height: Int
    ) : PageIndicatorViewData(
        seenItems,
        unseenItems,
        location,
        margin
    )

    /**
     * Holds a single TextViewData and no seen or unseen background maps.
     */
    class TextIndicatorViewData(
        seenItems: Int,
        unseenItems: Int,
        location: PageIndicatorLocation = PageIndicatorLocation.BEFORE_OFFER,
        margin: BoundingBox? = null,
        val textViewData: TextViewData,
    ) : PageIndicatorViewData(
        seenItems,
        unseenItems,
        location,
        margin
    )
}
