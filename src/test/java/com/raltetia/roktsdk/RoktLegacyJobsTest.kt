package com.raltetia.roktsdk

import android.view.View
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

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class RoktLegacyJobsTest {
    private lateinit var server: StandInServer
    private val calls = Calls()

    private val callback = object : RoktLegacy.RoktLegacyCallback {
        override fun onLoad() = calls.add("onLoad")
        override fun onUnload(reason: RoktLegacy.UnloadReasons) = calls.add("onUnload($reason)")
        override fun onShouldShowLoadingIndicator() = calls.add("show")
        override fun onShouldHideLoadingIndicator() = calls.add("hide")
        override fun onPositiveEngagement(id: String) = calls.add("onPositiveEngagement($id)")
        override fun onFirstPositiveEngagement(id: String, roktEventHandler: RoktLegacy.RoktLegacyEventHandler) =
            calls.add("onFirstPositiveEngagement($id)")
        override fun onPlacementInteractive(id: String) = calls.add("onPlacementInteractive($id)")
        override fun onPlacementReady(id: String) = calls.add("onPlacementReady($id)")
        override fun onOfferEngagement(id: String) = calls.add("onOfferEngagement($id)")
        override fun onPlacementCompleted(id: String) = calls.add("onPlacementCompleted($id)")
        override fun onPlacementClosed(id: String) = calls.add("onPlacementClosed($id)")
        override fun onPlacementFailure(id: String?) = calls.add("onPlacementFailure($id)")
    }

    @Before
    fun startServer() {
        server = StandInServer().start()
        RoktLegacy.setEnvironment(RoktLegacy.Environment.Custom(server.url))
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun executeShowsOffersEmbeddedInWidgetLegacy() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val widget = WidgetLegacy(activity)
        activity.setContentView(widget)
        RoktLegacy.init("tag-1", "1.0", activity)
        waitFor("init") { server.requests("/v1/init").isNotEmpty() && RoktLegacy.roktImplementation.initStatus.initialised }

        RoktLegacy.execute(
            "checkout",
            mapOf("email" to "a@b.test", "country" to "AU"),
            callback,
            mapOf("Location1" to WeakReference(widget)),
        )
        waitFor("offer shown") { widget.texts().any { it.contains("An offer for a@b.test") } }
        waitFor("onLoad") { "onLoad" in calls }
        assertTrue(calls.all.toString(), "onPlacementReady(checkout-placement)" in calls)
    }
}
