package com.raltetia.testing

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.fail
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.Shadows.shadowOf

/** A host app's activity, as a partner app would have it. */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

/** Runs the main looper until [condition] holds, or fails after [seconds]. */
fun waitFor(what: String, seconds: Long = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("Timed out waiting for $what")
}

/** Every text shown in this view and below it; hidden views are passed over. */
fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** Records the calls a callback gets, by name and argument. */
class Calls {
    val all: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun add(call: String) {
        all.add(call)
    }

    operator fun contains(call: String) = synchronized(all) { all.any { it == call || it.startsWith("$call(") } }
}

/** The first view below this one that shows [text]. */
fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** Waits for the next activity [activity] starts, and returns its intent. */
fun nextStarted(activity: android.app.Activity, what: String): android.content.Intent {
    var started: android.content.Intent? = null
    waitFor(what) { started = shadowOf(activity).nextStartedActivity; started != null }
    return started!!
}

/** The server got a CaptureAttributes event that carries [value]. */
fun com.raltetia.stubs.server.StandInServer.capturedAttribute(value: String) = events().any { event ->
    event["eventType"]?.jsonPrimitive?.content == "CaptureAttributes" &&
        event["attributes"]!!.jsonArray.any { it.jsonObject["value"]?.jsonPrimitive?.content == value }
}

/** Clicks the first composed node below this view whose test tag starts with [tagPrefix]. */
fun View.clickComposed(tagPrefix: String) {
    fun View.roots(): List<ViewRootForTest> = listOfNotNull(this as? ViewRootForTest) +
        ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).roots() } } ?: emptyList())
    val node = roots().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
        .first { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(tagPrefix) == true }
    node.config[SemanticsActions.OnClick].action!!.invoke()
}
