package com.raltetia.roktsdk

import com.raltetia.stubs.server.StandInServer
import com.raltetia.testing.Calls
import com.raltetia.testing.HostActivity
import com.raltetia.testing.texts
import com.raltetia.testing.waitFor
import java.lang.ref.WeakReference
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoktJobsTest {
    private lateinit var server: StandInServer
    private val calls = Calls()

    private val initCallback = object : Rokt.RoktInitCallback {
        override fun onInitComplete(success: Boolean) = calls.add("init($success)")
    }

    private val callback = object : Rokt.RoktCallback {
        override fun onLoad() = calls.add("onLoad")
        override fun onUnload(reason: Rokt.UnloadReasons) = calls.add("onUnload($reason)")
        override fun onShouldShowLoadingIndicator() = calls.add("show")
        override fun onShouldHideLoadingIndicator() = calls.add("hide")
    }

    @Before
    fun startServer() {
        server = StandInServer().start()
        Rokt.setEnvironment(Rokt.Environment.Custom(server.url))
    }

    @After
    fun stopServer() = server.stop()

    private fun initFromActivity(tagId: String = "tag-1") = Robolectric.buildActivity(HostActivity::class.java).setup().get().also {
        Rokt.init(tagId, "1.0", it, callback = initCallback)
    }

    @Test
    fun initFetchesSettingsAndFontsThenReportsSuccess() {
        initFromActivity()
        waitFor("init callback") { "init(true)" in calls }
        assertTrue(server.requests("/v1/init").isNotEmpty())
        assertTrue(server.log.map { it.path }.toString(), server.requests("/fonts/Stand_In_Sans.ttf").isNotEmpty())
    }

    @Test
    fun refusedInitReportsFailureFromAnApplication() {
        Rokt.init("", "1.0", Robolectric.buildActivity(HostActivity::class.java).get().application, callback = initCallback)
        waitFor("init callback") { "init(false)" in calls }
    }

    @Test
    fun executeShowsAPlacementsResponseInTheWidgetThroughTheLegacySdk() {
        val activity = initFromActivity()
        val widget = Widget(activity)
        activity.setContentView(widget)
        waitFor("init") { "init(true)" in calls }
        Rokt.execute("checkout", mapOf("email" to "a@b.test"), callback, mapOf("Location1" to WeakReference(widget)))
        waitFor("offer shown") { widget.texts().any { it.contains("An offer for a@b.test") } }
        waitFor("onLoad") { "onLoad" in calls }
        assertTrue(calls.all.toString(), "show" in calls && "hide" in calls)
    }

    @Test
    fun executeShowsALayoutInTheWidget() {
        val activity = initFromActivity()
        val widget = Widget(activity)
        activity.setContentView(widget)
        waitFor("init") { "init(true)" in calls }
        Rokt.execute("confirmation", mapOf("email" to "a@b.test"), callback, mapOf("Location1" to WeakReference(widget)))
        waitFor("onLoad") { "onLoad" in calls }
    }
}
