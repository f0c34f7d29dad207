package com.raltetia.roktsdk.internal.transformer

import android.view.Gravity
import android.view.View
import android.webkit.URLUtil
import androidx.annotation.VisibleForTesting
import androidx.core.view.GravityCompat
import com.raltetia.roktsdk.internal.api.models.EventType
import com.raltetia.roktsdk.internal.api.models.SignalType
import com.raltetia.roktsdk.internal.util.toTitleCase
import com.raltetia.roktsdk.internal.viewdata.TitlePositioning
import java.util.Locale

internal class PlacementTransformer {

    @VisibleForTesting
    internal inline fun <reified T> getConfigurable(key: String): T {
        val value = getPlacementConfigurables()[key] ?: throw IllegalStateException("$key not available")

        return when (T::class) {
            String::class -> value as T
            // Numeric values that do not parse fail loudly here, unlike getNullableConfigurable,
            // which returns null for them.
            Float::class -> value.toFloatOrNull() as? T ?: error("$key is not a Float")
            Double::class -> value.toDoubleOrNull() as? T ?: error("$key is not a Double")
            Int::class -> value.toIntOrNull() as? T ?: error("$key is not an Int")
            Long::class -> value.toLongOrNull() as? T ?: error("$key is not a Long")
            // Only "true", in any letter case, parses as true; every other string reads as false
            // rather than failing.
            Boolean::class -> value.toBoolean() as? T ?: error("$key is not a Boolean")
            else -> error("$key is not in correct format")
        }
    }

    @VisibleForTesting
    internal inline fun <reified T> getNullableConfigurable(key: String): T? {
        val value = getPlacementConfigurables()[key]

        return when (T::class) {
            // A missing key or an unparsable number yields null instead of an error.
            String::class -> value as T?
            Float::class -> value?.toFloatOrNull() as T?
            Double::class -> value?.toDoubleOrNull() as T?
            Int::class -> value?.toIntOrNull() as T?
            Long::class -> value?.toLongOrNull() as T?
            Boolean::class -> value?.toBoolean() as T?
            else -> error("$key is not in correct format")
        }
    }

    @VisibleForTesting
    internal fun getCreativeConfigurable(key: String, copy: Map<String, String>): String {
        return copy[key] ?: error("$key not available")
    }

    @VisibleForTesting
    internal fun getNullableCreativeConfigurable(key: String, copy: Map<String, String>): String? {
        return copy[key]
    }

    @VisibleForTesting
    internal fun getAlignment(key: String?, default: Int = View.TEXT_ALIGNMENT_VIEW_START): Int {
        return when (getPlacementConfigurables()[key]) {
            "start" -> View.TEXT_ALIGNMENT_VIEW_START
            "center" -> View.TEXT_ALIGNMENT_CENTER
            "end" -> View.TEXT_ALIGNMENT_VIEW_END
            else -> default
        }
    }

    @VisibleForTesting
    internal fun getGravity(key: String?): Int {
        return when (getPlacementConfigurables()[key]) {
            "start" -> {
                GravityCompat.START
            }

            "center" -> {
                Gravity.CENTER
            }

            else -> {
                // A missing key or any value other than "start" or "center" aligns to the end.
                GravityCompat.END
            }
        }
    }

    @VisibleForTesting
    internal fun transformButtonText(text: String, key: String?): String {
        // Upper-casing uses the device locale, so letters such as "i" can map differently per
        // locale.
        return when (getPlacementConfigurables()[key]) {
            "UpperCase" -> text.uppercase(Locale.getDefault())
            "TitleCase" -> text.toTitleCase()
            "AsTyped" -> text
            else -> text
        }
    }

    @VisibleForTesting
    internal fun getTitlePositioning(): TitlePositioning {
        return when (getPlacementConfigurables()["MobileSdk.Placement.Title.Position"]) {
            "inline" -> TitlePositioning.Inline
            "bottom" -> TitlePositioning.Bottom
            else -> TitlePositioning.Inline
        }
    }

    @VisibleForTesting
    internal fun getCreativeImageUrl(offerIndex: Int, copy: Map<String, String>): String? {
        val imageKey = "creative.image.src"
        val shouldHIdeImage = getImageVisibility(ImageVisibilityKey) == "Hidden"

        // A missing position flag counts as showing the image; only an explicit "false" hides it.
        // "Hidden" visibility overrides both flags.
        if (offerIndex == 0 &&
            getNullableConfigurable<Boolean>(FirstPositionKey) != false &&
            !shouldHIdeImage
        ) {
            return getNullableCreativeConfigurable(imageKey, copy)
        }

        if (offerIndex > 0 &&
            getNullableConfigurable<Boolean>(FollowingPositionKey) != false &&
            !shouldHIdeImage
        ) {
            return getNullableCreativeConfigurable(imageKey, copy)
        }

        // A negative offerIndex also ends here with no image.
        return null
    }

    @VisibleForTesting
    internal fun getIsPositiveButtonFirst(): Boolean {
        // If the key is absent the positive button comes first; any other present value puts it
        // second.
        val responseOrder = getNullableConfigurable<String>(ResponseOrderKey) ?: "positiveFirst"
        return responseOrder == "positiveFirst"
    }

    @VisibleForTesting
    internal fun getIsButtonsStacked(): Boolean {
        // If the key is absent the buttons are stacked.
        val isButtonsStacked = getNullableConfigurable<String>(ButtonDisplayKey) ?: "Stacked"
        return isButtonsStacked == "Stacked"
    }

    @VisibleForTesting
    internal fun getImageVisibility(key: String?): String {
        val strImageVisibility: String? = getPlacementConfigurables()[key]
        // A missing or unrecognised value falls back to "HideOnDark" rather than null.
        return when (strImageVisibility) {
            "Visible", "Hidden" -> strImageVisibility
            else -> "HideOnDark"
        }
    }

    private fun toEventType(signalType: SignalType): EventType {
        // The exhaustive when makes any new SignalType fail to compile until it is mapped.
        return when (signalType) {
            SignalType.SignalResponse -> EventType.SignalResponse
            SignalType.SignalGatedResponse -> EventType.SignalGatedResponse
        }
    }

    // Relative links are resolved against the API host
    private fun getTransformedLink(link: String): String {
        val baseUrl = "https://mobile-api.example"
        // Anything that is not already a valid URL is appended directly to the base URL, so a
        // relative link needs a leading "/". For example, "/terms" becomes the base URL followed
        // by "/terms".
        return if (URLUtil.isValidUrl(link)) {
            link
        } else {
            "$baseUrl$link"
        }
    }

    companion object {
        @VisibleForTesting
        internal const val FirstPositionKey = "MobileSdk.Creative.Image.Show.Position1"

        @VisibleForTesting
        internal const val FollowingPositionKey = "MobileSdk.Creative.Image.Show.Position2+"

        @VisibleForTesting
        internal const val ResponseOrderKey = "MobileSdk.Creative.ResponseOrder"

        @VisibleForTesting
        internal const val ButtonDisplayKey = "MobileSdk.Creative.ButtonDisplay"

        @VisibleForTesting
        internal const val ImageVisibilityKey = "MobileSdk.Creative.Image.Visibility"
    }
}
