/*
 * Drives the data layer against a StandInServer. An ApiClient built with fixed partner and device
 * values feeds a RoktEventRepository and a RoktLayoutRepository, which is given that event
 * repository. The tests check what an experience request carries, how the response is parsed and
 * remembered, how the cache is keyed, that sent-event hashes suppress repeats, and which responses
 * DomainMapper turns into a placements model. JUnit builds a new instance for each test, so every
 * test gets a fresh server and fresh repositories, and stop shuts that server afterwards.
 */
package com.raltetia.data

import com.raltetia.core.model.event.EventTypeModel
import com.raltetia.core.models.PartnerAppConfig
import com.raltetia.core.models.PartnerCacheConfig
import com.raltetia.core.models.RoktSdkConfig
import com.raltetia.data.api.DomainMapper
import com.raltetia.data.api.RoktEventRepository
import com.raltetia.data.api.RoktLayoutRepository
import com.raltetia.data.impl.ApiClient
import com.raltetia.stubs.server.StandInServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DataLayerTest {
    private val server = StandInServer().start()
    /**
     * tag-9 is the value the experience request must echo in its rokt-tag-id header.
     */
    private val api = ApiClient(server.url, PartnerAppConfig("com.host", "2.0", "tag-9", "android"), RoktSdkConfig(), Dispatchers.IO, "15", "Maker Phone")
    private val events = RoktEventRepository(api, CoroutineScope(Dispatchers.IO))
    /**
     * The last argument, "placements", is sent in the rokt-experience-type request header; the
     * response's own header can carry a different type.
     */
    private val layouts = RoktLayoutRepository(api, RoktSdkConfig(), events, "placements")

    @After
    fun stop() = server.stop()

    @Test
    fun experienceRequestCarriesItsInputsAndTheResponseIsParsed() = runBlocking {
        val response = layouts.getExperience("confirmation", mapOf("email" to "a@b.test"), null, "DARK").first()
        val request = server.requests("/v1/experiences").single()
        val body = request.json!!.jsonObject
        assertEquals("confirmation", body["pageIdentifier"]!!.jsonPrimitive.content)
        assertEquals("a@b.test", body["attributes"]!!.jsonObject["email"]!!.jsonPrimitive.content)
        assertEquals("DARK", body["colorMode"]!!.jsonPrimitive.content)
        assertEquals("tag-9", request.headers["rokt-tag-id"])
        assertEquals("placements", request.headers["rokt-experience-type"])
        // The server decides the type; the response header, not the request's, is kept.
        assertEquals("layouts", response.experienceTypeHeader)
        assertFalse(response.fromCache)
        assertTrue(response.plugins!!.single().plugin.config.slots.first().offer!!.creative!!.copy.values.contains("Thanks a@b.test"))
        assertEquals(response, layouts.savedExperience)
        // The session issued is sent with the next request.
        layouts.getExperience("confirmation", null, null, "LIGHT").first()
        assertEquals(response.sessionId, server.requests("/v1/experiences").last().headers["rokt-session-id"])
    }

    @Test
    fun cacheIsKeyedByViewNameAndCacheAttributes() = runBlocking {
        // Only email is a cache attribute, so the second call, which changes x from 1 to 2, still
        // matches the cached entry.
        val config = PartnerCacheConfig(60, mapOf("email" to "a@b.test"))
        val first = layouts.getExperience("checkout", mapOf("email" to "a@b.test", "x" to "1"), config, "LIGHT").first()
        // Stores the saved response under a key built from the view name and the email attribute.
        layouts.cacheExperienceResponse("checkout", mapOf("email" to "a@b.test", "x" to "1"), config)
        val cached = layouts.getExperience("checkout", mapOf("email" to "a@b.test", "x" to "2"), config, "LIGHT").first()
        assertTrue(cached.fromCache)
        assertEquals(first.sessionId, cached.sessionId)
        // One request in total: the first fetch went to the server and the second was served from
        // the cache.
        assertEquals(1, server.requests("/v1/experiences").size)
        // Another view, or no cache config, asks the server again.
        layouts.getExperience("other", mapOf("email" to "a@b.test"), config, "LIGHT").first()
        layouts.getExperience("checkout", mapOf("email" to "a@b.test"), null, "LIGHT").first()
        // 3 = the first checkout fetch plus the "other" view call plus the call with a null cache
        // config.
        assertEquals(3, server.requests("/v1/experiences").size)
        // Without cache attributes, every attribute is part of the key.
        val all = PartnerCacheConfig(60, emptyMap())
        layouts.cacheExperienceResponse("checkout", mapOf("email" to "a@b.test"), all)
        assertTrue(layouts.getExperience("checkout", mapOf("email" to "a@b.test"), all, "LIGHT").first().fromCache)
        assertFalse(layouts.getExperience("checkout", mapOf("email" to "b@b.test"), all, "LIGHT").first().fromCache)
    }

    @Test
    fun eventsAlreadySentAreNotPostedAgain() = runBlocking {
        val page = layouts.getExperience("checkout", emptyMap(), null, "LIGHT").first().pageContext
        val session = layouts.savedExperience!!.sessionId
        // Both posts carry the same type, session, page instance and token, so the second one is
        // dropped as a duplicate.
        repeat(2) { events.postEvent(EventTypeModel.SignalInitialize, session, page.pageInstanceGuid, page.token) }
        // Posts run in a Dispatchers.IO scope, so the test sleeps before it counts the server's
        // events.
        Thread.sleep(500)
        assertEquals(1, server.events().count { it["eventType"]!!.jsonPrimitive.content == "SignalInitialize" })
        // Hashes restored from a cached experience count as sent.
        val other = RoktEventRepository(api, CoroutineScope(Dispatchers.IO))
        // The first repository's sentHashes are copied into a fresh one, which then skips the same
        // event.
        other.updateSentEventHashes(events.sentHashes)
        other.postEvent(EventTypeModel.SignalInitialize, session, page.pageInstanceGuid, page.token)
        Thread.sleep(500)
        assertEquals(1, server.events().count { it["eventType"]!!.jsonPrimitive.content == "SignalInitialize" })
    }

    @Test
    fun placementsResponseMapsToTheLegacyModelAndNothingElseDoes() = runBlocking {
        val placements = layouts.getExperience("lightbox", mapOf("email" to "a@b.test"), null, "LIGHT").first()
        // A "lightbox" response maps to one overlay placement whose single slot has a positive
        // response option followed by a negative one.
        val model = DomainMapper().getPlacementsModel(placements)!!
        val placement = model.placements.single()
        assertEquals(com.raltetia.core.model.placement.PlacementLayoutCode.OverlayLayout, placement.placementLayoutCode)
        assertEquals(listOf(true, false), placement.slots.single().offer!!.creative.responseOptions.map { it.isPositive })
        // A confirmation response, whose type header is layouts, gives a null placements model.
        assertEquals(null, DomainMapper().getPlacementsModel(layouts.getExperience("confirmation", null, null, "LIGHT").first()))
    }
}
