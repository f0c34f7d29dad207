/*
 * Shows a single Widget as the whole screen and points the SDK at a server URL taken from the
 * launching intent, then runs init. Only when init reports success does it call execute, which
 * fills the widget registered under "Location1". A lifecycle-bound collector prints each event to
 * stdout.
 */
package com.raltetia.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.RoktEvent
import com.raltetia.roktsdk.RoktEventCollector
import com.raltetia.roktsdk.Widget
import java.lang.ref.WeakReference

/** A host app's screen: a Widget placeholder, pointed at the stand-in server, that inits and executes. */
class ExampleActivity : AppCompatActivity() {
    lateinit var widget: Widget

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the window and to the
        // AppCompat views created afterwards.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        widget = Widget(this)
        setContentView(widget)
        // Falls back to a loopback URL when the intent carries no serverUrl extra.
        Rokt.setEnvironment(Rokt.Environment.Custom(intent.getStringExtra(EXTRA_SERVER_URL) ?: "http://127.0.0.1:8787/"))
        Rokt.init("example-tag", "1.0", this, callback = object : Rokt.RoktInitCallback {
            override fun onInitComplete(success: Boolean) {
                println("init complete: $success")
                if (success) execute()
            }
        })
    }

    private fun execute() {
        Rokt.execute(
            "checkout",
            mapOf("email" to "user@example.test", "country" to "AU"),
            RoktEventCollector(RoktEventListener(), lifecycle),
            mapOf("Location1" to WeakReference(widget)),
        )
    }

    private class RoktEventListener : com.raltetia.roktsdk.RoktEventListener {
        override fun onEvent(event: RoktEvent) = println("event: $event")
    }

    companion object {
        const val EXTRA_SERVER_URL = "serverUrl"
    }
}
