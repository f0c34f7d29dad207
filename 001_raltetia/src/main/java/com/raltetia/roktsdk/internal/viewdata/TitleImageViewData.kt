/*
 * Data class of title-image arrangement and alignment, compared by both fields.
 */
package com.raltetia.roktsdk.internal.viewdata

internal data class TitleImageViewData(
    val creativeTitleImageArrangement: CreativeTitleImageArrangement,
    val creativeTitleImageAlignment: CreativeTitleImageAlignment
)
