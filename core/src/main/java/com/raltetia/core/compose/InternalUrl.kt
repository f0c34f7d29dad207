package com.raltetia.core.compose


import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.Composable

/** A link to open in an in-app browser, with what to do when it closes or fails. */
class InternalUrlV2(val url: String, val onError: (Throwable) -> Unit, val onClose: () -> Unit)

private class CustomTabContract : ActivityResultContract<InternalUrlV2, InternalUrlV2?>() {
    private var pending: InternalUrlV2? = null

    override fun createIntent(context: Context, input: InternalUrlV2): Intent {
        pending = input
        return CustomTabsIntent.Builder().build().intent.setData(Uri.parse(input.url))
    }

    override fun parseResult(resultCode: Int, intent: Intent?): InternalUrlV2? =
        pending.also { pending = null }
}

/** A launcher that opens an [InternalUrlV2] in a custom tab and reports its close. */
@Composable
fun launcherForCustomTabActivityResult(): ActivityResultLauncher<InternalUrlV2> {
    val contract = androidx.compose.runtime.remember { CustomTabContract() }
    return rememberLauncherForActivityResult(contract) { it?.onClose?.invoke() }
}

