/*
 * Runs the legacy SDK end to end under Robolectric against a StandInServer that each test starts.
 * Each test inits from a HostActivity and executes a page. It then polls the shared Calls log, the
 * rendered views, and the server's recorded requests and events with waitFor. Every callback
 * method records its name and placement id as a string, so assertions can check both that an event
 * fired and for which placement. The tests cover an embedded WidgetLegacy with its offer sequence
 * and links, a refused init, the three overlay activities and their close buttons, density-scaled
 * borders, ghost offers, the two-step execute and height reporting.
 */
package com.raltetia.roktsdk

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.raltetia.legacy.roktsdk.R
import com.raltetia.roktsdk.internal.overlay.bottomsheet.BottomSheetActivity
import com.raltetia.roktsdk.internal.overlay.fullscreen.FullScreenActivity
import com.raltetia.roktsdk.internal.overlay.lightbox.LightBoxActivity
import com.raltetia.stubs.server.StandInServer
import com.raltetia.testing.Calls
import com.raltetia.testing.HostActivity
import com.raltetia.testing.capturedAttribute
import com.raltetia.testing.nextStarted
import com.raltetia.testing.texts
import com.raltetia.testing.waitFor
import com.raltetia.testing.withText
import java.lang.ref.WeakReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class RoktLegacyJobsTest {
    private lateinit var server: StandInServer
    private val calls = Calls()

    /**
     * An entry reads, for example, onPlacementReady(checkout-placement), which is the form the
     * assertions look for.
     */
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
        // Set before init so every test's requests reach its own server.
        RoktLegacy.setEnvironment(RoktLegacy.Environment.Custom(server.url))
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun executeShowsOffersEmbeddedInWidgetLegacy() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup()
        val activity = host.get()
        val widget = WidgetLegacy(activity)
        activity.setContentView(widget)
        RoktLegacy.init("tag-1", "1.0", activity)
        // Waits for both the init request at the server and the implementation's initialised flag,
        // since the request alone does not show that init has finished.
        waitFor("init") { server.requests("/v1/init").isNotEmpty() && RoktLegacy.roktImplementation.initStatus.initialised }

        RoktLegacy.execute(
            "checkout",
            mapOf("email" to "a@b.test", "country" to "AU"),
            callback,
            mapOf("Location1" to WeakReference(widget)),
        )
        waitFor("offer shown") { widget.texts().any { it.contains("An offer for a@b.test") } }
        waitFor("onLoad") { "onLoad" in calls }
        // The callback log is the failure message; placement ids come from the server's responses,
        // as checkout-placement does here.
        assertTrue(calls.all.toString(), "onPlacementReady(checkout-placement)" in calls)
        // The first expected text is one view holding the whole offer body; the other two are the
        // response buttons.
        assertTrue(widget.texts().containsAll(listOf("Save on your next order An offer for a@b.test Terms", "Yes please", "No thanks")))

        // Footer links open in the browser.
        val privacy = Intent(Intent.ACTION_VIEW, Uri.parse(server.url + "privacy"))
        // Robolectric resolves no activity for a VIEW intent unless one is registered, so a
        // browser entry is added for the privacy URL before the click.
        shadowOf(activity.packageManager).addResolveInfoForIntent(privacy, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        widget.withText("Privacy policy")!!.performClick()
        assertEquals(privacy.data, nextStarted(activity, "footer link").data)

        widget.withText("Yes please")!!.performClick()
        // A positive response advances to the next offer, whose text includes the country
        // attribute AU.
        waitFor("next offer") { widget.texts().any { it.contains("Delivered to AU") } }
        assertTrue(calls.all.toString(), "onFirstPositiveEngagement(checkout-placement)" in calls)
        waitFor("response event") {
            server.events().any {
                // The SignalResponse event must carry the token the server issued for its parent
                // guid, which tokenOf looks up.
                it["eventType"]?.jsonPrimitive?.content == "SignalResponse" &&
                    server.tokenOf(it["parentGuid"]!!.jsonPrimitive.content) == it["token"]?.jsonPrimitive?.content
            }
        }

        // The last offer's positive response opens its link in a custom tab; back in the app, the
        // end message shows.
        widget.withText("Sure")!!.performClick()
        val opened = nextStarted(activity, "link opened")
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(server.url + "offers/delivery", opened.dataString)
        // Pausing and resuming the host stands for the return from the custom tab, and that return
        // lets the end message appear.
        host.pause().resume()
        waitFor("end message") { widget.texts().contains("All done") }
        waitFor("completed") { "onPlacementCompleted(checkout-placement)" in calls }
    }

    /** Inits, executes [page] and opens the overlay it starts, once its "Yes" button shows. */
    private fun <T : android.app.Activity> openOverlay(page: String, activityClass: Class<T>): T {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        RoktLegacy.init("tag-1", "1.0", activity)
        waitFor("init") { RoktLegacy.roktImplementation.initStatus.initialised }
        RoktLegacy.execute(page, mapOf("email" to "a@b.test"), callback)
        // The overlay activity is built from the intent the host started, since Robolectric
        // records the intent but does not launch it.
        val overlay = Robolectric.buildActivity(activityClass, nextStarted(activity, "$page activity")).setup().get()
        waitFor("$page offer") { overlay.window.decorView.withText("Yes") != null }
        return overlay
    }

    @Test
    fun refusedInitUnloadsExecuteWithInitFailed() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The empty tag id is refused but still reaches /v1/init; the short sleep lets the refusal
        // settle before execute.
        RoktLegacy.init("", "1.0", activity)
        waitFor("refused init") { server.requests("/v1/init").isNotEmpty() }
        Thread.sleep(200)
        RoktLegacy.execute("checkout", emptyMap(), callback)
        // An execute after a refused init unloads with INIT_FAILED and never asks for placements.
        waitFor("unload") { "onUnload(INIT_FAILED)" in calls }
        assertTrue(server.requests("/v1/placements").isEmpty())
        // From an Application, with a tag id the server takes.
        RoktLegacy.init("tag-1", "1.0", activity.application)
        waitFor("init from the application") { RoktLegacy.roktImplementation.initStatus.initialised }
    }

    @Test
    fun overlayLayoutsOpenTheirActivitiesAndCloseFromTheCloseButton() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        RoktLegacy.init("tag-1", "1.0", activity)
        waitFor("init") { RoktLegacy.roktImplementation.initStatus.initialised }
        // Each page name maps to the overlay activity its response must start; the same host
        // activity is reused for all three pages in turn.
        for ((page, activityClass) in mapOf(
            "lightbox" to LightBoxActivity::class.java,
            "fullscreen" to FullScreenActivity::class.java,
            "bottomsheet" to BottomSheetActivity::class.java,
        )) {
            RoktLegacy.execute(page, mapOf("email" to "a@b.test"), callback)
            val started = nextStarted(activity, "$page activity")
            assertEquals(activityClass.name, started.component!!.className)
            val overlay = Robolectric.buildActivity(activityClass, started).setup().get()
            // The bottom sheet shows in a dialog of its own.
            val content = { ShadowDialog.getLatestDialog()?.takeIf { page == "bottomsheet" }?.window?.decorView ?: overlay.window.decorView }
            waitFor("$page offer") { content().texts().any { it.contains("Hello a@b.test") } }
            // Clicks the close button by its resource id; each close must finish the activity and
            // report onPlacementClosed for that page's placement.
            content().findViewById<View>(com.raltetia.legacy.roktsdk.R.id.close).performClick()
            waitFor("$page closed") { overlay.isFinishing }
            waitFor("$page close posted") { "onPlacementClosed($page-placement)" in calls }
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun fullScreenKeepsItsCloseButtonOnTheRightAndDrawsButtonBordersInDp() {
        val overlay = openOverlay("fullscreen", FullScreenActivity::class.java)
        // The stand-in's 1 dp border is 3 px at this density.
        val yes = overlay.window.decorView.withText("Yes")!!.background as StateListDrawable
        // Drawable 0 of the StateListDrawable is compared by its stroke width in pixels.
        assertEquals(3, shadowOf(yes.getStateDrawable(0) as GradientDrawable).strokeWidth)
        val toolbar = overlay.findViewById<ViewGroup>(R.id.toolbarContainer)
        // Checked twice, with a configuration change between the checks, so a rebuilt toolbar
        // still has the close button container as its second child.
        repeat(2) {
            assertEquals(R.id.toolbarCloseButtonContainer, toolbar.getChildAt(1).id)
            overlay.onConfigurationChanged(overlay.resources.configuration)
            // Drains the main looper so work posted by the configuration change runs before the
            // next check.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun anOverlayEndingOnAGhostOfferReportsNoMoreOffersRatherThanAClose() {
        val overlay = openOverlay("ghost", LightBoxActivity::class.java)
        // The ghost page's positive response leads to a ghost offer, which ends the overlay as
        // completed.
        overlay.window.decorView.withText("Yes")!!.performClick()
        waitFor("completed") { overlay.isFinishing && "onPlacementCompleted(ghost-placement)" in calls }
        waitFor("dismissal posted") {
            // The dismissal must carry NO_MORE_OFFERS_TO_SHOW among its attribute values.
            server.events().any { event ->
                event["eventType"]?.jsonPrimitive?.content == "SignalDismissal" &&
                    event["attributes"]!!.jsonArray.any { it.jsonObject["value"]?.jsonPrimitive?.content == "NO_MORE_OFFERS_TO_SHOW" }
            }
        }
        assertFalse(calls.all.toString(), "onPlacementClosed" in calls)
    }

    @Test
    fun execute2StepSendsFulfillmentAttributesAndCloseClosesOverlays() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        RoktLegacy.init("tag-1", "1.0", activity)
        waitFor("init") { RoktLegacy.roktImplementation.initStatus.initialised }
        RoktLegacy.execute2Step(
            "lightbox",
            mapOf("email" to "a@b.test"),
            callback,
            roktEventCallback = object : RoktLegacy.RoktLegacyEventCallback {
                override fun onEvent(eventType: RoktLegacy.RoktLegacyEventType, roktEventHandler: RoktLegacy.RoktLegacyEventHandler) {
                    calls.add("event($eventType)")
                    roktEventHandler.setFulfillmentAttributes(mapOf("shippingCountry" to "AU"))
                }
            },
        )
        // A var, because the intent started by the second execute is read into it as well.
        var started = nextStarted(activity, "overlay")
        val overlay = Robolectric.buildActivity(LightBoxActivity::class.java, started).setup().get()
        waitFor("offer") { overlay.window.decorView.withText("Yes") != null }
        overlay.window.decorView.withText("Yes")!!.performClick()
        waitFor("first positive engagement") { "event(FirstPositiveEngagement)" in calls }
        waitFor("attributes posted") { server.capturedAttribute("AU") }

        // A second execute opens another LightBoxActivity, which close must then finish.
        RoktLegacy.execute("lightbox", emptyMap(), callback)
        started = nextStarted(activity, "second overlay")
        val second = Robolectric.buildActivity(LightBoxActivity::class.java, started).setup().get()
        waitFor("second shown") { second.window.decorView.withText("Yes") != null }
        RoktLegacy.close()
        waitFor("closed by partner") { second.isFinishing }
    }

    @Test
    fun environmentIsReadBackAndWidgetLegacyReportsItsHeight() {
        // The environment set in startServer reads back as Custom with the same URL.
        assertEquals(server.url, (RoktLegacy.getEnvironment() as RoktLegacy.Environment.Custom).url)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val widget = WidgetLegacy(activity)
        activity.setContentView(widget)
        val heights = mutableListOf<Int>()
        // The listener is registered before init and execute, so the first height the widget
        // reports is captured.
        widget.registerDimensionListener(object : RoktWidgetLegacyDimensionCallBack {
            override fun onHeightChanged(height: Int) {
                heights.add(height)
            }

            override fun onMarginChanged(start: Int, top: Int, end: Int, bottom: Int) = Unit
        })
        RoktLegacy.init("tag-1", "1.0", activity)
        waitFor("init") { RoktLegacy.roktImplementation.initStatus.initialised }
        RoktLegacy.execute("checkout", mapOf("email" to "a@b.test"), callback, mapOf("Location1" to WeakReference(widget)))
        waitFor("height reported") { heights.any { it > 0 } }
    }
}
