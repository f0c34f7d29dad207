/*
 * Runs the public SDK end to end under Robolectric against a StandInServer that each test starts
 * and sets as the environment. Callbacks append strings such as init(true), onLoad or
 * onUnload(reason) to a shared Calls log. Tests poll that log, the widget's texts, or the server's
 * recorded requests and events with waitFor rather than sleeping fixed times. The tests cover init
 * from an activity or an application, execute into a Widget, overlays opened as activities, event
 * collectors and flows, the two-step execute with fulfillment attributes, RoktLayout in Compose,
 * and the unload reasons.
 */
package com.raltetia.roktsdk

import android.content.Intent
import androidx.activity.compose.setContent
import com.raltetia.roktsdk.internal.overlay.lightbox.LightBoxActivity
import com.raltetia.roktsdk.ui.overlay.RoktModalActivity
import com.raltetia.stubs.server.StandInServer
import com.raltetia.testing.Calls
import com.raltetia.testing.HostActivity
import com.raltetia.testing.capturedAttribute
import com.raltetia.testing.clickComposed
import com.raltetia.testing.nextStarted
import com.raltetia.testing.texts
import com.raltetia.testing.waitFor
import com.raltetia.testing.withText
import java.lang.ref.WeakReference
import org.junit.After
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RoktJobsTest {
    private lateinit var server: StandInServer
    /**
     * Shared by every callback object below; JUnit's fresh instance per test keeps one test's
     * entries out of another's.
     */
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
        // Set before any init, so init and every later request go to this test's server.
        Rokt.setEnvironment(Rokt.Environment.Custom(server.url))
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Builds and fully sets up a HostActivity, calls init with it and returns it. The init result
     * lands in calls asynchronously, so callers waitFor init(true).
     */
    private fun initFromActivity(tagId: String = "tag-1") = Robolectric.buildActivity(HostActivity::class.java).setup().get().also {
        Rokt.init(tagId, "1.0", it, callback = initCallback)
    }

    @Test
    fun initFetchesSettingsAndFontsThenReportsSuccess() {
        initFromActivity()
        waitFor("init callback") { "init(true)" in calls }
        assertTrue(server.requests("/v1/init").isNotEmpty())
        // The list of server paths is the failure message; the font file request shows that init
        // went on to fetch fonts.
        assertTrue(server.log.map { it.path }.toString(), server.requests("/fonts/Stand_In_Sans.ttf").isNotEmpty())
    }

    @Test
    fun initFromAnApplicationReportsRefusalAndSuccess() {
        val application = Robolectric.buildActivity(HostActivity::class.java).get().application
        // An empty tag id is refused and the callback gets false; a later init with a real tag id
        // on the same application still succeeds.
        Rokt.init("", "1.0", application, callback = initCallback)
        waitFor("init callback") { "init(false)" in calls }
        Rokt.init("tag-1", "1.0", application, callback = initCallback)
        waitFor("init callback") { "init(true)" in calls }
    }

    @Test
    fun executeShowsAPlacementsResponseInTheWidgetThroughTheLegacySdk() {
        val activity = initFromActivity()
        val widget = Widget(activity)
        activity.setContentView(widget)
        waitFor("init") { "init(true)" in calls }
        // Without a matching placeholder entry the execution unloads with UNKNOWN_PLACEHOLDER, as
        // the unload test below shows.
        Rokt.execute("checkout", mapOf("email" to "a@b.test"), callback, mapOf("Location1" to WeakReference(widget)))
        waitFor("offer shown") { widget.texts().any { it.contains("An offer for a@b.test") } }
        waitFor("onLoad") { "onLoad" in calls }
        // Both show and hide of the loading indicator were reported; the whole log is the failure
        // message.
        assertTrue(calls.all.toString(), "show" in calls && "hide" in calls)
        // The placements came with the experience, so the legacy SDK asked for none itself.
        assertTrue(server.requests("/v1/placements").isEmpty())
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

    @Test
    fun overlayLayoutOpensRoktModalActivityAndCloseClosesIt() {
        val activity = initFromActivity()
        waitFor("init") { "init(true)" in calls }
        // No placeholders are passed, since an overlay opens its own activity.
        Rokt.execute("modal", mapOf("email" to "a@b.test"), callback)
        // Robolectric records started intents instead of launching them, so the test builds the
        // modal from the captured intent.
        val started = nextStarted(activity, "modal started")
        assertEquals(RoktModalActivity::class.java.name, started.component!!.className)
        val modal = Robolectric.buildActivity(RoktModalActivity::class.java, started).setup().get()
        waitFor("onLoad") { "onLoad" in calls }
        // A close from the partner side must both finish the activity and post a SignalDismissal
        // event.
        Rokt.close()
        waitFor("modal closed") { modal.isFinishing }
        waitFor("dismissal posted") { server.events().any { it["eventType"]?.jsonPrimitive?.content == "SignalDismissal" } }
    }

    @Test
    fun aModalForAPluginTheSavedExperienceLacksThrowsNothing() {
        val activity = initFromActivity()
        waitFor("init") { "init(true)" in calls }
        Rokt.execute("modal", mapOf("email" to "a@b.test"), callback)
        val started = nextStarted(activity, "modal started")
        val thrown = Calls()
        // The thread's uncaught-exception handler is swapped for one that records into thrown, so
        // a crash in the modal shows up as a failed assertion. The old handler is restored in
        // finally.
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> thrown.add(e.toString()) }
        try {
            // Opens a copy of the intent with pluginId set to other-plugin; it must set up without
            // throwing.
            Robolectric.buildActivity(RoktModalActivity::class.java, Intent(started).putExtra("pluginId", "other-plugin")).setup()
            // Gives any failure from the first modal time to reach the handler before the real
            // modal opens.
            Thread.sleep(300)
            Robolectric.buildActivity(RoktModalActivity::class.java, started).setup()
            waitFor("the requested plugin loads") { "onLoad" in calls }
            assertTrue(thrown.all.toString(), thrown.all.isEmpty())
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = handler
        }
    }

    @Test
    fun collectorsAndEventFlowsReceiveTheSdkEvents() {
        // Unconfined runs each collector on the calling thread until its first suspension, so the
        // flows are subscribed before each launch returns.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val global = Calls()
        val forView = Calls()
        val withEvents = Calls()
        val collected = Calls()
        // Global events are heard when collected before init completes.
        Rokt.init("", "1.0", Robolectric.buildActivity(HostActivity::class.java).get().application, callback = initCallback)
        waitFor("refused init") { "init(false)" in calls }
        val jobs = listOf(
            scope.launch { Rokt.globalEvents().collect { global.add(it.toString()) } },
            scope.launch { Rokt.events("checkout").collect { forView.add(it.javaClass.simpleName) } },
        )
        val activity = initFromActivity()
        waitFor("init complete event") { "InitComplete(success=true)" in global }
        val widget = Widget(activity)
        activity.setContentView(widget)
        val placeholders = mapOf("Location1" to WeakReference(widget))
        // The collector is tied to the activity's lifecycle and records each event's class name.
        Rokt.execute("checkout", mapOf("email" to "a@b.test"), RoktEventCollector({ collected.add(it.javaClass.simpleName) }, activity.lifecycle), placeholders)
        waitFor("collector events") { "PlacementReady" in collected && "HideLoadingIndicator" in collected }
        waitFor("view events") { "PlacementInteractive" in forView }
        // executeWithEvents returns a flow that must stay collected, so its job is cancelled
        // together with the others at the end.
        val flowJob = scope.launch {
            Rokt.executeWithEvents("confirmation", mapOf("email" to "a@b.test"), placeholders).collect { withEvents.add(it.javaClass.simpleName) }
        }
        waitFor("flow events") { "PlacementInteractive" in withEvents }
        (jobs + flowJob).forEach { it.cancel() }
    }

    @Test
    fun execute2StepSendsFulfillmentAttributesAndPurchaseAndSettingsReachTheServer() {
        // The framework type and logging are set before init, so the init request carries the
        // framework header and the legacy debug flag is on.
        Rokt.setFrameworkType(Rokt.SdkFrameworkType.Flutter)
        Rokt.setLoggingEnabled(true)
        val activity = initFromActivity()
        waitFor("init") { "init(true)" in calls }
        assertTrue(RoktLegacy.debugLogsEnabled)
        assertEquals("flutter", server.requests("/v1/init").last().headers["rokt-sdk-framework-type"])
        // The event callback sets fulfillment attributes on the first positive engagement; AU must
        // then appear among the attributes the server captured.
        Rokt.execute2Step("lightbox", mapOf("email" to "a@b.test"), callback, roktEventCallback = object : Rokt.RoktEventCallback {
            override fun onEvent(eventType: Rokt.RoktEventType, roktEventHandler: Rokt.RoktEventHandler) {
                calls.add("event($eventType)")
                roktEventHandler.setFulfillmentAttributes(mapOf("shippingCountry" to "AU"))
            }
        })
        val started = nextStarted(activity, "overlay")
        val overlay = Robolectric.buildActivity(LightBoxActivity::class.java, started).setup().get()
        waitFor("offer") { overlay.window.decorView.withText("Yes") != null }
        overlay.window.decorView.withText("Yes")!!.performClick()
        waitFor("first positive engagement") { "event(FirstPositiveEngagement)" in calls }
        waitFor("attributes posted") { server.capturedAttribute("AU") }
        // purchaseFinalized must reach /v1/purchase with the item id in the body.
        Rokt.purchaseFinalized("lightbox-placement", "item-1", true)
        waitFor("purchase") { server.requests("/v1/purchase").any { it.body.contains("item-1") } }
        // Resets the framework type on the shared SDK object, so later tests send the Android type
        // again.
        Rokt.setFrameworkType(Rokt.SdkFrameworkType.Android)
    }

    @Test
    fun roktLayoutRunsAnExecutionByItselfAndWidgetReportsItsHeight() {
        val activity = initFromActivity()
        waitFor("init") { "init(true)" in calls }
        // setContent replaces the activity's view with a Compose tree; with sdkTriggered true,
        // RoktLayout starts its own execution for the confirmation view.
        activity.setContent {
            RoktLayout(
                sdkTriggered = true,
                viewName = "confirmation",
                attributes = mapOf("email" to "a@b.test"),
                location = "Location1",
                onLoad = { calls.add("layout onLoad") },
            )
        }
        waitFor("layout onLoad") { "layout onLoad" in calls }
        assertTrue(server.requests("/v1/experiences").any { it.body.contains("confirmation") })

        // setContentView swaps the Compose content for a Widget, and a separate execute then
        // reports the widget's height through the dimension listener.
        val widget = Widget(activity)
        activity.setContentView(widget)
        val heights = mutableListOf<Int>()
        widget.registerDimensionListener(object : RoktWidgetDimensionCallBack {
            override fun onHeightChanged(height: Int) {
                heights.add(height)
            }

            override fun onMarginChanged(start: Int, top: Int, end: Int, bottom: Int) = Unit
        })
        Rokt.execute("checkout", mapOf("email" to "a@b.test"), callback, mapOf("Location1" to WeakReference(widget)))
        waitFor("height reported") { heights.any { it > 0 } }
    }

    @Test
    fun executionsUnloadWithTheReasonTheAnswerGives() {
        initFromActivity()
        waitFor("init") { "init(true)" in calls }
        // unknown-page gets no placement, so the execution unloads with NO_WIDGET.
        Rokt.execute("unknown-page", emptyMap(), callback)
        waitFor("no placement") { "onUnload(NO_WIDGET)" in calls }
        // An empty placeholder map, for a page that shows in a placeholder, unloads with
        // UNKNOWN_PLACEHOLDER.
        Rokt.execute("confirmation", emptyMap(), callback, emptyMap())
        waitFor("no placeholder") { "onUnload(UNKNOWN_PLACEHOLDER)" in calls }
        // A request that fails hands an error to the legacy path, which unloads with UNKNOWN.
        server.stop()
        Rokt.execute("checkout", emptyMap(), callback)
        waitFor("failed request") { "onUnload(UNKNOWN)" in calls }
    }

    @Test
    fun execute2StepOnALayoutSendsFulfillmentAttributesFromItsFirstPositiveEngagement() {
        val activity = initFromActivity()
        val widget = Widget(activity)
        activity.setContentView(widget)
        waitFor("init") { "init(true)" in calls }
        Rokt.execute2Step(
            "confirmation",
            mapOf("email" to "a@b.test"),
            callback,
            mapOf("Location1" to WeakReference(widget)),
            roktEventCallback = object : Rokt.RoktEventCallback {
                override fun onEvent(eventType: Rokt.RoktEventType, roktEventHandler: Rokt.RoktEventHandler) {
                    calls.add("event($eventType)")
                    roktEventHandler.setFulfillmentAttributes(mapOf("shippingCountry" to "NZ"))
                }
            },
        )
        waitFor("onLoad") { "onLoad" in calls }
        // Clicks a composed response option found by the roktux-option- prefix; this counts as the
        // first positive engagement.
        widget.clickComposed("roktux-option-")
        waitFor("first positive engagement") { "event(FirstPositiveEngagement)" in calls }
        // NZ here, unlike AU in the overlay test, shows that the attributes came from this layout
        // execution.
        waitFor("attributes posted") { server.capturedAttribute("NZ") }
    }
}
