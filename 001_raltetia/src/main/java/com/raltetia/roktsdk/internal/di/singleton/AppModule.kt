package com.raltetia.roktsdk.internal.di.singleton

import com.raltetia.roktsdk.RoktLegacy

/**
 * The when has no else branch, so adding a SdkFrameworkType subtype fails compilation until it is
 * mapped here.
 */
internal fun getFrameworkType(sdkFrameworkType: RoktLegacy.SdkFrameworkType) = when (sdkFrameworkType) {
    is RoktLegacy.SdkFrameworkType.Android -> "android"
    is RoktLegacy.SdkFrameworkType.Cordova -> "cordova"
    is RoktLegacy.SdkFrameworkType.Flutter -> "flutter"
    is RoktLegacy.SdkFrameworkType.ReactNative -> "reactNative"
    is RoktLegacy.SdkFrameworkType.Maui -> "maui"
}
