package com.raltetia.roktsdk.ui.overlay

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

inline fun <reified T: Parcelable?> Bundle?.getParcelableCompat(key: String): T? = when {
    // The class-typed overload exists from API 33; older releases lack it.
    Build.VERSION.SDK_INT >= 33 -> this?.getParcelable(key, T::class.java)
    else -> this?.getParcelable(key)
}
