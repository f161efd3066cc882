package com.briviza.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * Stand-in for the app's HTTP back ends, all on one loopback port:
 * - the flights API (`KwiketApi`) under `/api/`;
 * - the timeline API (`ListoApi`) under `/timeline/api/`, and its host-root paths `/origin/...`;
 * - the assets API (`AssetsApi`, the timeline styles, and the images those styles name) under `/assets/`;
 * - the venue map's meeting-reservation REST API (the SDK's `SmartWorkplaceMeetingReservation(ScheduleLookup)Handler`)
 *   at `/v1/venue/...`.
 * Every answer is computed from the request and [StubData]; tokens are issued by the two auth endpoints and checked on
 * the others. `main` starts it alone; tests and the app's start use [start], [baseUrls] and [stop].
 */
class StubServer(private val port: Int = 0) {

    private enum class Auth { NONE, FLIGHTS, TIMELINE, VENUE }

    private class Route(val method: String, val path: Regex, val auth: Auth, val handler: (Call) -> Reply)

    private class Booking(
        val resource: String, val start: Instant, val end: Instant, val subject: String, val location: String?,
        val attendees: List<String>
    )

    private val data = StubData.load()
    private val flights = Flights(data)
    private val timelines = Timelines(data, flights)
    private val flightsTokens = ConcurrentHashMap.newKeySet<String>()
    private val timelineTokens = ConcurrentHashMap.newKeySet<String>()
    private val bookings = CopyOnWriteArrayList<Booking>()
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private lateinit var server: HttpServer

    private val routes = listOf(
        Route("GET", Regex("/api/v1/app/auth"), Auth.NONE, ::flightsToken),
        Route("GET", Regex("/api/v1/airport/([^/]+)/details"), Auth.FLIGHTS, flights::airportDetails),
        Route("GET", Regex("/api/v1/routes/find"), Auth.FLIGHTS, flights::findRoutes),
        Route("GET", Regex("/api/v1/route/book/deeplink"), Auth.FLIGHTS, flights::bookingLink),
        Route("GET", Regex("/api/v1/ticket/build/by-flight-numbers"), Auth.FLIGHTS, flights::flightsByNumbers),
        Route("POST", Regex("/timeline/api/authentication_token"), Auth.NONE, ::timelineToken),
        Route("GET", Regex("/timeline/api/airports/find"), Auth.TIMELINE, flights::airportsByText),
        Route("GET", Regex("/timeline/api/airports/closest"), Auth.TIMELINE, flights::closestAirports),
        Route("GET", Regex("/origin/([^/]+)"), Auth.TIMELINE, flights::destinations),
        Route("GET", Regex("/origin/([^/]+)/destination/([^/]+)"), Auth.TIMELINE, flights::destination),
        Route("GET", Regex("/timeline/api/flights/([^/]+)/([^/]+)/([^/]+)/schedules"), Auth.TIMELINE, flights::schedules),
        Route("POST", Regex("/timeline/api/timelines/tripset/mobileapp"), Auth.TIMELINE, timelines::create),
        Route("GET", Regex("/timeline/api/timelines/([^/]+)/state"), Auth.TIMELINE, timelines::state),
        Route("GET", Regex("/timeline/api/timelines/([^/]+)/cid"), Auth.TIMELINE, timelines::byCid),
        Route("GET", Regex("/timeline/api/timelines/([^/]+)"), Auth.TIMELINE, timelines::get),
        Route("PATCH", Regex("/timeline/api/timelines/([^/]+)"), Auth.TIMELINE, timelines::patch),
        Route("DELETE", Regex("/timeline/api/timelines/([^/]+)"), Auth.TIMELINE, timelines::delete),
        Route("POST", Regex("/timeline/api/firebase/cloud-messaging/token"), Auth.TIMELINE, timelines::firebaseToken),
        Route("GET", Regex("/assets/styles"), Auth.NONE, ::styles),
        Route("GET", Regex("/assets/images/([\\w-]+)\\.png"), Auth.NONE, ::image),
        Route("GET", Regex(ROOM_PATH), Auth.VENUE, ::roomSchedule),
        Route("PUT", Regex(ROOM_PATH), Auth.VENUE, ::roomSchedule)
    )

    /** Root URL of the server, e.g. http://127.0.0.1:40123 (valid after [start]). */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** The system properties the app's network modules read their base URLs from, pointing at this server. */
    val baseUrls: Map<String, String>
        get() = mapOf(
            "kwiket.base.url" to "$baseUrl/api/",
            "listo.base.url" to "$baseUrl/timeline/api/",
            "assets.base.url" to "$baseUrl/assets/",
            "venue.reservations.base.url" to baseUrl
        )

    fun start(): StubServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.executor = executor
        server.createContext("/") { handle(it) }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath
            val matches = routes.mapNotNull { route -> route.path.matchEntire(path)?.let { route to it } }
            val match = matches.firstOrNull { it.first.method == exchange.requestMethod }
            when {
                matches.isEmpty() -> error(404, "No endpoint at $path")
                match == null -> error(405, "${exchange.requestMethod} is not served at $path")
                else -> {
                    val groups = match.second.groupValues.drop(1).map { URLDecoder.decode(it, Charsets.UTF_8) }
                    val call = Call(exchange, groups, exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                    authorize(match.first.auth, call) ?: mocked(call) { match.first.handler(call) }
                }
            }
        } catch (e: BadRequest) {
            error(400, e.message ?: "Bad request")
        } catch (e: Exception) {
            error(500, e.toString())
        }
        val bytes = reply.bytes ?: reply.body?.let { GSON.toJson(it).toByteArray() } ?: ByteArray(0)
        exchange.responseHeaders.set("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    /** Flights API token: `Authorization: <token>`; timeline API: `Authorization: Bearer <token>`; venue API: both headers set. */
    private fun authorize(auth: Auth, call: Call): Reply? {
        val header = call.header("Authorization")
        val valid = when (auth) {
            Auth.NONE -> true
            Auth.FLIGHTS -> header != null && header in flightsTokens
            Auth.TIMELINE -> header != null && header.startsWith("Bearer ") && header.removePrefix("Bearer ") in timelineTokens
            Auth.VENUE -> !header.isNullOrBlank() && !call.header("x-api-key").isNullOrBlank()
        }
        return if (valid) null else error(401, "Missing or unknown token")
    }

    /**
     * X-Mock-Response-Code: an error status is answered as such without doing the request's work; a success status
     * replaces the status of a successful answer (the app sends 202 on timeline creation and on the messaging token).
     */
    private fun mocked(call: Call, handler: () -> Reply): Reply {
        val code = call.header("X-Mock-Response-Code")?.toIntOrNull() ?: return handler()
        if (code >= 400) return error(code, "Answered with the requested status $code")
        val reply = handler()
        return if (reply.code in 200..299) Reply(code, reply.body, reply.bytes, reply.type) else reply
    }

    private fun flightsToken(call: Call): Reply {
        val app = data.json["apps"].asJsonObject["flights"].asJsonObject
        call.required("platform")
        call.required("version", allowEmpty = true)
        if (call.query["identifier"] != app["identifier"].asString || call.query["bundle"] != app["bundle"].asString)
            return error(401, "Unknown app")
        val token = UUID.randomUUID().toString().replace("-", "")
        flightsTokens += token
        return ok(mapOf("results" to listOf(mapOf("tokenKey" to token))))
    }

    private fun timelineToken(call: Call): Reply {
        val app = data.json["apps"].asJsonObject["timeline"].asJsonObject
        val body = call.json()
        if (body.str("username") != app["username"].asString || body.str("password") != app["password"].asString ||
            call.header("X-Api-Key") != app["apiKey"].asString
        ) return error(401, "Wrong credentials")
        val token = UUID.randomUUID().toString()
        timelineTokens += token
        return ok(mapOf("token" to token))
    }

    /** The theme of the data set, plus image and video styles per airport and airline pointing at this server. */
    private fun styles(call: Call): Reply {
        val styles = data.json["styles"].deepCopy().asJsonObject
        fun sources(names: List<String>, url: (String) -> String) = JsonObject().apply {
            names.forEach { name -> add(name, JsonObject().apply { addProperty("src", url(name)) }) }
        }
        styles["image"].asJsonObject.add("city", sources(data.airports.map { it.code }) { call.image("city-$it") })
        styles["image"].asJsonObject.add("airline", sources(data.airlines.map { it.code }) { call.image("airline-$it") })
        styles["video"].asJsonObject.add("city", sources(data.airports.map { it.code }) { "${call.assets}videos/city-$it.mp4" })
        styles["button"].asJsonObject.add("icon", sources(listOf("share", "map", "bag")) { call.image("icon-$it") }
            .apply { entrySet().forEach { it.value.asJsonObject.addProperty("contentMode", "scale-aspect-fit") } })
        return ok(mapOf("styles" to styles))
    }

    /**
     * A plain placeholder picture: one solid colour that follows from the image's name. A button icon is shown at its
     * own size (aspect-fit) centred over its button's label, so it is a small orange square at the left end of a
     * transparent picture as wide as the cards' buttons (592 px: 296 dp at xhdpi).
     */
    private fun image(call: Call): Reply {
        val icon = call.groups[0].startsWith("icon-")
        val picture = BufferedImage(if (icon) 592 else 96, if (icon) 48 else 64, BufferedImage.TYPE_INT_ARGB)
        picture.createGraphics().apply {
            color = if (icon) Color(0xF2, 0x8C, 0x28) else Color.getHSBColor(Math.floorMod(call.groups[0].hashCode(), 360) / 360f, 0.45f, 0.75f)
            if (icon) fillRect(24, 12, 24, 24) else fillRect(0, 0, 96, 64)
            dispose()
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(picture, "png", out)
        return Reply(200, bytes = out.toByteArray(), type = "image/png")
    }

    /**
     * GET: the bookings of a meeting room that overlap the asked range (stored ones and the room's daily ones);
     * PUT: books the range when it is free (409 when it overlaps a booking).
     */
    private fun roomSchedule(call: Call): Reply {
        val (venue, resource) = call.groups
        val room = data.json["meetingRooms"].asJsonArray.map { it.asJsonObject }
            .find { it["venue"].asString == venue && it["resource"].asString == resource }
            ?: return error(404, "No meeting room $resource at venue $venue")
        val start = call.instant(call.groups[2])
        val end = call.instant(call.groups[3])
        if (!end.isAfter(start)) throw BadRequest("The end must be after the start")
        val daily = room["dailyUtc"].asJsonArray.map { it.asJsonObject }
        val days = generateSequence(LocalDate.ofInstant(start, ZoneOffset.UTC).minusDays(1)) { it.plusDays(1) }
            .takeWhile { !it.isAfter(LocalDate.ofInstant(end, ZoneOffset.UTC)) }
        val repeated = days.flatMap { day ->
            daily.map { d ->
                Booking(resource, day.atTime(LocalTime.parse(d["start"].asString)).toInstant(ZoneOffset.UTC),
                    day.atTime(LocalTime.parse(d["end"].asString)).toInstant(ZoneOffset.UTC), d["subject"].asString, null, emptyList())
            }
        }
        val taken = (bookings.filter { it.resource == resource } + repeated)
            .filter { it.start.isBefore(end) && it.end.isAfter(start) }
            .sortedBy { it.start }
        if (call.method == "GET") {
            return ok(mapOf("data" to listOf(mapOf("resource" to resource, "name" to room["name"].asString,
                "scheduled" to taken.map { mapOf("start" to UTC.format(it.start), "end" to UTC.format(it.end), "subject" to it.subject) }))))
        }
        if (taken.isNotEmpty()) return error(409, "$resource is booked from ${UTC.format(taken[0].start)} to ${UTC.format(taken[0].end)}")
        val body = call.json()
        val booking = Booking(resource, start, end, body.str("subject"), body["location"]?.asString,
            body["attendees"]?.asJsonArray?.map { it.asString } ?: emptyList())
        bookings += booking
        return ok(mapOf("resource" to resource, "start" to UTC.format(start), "end" to UTC.format(end),
            "subject" to booking.subject, "location" to booking.location, "attendees" to booking.attendees))
    }

    companion object {
        private const val ROOM_PATH = "/v1/venue/([^/]+)/schedule-for-resource/([^/]+)/start/([^/]+)/end/([^/]+)/"
        private val UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
        internal val GSON = GsonBuilder().disableHtmlEscaping().create()

        /** Starts the server alone (on the port given as the first argument, else a free one) and prints its URLs. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.firstOrNull()?.toInt() ?: 0).start()
            println(server.baseUrl)
            server.baseUrls.forEach { (name, url) -> println("-D$name=$url") }
        }
    }
}

/** One request: its path groups, query, headers and body. */
class Call(private val exchange: HttpExchange, val groups: List<String>, val body: String) {
    val method: String get() = exchange.requestMethod
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter("=", ""), Charsets.UTF_8) }

    /** Base URL of the assets API as the client reached this server. */
    val assets: String get() = "http://${header("Host") ?: "127.0.0.1:${exchange.localAddress.port}"}/assets/"

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    fun image(name: String) = "${assets}images/$name.png"

    fun required(name: String, allowEmpty: Boolean = false): String =
        query[name]?.takeIf { allowEmpty || it.isNotBlank() } ?: throw BadRequest("Query parameter '$name' is missing")

    fun date(text: String): LocalDate = try {
        LocalDate.parse(text.take(10))
    } catch (e: Exception) {
        throw BadRequest("'$text' is not a date (yyyy-MM-dd)")
    }

    fun number(name: String): Double = required(name).toDoubleOrNull() ?: throw BadRequest("'$name' is not a number")

    fun instant(text: String): Instant = try {
        Instant.parse(text)
    } catch (e: Exception) {
        throw BadRequest("'$text' is not an ISO 8601 UTC time")
    }

    fun json(): JsonObject = try {
        JsonParser.parseString(body).asJsonObject
    } catch (e: Exception) {
        throw BadRequest("A JSON object body is expected")
    }
}

/** One answer: a status and a JSON body (any value Gson writes) or raw bytes. */
class Reply(val code: Int, val body: Any? = null, val bytes: ByteArray? = null, val type: String = "application/json; charset=utf-8")

class BadRequest(message: String) : Exception(message)

fun ok(body: Any?) = Reply(200, body)

fun error(code: Int, message: String) = Reply(code, mapOf("code" to code, "message" to message))

fun JsonObject.str(name: String): String =
    this[name]?.takeIf { it.isJsonPrimitive }?.asString ?: throw BadRequest("'$name' is missing")
