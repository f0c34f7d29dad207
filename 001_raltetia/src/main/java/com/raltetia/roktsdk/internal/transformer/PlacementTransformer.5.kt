package com.raltetia.roktsdk.internal.transformer

import androidx.annotation.VisibleForTesting
import com.raltetia.roktsdk.internal.viewdata.ImageStyleViewData
import com.raltetia.roktsdk.internal.viewdata.ImageViewData
import com.raltetia.roktsdk.internal.viewdata.ScaleType

class PlacementTransformer(
) {
    companion object {
    }

    /**
     * Returns null when getCreativeImageUrl gives no URL for this index, so the size and style
     * settings are only read when there is an image.
     */
    @VisibleForTesting
    internal fun transformImage(
        index: Int,
        copy: Map<String, String>
    ): ImageViewData? =
        getCreativeImageUrl(
            index,
            copy
        )?.let { url ->
            // Shared height of image
            val height = try {
                getNullableConfigurable<String>("MobileSdk.Creative.Image.Height")?.toInt()
            } catch (e: NumberFormatException) {
                // A value that is not a whole number, such as "12.5", leaves this dimension null
                // instead of failing the whole image. Each dimension is parsed on its own.
                null
            }
            // Shared width of image
            val width = try {
                getNullableConfigurable<String>("MobileSdk.Creative.Image.Width")?.toInt()
            } catch (e: NumberFormatException) {
                null
            }
            // Shared maxHeight of image
            val maxHeight = try {
                getNullableConfigurable<String>("MobileSdk.Creative.Image.MaxHeight")?.toInt()
            } catch (e: NumberFormatException) {
                null
            }
            // Shared maxWidth of image
            val maxWidth = try {
                getNullableConfigurable<String>("MobileSdk.Creative.Image.MaxWidth")?.toInt()
            } catch (e: NumberFormatException) {
                null
            }
            val scale = getNullableConfigurable<String>("MobileSdk.Creative.Image.ScaleType")
            val scaleType = ScaleType.valueOfScale(scale)
            val sdkImageStyle = ImageStyleViewData(
                height = height,
                width = width,
                maxHeight = maxHeight,
                maxWidth = maxWidth,
                scaleType = scaleType,
            )
            // The comparison is exact and case-sensitive. Any other value, including null, leaves
            // hiddenOnDarkMode false.
            val hiddenOnDarkMode =
                getImageVisibility("MobileSdk.Creative.Image.Visibility") == "HideOnDark"
            ImageViewData(
                url = url,
                style = sdkImageStyle,
                hiddenOnDarkMode = hiddenOnDarkMode
            )
        }

}
