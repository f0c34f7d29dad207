/*
 * Lists the layout kinds a placement can name, each matched by Gson to its annotated JSON string
 * rather than the constant name.
 */
package com.raltetia.roktsdk.internal.api.models

import com.google.gson.annotations.SerializedName

enum class PlacementLayoutCode {
    /**
     * The casing differs between the two: JSON "Lightbox" maps to the constant LightBox.
     */
    @SerializedName("MobileSdk.LightboxLayout")
    LightBoxLayout,
    @SerializedName("MobileSdk.EmbeddedLayout")
    EmbeddedLayout,
    @SerializedName("MobileSdk.OverlayLayout")
    OverlayLayout,
    @SerializedName("MobileSdk.BottomSheetLayout")
    BottomSheetLayout,
}
