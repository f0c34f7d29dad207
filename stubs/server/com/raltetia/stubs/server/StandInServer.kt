// Stand-in for the vendor's backend, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the SDK's requests (legacy and current) from what each request holds and from its
// own offers file, issues and checks session ids, and keeps a log of every request it got.
package com.raltetia.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** One request the server received. */
data class LoggedRequest(val method: String, val path: String, val headers: Map<String, String>, val body: String) {
    val json: JsonElement? get() = runCatching { Json.parseToJsonElement(body) }.getOrNull()
}

class StandInServer(
    port: Int = 0,
    offersFile: File = File("stubs/server/offers.json"),
    private val fontFile: File = File("002_roktsdk/src/main/res/font/rokt_icons.ttf"),
) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val data = Json.parseToJsonElement(offersFile.readText()).jsonObject
    private val sessions = ConcurrentHashMap<String, Long>()
    private val issuedTokens = ConcurrentHashMap<String, String>()

    /** Every request received, in order. */
    val log: MutableList<LoggedRequest> = CopyOnWriteArrayList()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                respond(exchange, 500, e.toString())
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    fun requests(path: String) = log.filter { it.path == path }

    /** The events posted so far, from both SDKs. */
    fun events(): List<JsonObject> = requests("/v2/events").flatMap { it.json?.jsonArray.orEmpty() }.map { it.jsonObject }

    /** A token this server issued for the element with [instanceGuid]. */
    fun tokenOf(instanceGuid: String) = issuedTokens[instanceGuid]

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        val path = exchange.requestURI.path
        if (path != "/__log") log.add(LoggedRequest(exchange.requestMethod, path, headers, body))
        when {
            path == "/__log" -> respond(exchange, 200, logJson().toString())
            path == "/v1/init" -> init(exchange, headers)
            path == "/v1/placements" -> experience(exchange, headers, body, legacy = true)
            path == "/v1/experiences" -> experience(exchange, headers, body, legacy = false)
            path == "/v2/events" -> events(exchange, headers, body)
            path in setOf("/v1/diagnostics", "/v1/timings", "/v1/purchase") -> respond(exchange, 204, "")
            path.startsWith("/fonts/") || path.startsWith("/icons/") -> font(exchange, headers)
            else -> respond(exchange, 404, "")
        }
    }

    private fun logJson() = buildJsonArray {
        log.forEach { request ->
            add(buildJsonObject {
                put("method", request.method)
                put("path", request.path)
                put("body", request.body)
            })
        }
    }

    /** Init settings for a tag id; a request without one is refused. */
    private fun init(exchange: HttpExchange, headers: Map<String, String>) {
        if (headers["rokt-tag-id"].isNullOrBlank()) return respond(exchange, 401, "")
        val fonts = data["fonts"]?.jsonArray.orEmpty().map { font ->
            JsonObject(font.jsonObject + ("fontUrl" to JsonPrimitive("${url}fonts/${font.jsonObject.string("fontName").replace(' ', '_')}.ttf")))
        }
        respond(exchange, 200, buildJsonObject {
            put("defaultLaunchDelayMilliseconds", 0)
            put("clientTimeoutMilliseconds", 9000)
            put("clientSessionTimeoutMilliseconds", 1800000)
            put("fonts", JsonArray(fonts))
            put("featureFlags", buildJsonObject { put("mobile-sdk-use-temporary-font-cache", false) })
        }.toString())
    }

    private fun font(exchange: HttpExchange, headers: Map<String, String>) {
        val bytes = fontFile.readBytes()
        val eTag = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        exchange.responseHeaders.add("ETag", eTag)
        if (headers["if-none-match"] == eTag) return respond(exchange, 304, "")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The session named by the request while it lives, else a new one. */
    private fun session(headers: Map<String, String>): String {
        val known = headers["rokt-session-id"]?.takeIf { sessions.containsKey(it) }
        return (known ?: "session-${UUID.randomUUID()}").also { sessions[it] = System.currentTimeMillis() }
    }

    private fun guid(kind: String, token: Boolean = true): String {
        val id = "$kind-${UUID.randomUUID()}"
        if (token) issuedTokens[id] = "token-$id"
        return id
    }

    private fun experience(exchange: HttpExchange, headers: Map<String, String>, body: String, legacy: Boolean) {
        val request = Json.parseToJsonElement(body).jsonObject
        val pageName = request.string("pageIdentifier")
        val attributes = request["attributes"]?.jsonObject.orEmpty().mapValues { it.value.jsonPrimitive.content }
        val page = data["pages"]?.jsonObject?.get(pageName)?.jsonObject
        val type = if (legacy) "placements" else page?.string("type") ?: headers["rokt-experience-type"] ?: "placements"
        val sessionId = session(headers)
        val pageGuid = guid("page")
        val answer = buildJsonObject {
            put("sessionId", sessionId)
            put("token", "token-$sessionId")
            if (type == "layouts") {
                put("pageContext", pageContext(pageName, pageGuid))
                put("plugins", buildJsonArray { page?.let { add(plugin(pageName, it, attributes)) } })
            } else {
                if (!legacy) put("pageContext", pageContext(pageName, pageGuid))
                put("placementContext", buildJsonObject {
                    put("roktTagId", headers["rokt-tag-id"].orEmpty())
                    put("pageInstanceGuid", pageGuid)
                    put("token", issuedTokens.getValue(pageGuid))
                })
                put("placements", buildJsonArray { page?.let { add(placement(pageName, it, attributes)) } })
            }
        }
        exchange.responseHeaders.add("rokt-experience-type", type)
        respond(exchange, 200, answer.toString())
    }

    private fun pageContext(pageName: String, pageGuid: String) = buildJsonObject {
        put("pageId", pageName)
        put("pageInstanceGuid", pageGuid)
        put("token", issuedTokens.getValue(pageGuid))
    }

    /** Mints an id of [kind] and puts it with its token. */
    private fun JsonObjectBuilder.identify(kind: String) = guid(kind).also {
        put("instanceGuid", it)
        put("token", issuedTokens.getValue(it))
    }

    private fun JsonObjectBuilder.copy(offer: JsonObject, attributes: Map<String, String>) {
        put("creative.title", fill(offer.string("title"), attributes))
        put("creative.copy", fill(offer.string("copy"), attributes))
    }

    /** The offer text with each `{attribute}` replaced by the request's value. */
    private fun fill(text: String, attributes: Map<String, String>) =
        attributes.entries.fold(text) { acc, (key, value) -> acc.replace("{$key}", value) }

    private fun link(path: String) = if (path.startsWith("/")) url.trimEnd('/') + path else path

    private fun option(offer: JsonObject, positive: Boolean) = buildJsonObject {
        val url = offer.string("url").takeIf { positive && it.isNotEmpty() }
        put("id", identify("option"))
        put("action", if (url != null) "Url" else "CaptureOnly")
        put("signalType", "SignalResponse")
        put("shortLabel", offer.string(if (positive) "positive" else "negative"))
        put("longLabel", offer.string(if (positive) "positive" else "negative"))
        put("shortSuccessLabel", "")
        put("isPositive", positive)
        put("url", url?.let { JsonPrimitive(link(it)) } ?: JsonNull)
        put("ignoreBranch", false)
    }

    private fun placement(pageName: String, page: JsonObject, attributes: Map<String, String>) = buildJsonObject {
        put("id", "$pageName-placement")
        identify("placement")
        put("placementLayoutCode", page.string("layoutCode"))
        put("offerLayoutCode", "MobileSdkOfferLayout1")
        put("targetElementSelector", page.string("target"))
        put("placementConfigurables", configurables(page))
        put("slots", buildJsonArray {
            page["offers"]?.jsonArray.orEmpty().forEachIndexed { index, element ->
                add(buildJsonObject {
                    identify("slot")
                    // A null entry is a slot with no offer.
                    val offer = (element as? JsonObject) ?: return@buildJsonObject
                    put("offer", buildJsonObject {
                        put("campaignId", "$pageName-campaign-$index")
                        put("creative", buildJsonObject {
                            put("referralCreativeId", "$pageName-creative-$index")
                            identify("creative")
                            put("copy", buildJsonObject {
                                copy(offer, attributes)
                                put("creative.termsAndConditions.link", link("/terms"))
                                put("creative.termsAndConditions.title", "Terms")
                            })
                            put("responseOptions", buildJsonArray {
                                add(option(offer, positive = true))
                                add(option(offer, positive = false))
                            })
                        })
                    })
                })
            }
        })
    }

    private fun plugin(pageName: String, page: JsonObject, attributes: Map<String, String>) = buildJsonObject {
        put("plugin", buildJsonObject {
            put("id", "$pageName-plugin")
            put("name", "$pageName plugin")
            put("targetElementSelector", page.string("target"))
            put("config", buildJsonObject {
                identify("plugin")
                put("displayPreset", page.string("preset"))
                put("slots", buildJsonArray {
                    page["offers"]?.jsonArray.orEmpty().forEach { element ->
                        val offer = element.jsonObject
                        add(buildJsonObject {
                            identify("slot")
                            put("offer", buildJsonObject {
                                put("creative", buildJsonObject {
                                    identify("creative")
                                    put("copy", buildJsonObject { copy(offer, attributes) })
                                    put("responseOptions", buildJsonObject {
                                        put("positive", option(offer, positive = true))
                                        put("negative", option(offer, positive = false))
                                    })
                                })
                            })
                        })
                    }
                })
            })
        })
    }

    /** The style keys a legacy placement needs, in plain readable colours. */
    private fun configurables(page: JsonObject) = buildJsonObject {
        fun text(prefix: String, light: String = "#000000", dark: String = "#FFFFFF", spacing: Boolean = false) {
            put("$prefix.Font.Family", "sans-serif")
            put("$prefix.Font.Size", "14")
            put("$prefix.Font.Color.Light", light)
            put("$prefix.Font.Color.Dark", dark)
            if (spacing) put("$prefix.LineSpacing", "0")
        }
        fun colors(key: String, light: String, dark: String) {
            put("$key.Light", light)
            put("$key.Dark", dark)
        }
        colors("MobileSdk.Placement.BackgroundColor", "#FFFFFF", "#202020")
        put("MobileSdk.Placement.LaunchDelayMilliseconds", "0")
        put("MobileSdk.Placement.Title.Content", page["offers"]?.jsonArray?.firstOrNull()?.jsonObject?.string("title").orEmpty())
        text("MobileSdk.Placement.Title")
        put("MobileSdk.Placement.Title.LineSpacing", "0")
        colors("MobileSdk.Placement.Title.BackgroundColor", "#FFFFFF", "#202020")
        colors("MobileSdk.Placement.Title.CloseButton.Color", "#000000", "#FFFFFF")
        colors("MobileSdk.Placement.Lightbox.BackgroundColor", "#80000000", "#80000000")
        text("MobileSdk.Creative")
        put("MobileSdk.Creative.LineSpacing", "0")
        colors("MobileSdk.Offer.BackgroundColor", "#FFFFFF", "#202020")
        colors("MobileSdk.Placement.LoadingIndicator.ForegroundColor", "#1565C0", "#90CAF9")
        colors("MobileSdk.Placement.LoadingIndicator.BackgroundColor", "#FFFFFF", "#202020")
        put("MobileSdk.Placement.Footer.RoktPrivacyPolicy.Link", link("/privacy"))
        put("MobileSdk.Placement.Footer.RoktPrivacyPolicy.Content", "Privacy policy")
        text("MobileSdk.Placement.Footer.RoktPrivacyPolicy", spacing = true)
        put("MobileSdk.Placement.EndOfJourneyBehavior", "ShowEndMessage")
        listOf("Title", "Body").forEach { part ->
            put("MobileSdk.Placement.EndMessage.$part.Content", if (part == "Title") "All done" else "Thanks for looking")
            text("MobileSdk.Placement.EndMessage.$part", spacing = true)
        }
        listOf("Positive" to "#1565C0", "Negative" to "#757575").forEach { (button, background) ->
            listOf("Default", "Pressed").forEach { state ->
                val prefix = "MobileSdk.Creative.${button}Button.$state"
                text(prefix, light = "#FFFFFF", dark = "#FFFFFF")
                colors("$prefix.BackgroundColor", background, background)
                put("$prefix.CornerRadius", "4")
                put("$prefix.BorderThickness", "1")
                colors("$prefix.BorderColor", "#000000", "#FFFFFF")
            }
        }
        // A page's own keys come last and win.
        page["configurables"]?.jsonObject?.forEach { (key, value) -> put(key, value) }
    }

    private fun events(exchange: HttpExchange, headers: Map<String, String>, body: String) {
        val items = Json.parseToJsonElement(body).jsonArray.map { it.jsonObject }
        // Every event must belong to a session this server issued.
        val unknown = items.any { !sessions.containsKey(it.string("sessionId")) }
        respond(exchange, if (unknown) 400 else 204, "")
    }

    private fun respond(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        if (bytes.isNotEmpty()) exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (code == 204 || code == 304 || bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { if (bytes.isNotEmpty()) it.write(bytes) }
    }

    private fun JsonObject.string(key: String) = this[key]?.jsonPrimitive?.contentOrNull.orEmpty()
}

/** Starts the server on the port given (8787 by default) until the process is stopped. */
fun main(args: Array<String>) {
    val server = StandInServer(args.firstOrNull()?.toInt() ?: 8787).start()
    println("Stand-in server listening on ${server.url}")
}
