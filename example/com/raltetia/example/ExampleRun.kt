/*
 * Launches ExampleActivity under Robolectric with the StandInServer's URL in the intent extra. It
 * then pumps the main looper so init and execute can finish, prints the widget's visible texts and
 * the logged requests, and stops the server.
 */
package com.raltetia.example

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.raltetia.stubs.server.StandInServer
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the example app under Robolectric against the stand-in server and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val server = StandInServer().start()
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra(ExampleActivity.EXTRA_SERVER_URL, server.url)
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        // Each round runs 20 ms of main-looper time and sleeps 10 ms of real time, so background
        // network threads can post back; 200 rounds give about 4 s of looper time.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        println("shown: " + activity.widget.shownTexts())
        println("requests: " + server.log.map { "${it.method} ${it.path}" })
        server.stop()
    }

    /**
     * Collects texts depth first and skips any subtree whose root is not VISIBLE.
     */
    private fun View.shownTexts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
        else -> emptyList()
    }
}
