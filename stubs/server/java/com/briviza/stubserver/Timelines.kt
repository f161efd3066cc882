/*
 * Keeps timelines in memory in a concurrent map keyed by a random UUID, so they last only as long
 * as the process, and a delete only flags its entry. The list of states is fixed when a timeline
 * is created or patched: it ends in ready or unprocessable, chosen at that moment by whether every
 * trip flight matches a timetable flight by number, date and both airports. Each state read moves
 * a timeline one step on, and so does each card read made before it is ready. A card read builds a
 * nested map from the matched flights: the first flight's status can be forced by a request
 * header, and otherwise each status comes from the localtime query or the current time.
 */
package com.briviza.stubserver

import com.briviza.stubserver.StubData.Companion.LOCAL
import com.briviza.stubserver.StubData.Companion.distanceKm
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt

/**
 * Stand-in for the timeline resources of the timeline API (`ListoApi`: `timelines/...`, `firebase/...`): a timeline is
 * created from a trip's flights, steps through its states to ready over successive reads (to unprocessable when a
 * flight is not in the timetable), is read as cards built from those flights (every card body type and every card
 * action the app renders and handles), and is patched, deleted and listed by cid.
 */
class Timelines(private val data: StubData, private val flights: Flights) {

    private data class TripFlight(val number: String, val date: LocalDate, val origin: String, val destination: String)

    private inner class Timeline(val id: String, val cid: String) {
        val createdAt: LocalDateTime = LocalDateTime.now()
        var updatedAt: LocalDateTime = createdAt
        var trip: List<TripFlight> = emptyList()
        var steps: List<String> = emptyList()
        var step = 0
        var read = false
        var deleted = false
        val state: String get() = if (deleted) "deletion" else steps[step]
        val flights: List<StubData.Flight?>
            get() = trip.map { t -> data.flight(t.number, t.date)?.takeIf { it.rule.from == t.origin && it.rule.to == t.destination } }

        fun restart(trip: List<TripFlight>, first: String) {
            this.trip = trip
            steps = listOf(first, "processing", if (flights.all { it != null }) "ready" else "unprocessable")
            step = 0
            updatedAt = LocalDateTime.now()
        }

        fun advance() {
            if (step == steps.size - 1) return
            step++
            updatedAt = LocalDateTime.now()
        }

        fun summary() = mapOf("id" to id, "cid" to cid, "state" to state, "createdAt" to LOCAL.format(createdAt), "updatedAt" to LOCAL.format(updatedAt))
    }

    private val timelines = ConcurrentHashMap<String, Timeline>()
    private val messagingTokens = ConcurrentHashMap<String, String>()

    private fun tripOf(body: JsonObject): List<TripFlight> {
        val list = body["flights"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }
        if (list.isNullOrEmpty()) throw BadRequest("A trip needs flights")
        return list.map {
            val date = it.str("date")
            TripFlight(it.str("number").uppercase(), LocalDate.parse(date.take(10)), it.str("origin").uppercase(), it.str("destination").uppercase())
        }
    }

    private fun find(call: Call): Timeline? = timelines[call.groups[0]]?.takeUnless { it.deleted }

    /** 201 with the new id; 409 when the cid already has a timeline of the same flights. */
    fun create(call: Call): Reply {
        val body = call.json()
        val cid = body.str("cid")
        val trip = tripOf(body)
        if (timelines.values.any { !it.deleted && it.cid == cid && it.trip == trip }) return error(409, "This trip already has a timeline")
        val timeline = Timeline(UUID.randomUUID().toString(), cid).apply { restart(trip, "creating") }
        timelines[timeline.id] = timeline
        return Reply(201, mapOf("id" to timeline.id))
    }

    /** The current state; each read moves a timeline one step on (creating or updating, processing, ready). */
    fun state(call: Call): Reply {
        val timeline = timelines[call.groups[0]] ?: return error(404, "No timeline ${call.groups[0]}")
        val reply = ok(mapOf("state" to timeline.state, "updatedAt" to LOCAL.format(timeline.updatedAt)))
        timeline.advance()
        return reply
    }

    /**
     * The cards of a ready timeline; 503 while it is still being prepared (the read moves it on), 422 when
     * unprocessable. X-Mock-Response-Name names the status the first flight shows (one of [STATUSES]).
     */
    fun get(call: Call): Reply {
        val timeline = find(call) ?: return error(404, "No timeline ${call.groups[0]}")
        val name = call.header("X-Mock-Response-Name")
        if (name != null && name !in STATUSES) return error(404, "No response named '$name'; names: ${STATUSES.keys}")
        return when (timeline.state) {
            "ready" -> ok(build(timeline, call)).also { timeline.read = true }
            "unprocessable" -> error(422, "A flight of this trip is not in the timetable")
            else -> error(503, "The timeline is being prepared").also { timeline.advance() }
        }
    }

    fun patch(call: Call): Reply {
        val timeline = find(call) ?: return error(404, "No timeline ${call.groups[0]}")
        timeline.restart(tripOf(call.json()), "updating")
        return ok(timeline.summary())
    }

    fun delete(call: Call): Reply {
        val timeline = find(call) ?: return error(404, "No timeline ${call.groups[0]}")
        timeline.deleted = true
        return Reply(204)
    }

    fun byCid(call: Call) = ok(timelines.values.filter { it.cid == call.groups[0] && !it.deleted }.sortedBy { it.createdAt }
        .map { it.summary() - "cid" + ("isNew" to !it.read) })

    fun firebaseToken(call: Call): Reply {
        val id = call.required("id")
        val token = call.json().str("fcmToken").takeIf { it.isNotBlank() } ?: throw BadRequest("'fcmToken' is empty")
        messagingTokens[id] = token
        return Reply(201, mapOf("fcmToken" to token))
    }

    private fun build(timeline: Timeline, call: Call): Map<String, Any?> {
        val trip = timeline.flights.filterNotNull()
        val now = call.query["localtime"]?.let {
            try {
                LocalDateTime.parse(it, LOCAL).atZone(ZoneId.systemDefault()).toInstant()
            } catch (e: Exception) {
                throw BadRequest("'localtime' is not yyyy-MM-dd'T'HH:mm:ss")
            }
        } ?: Instant.now()
        val statuses = trip.mapIndexed { i, f -> status(f, now, if (i == 0) call.header("X-Mock-Response-Name") else null) }
        return mapOf(
            "id" to timeline.id, "cid" to timeline.cid,
            "createdAt" to LOCAL.format(timeline.createdAt), "updatedAt" to LOCAL.format(timeline.updatedAt),
            "data" to mapOf(
                "aircraft" to trip.map { it.rule.aircraft }.distinct().associateWith {
                    mapOf("iata" to it, "type" to data.aircraft(it)!!.name, "logo" to call.image("aircraft-$it"))
                },
                "airlines" to trip.map { data.airline(it.rule.airline)!! }.distinct().associate {
                    it.code to mapOf("type" to it.code, "name" to it.name, "country" to it.country,
                        "picto" to call.image("airline-${it.code}"), "logo" to call.image("airline-${it.code}"))
                },
                "airports" to trip.flatMap { listOf(it.origin, it.destination) }.distinctBy { it.code }.associate {
                    it.code to mapOf("name" to it.name, "city" to it.city, "country" to it.country, "iata" to it.code,
                        "icao" to it.icao, "latitude" to it.lat, "longitude" to it.lng)
                },
                "flights" to trip.associate {
                    it.id to mapOf("number" to it.rule.designator, "date" to LOCAL.format(it.departure), "origin" to it.rule.from,
                        "destination" to it.rule.to, "aircraft" to it.rule.aircraft, "airline" to it.rule.airline)
                }
            ),
            "timeline" to mapOf(
                "overview" to mapOf("statuses" to statuses.mapIndexed { i, s -> "${i + 1}" to s - "code" }.toMap()),
                "cards" to Cards(trip, statuses, call).all()
            )
        )
    }

    /** A flight's status at a time, or the one named by the mock response name. */
    private fun status(flight: StubData.Flight, now: Instant, named: String?): Map<String, String?> {
        val departs = flight.departure.toInstant()
        val code = named ?: when {
            now.isBefore(departs.minusSeconds(24 * 3600)) -> "scheduled"
            now.isBefore(departs.minusSeconds(40 * 60)) -> "checkin"
            now.isBefore(departs) -> "boarding"
            now.isBefore(flight.arrival.toInstant()) -> "departed"
            else -> "landed"
        }
        val actual = if (code == "delayed") flight.departure.plusMinutes(DELAY_MINUTES) else flight.departure
        return mapOf("number" to flight.rule.designator, "code" to code, "status" to STATUSES[code],
            "initialDepartureDate" to LOCAL.format(flight.departure), "actualDepartureDate" to if (code == "cancelled") null else LOCAL.format(actual))
    }

    /** The cards of one trip: x cards in order, each with its chain of y cards below it. */
    private inner class Cards(val trip: List<StubData.Flight>, val statuses: List<Map<String, String?>>, val call: Call) {
        private val key = trip.first().rule.designator.lowercase()
        private val home = trip.first().origin
        private val end = trip.last().destination
        private val hhmm = DateTimeFormatter.ofPattern("HH:mm")

        fun all(): List<Map<String, Any?>> {
            val columns = mutableListOf<Pair<Map<String, Any?>, List<Map<String, Any?>>>>()
            columns += card("welcome", "welcome_${key}_en", welcome(), call.image("city-${end.code}")) to emptyList()
            trip.forEachIndexed { i, f ->
                val n = i + 1
                val airportCard = "airport${n}_${f.origin.code.lowercase()}_en"
                columns += card("flight", "flight${n}_${f.rule.designator.lowercase()}_en", flight(f, statuses[i], airportCard)) to listOf(
                    card("airport", airportCard, airport(f)),
                    card("baggage", "baggage${n}_${f.rule.designator.lowercase()}_en", baggage(f)),
                    card("entry", "entry${n}_${f.destination.code.lowercase()}_en", entry(f))
                )
            }
            columns += card("destination", "destination_${end.code.lowercase()}_en", destination()) to emptyList()
            columns += card("feedback", "feedback_${key}_en", feedback()) to emptyList()

            val ids = columns.map { it.first["id"] as String }
            return columns.flatMapIndexed { i, (x, ys) ->
                val xCard = x + ("position" to position("x", ids.getOrNull(i - 1), ids.getOrNull(i + 1)))
                val yIds = ys.map { it["id"] as String }
                listOf(xCard) + ys.mapIndexed { j, y ->
                    y + ("position" to position("y", if (j == 0) ids[i] else yIds[j - 1], yIds.getOrNull(j + 1)))
                }
            }
        }

        private fun card(type: String, id: String, body: Map<String, Any?>, background: String? = null) =
            mapOf("id" to id, "type" to type, "body" to body, "backgroundImageSource" to background)

        private fun position(axis: String, before: String?, after: String?) = mapOf("axis" to axis, "cardBefore" to before, "cardAfter" to after)

        private fun welcome() = view("card card/dark", listOf(
            image("image/cover image/city/${end.code}", c("top"), c("left"), c("right"), c("height", 160)),
            view("card/glass", listOf(text("Trip to <b>${end.city}</b>", "text/title text/light", attrs = mapOf("b" to "text/highlight"))),
                c("top", 112), c("left", 16), c("right", 16)),
            text("${trip.size} flight(s): ${trip.joinToString(" · ") { it.rule.designator }}", "text/body text/light", c("top", 176), c("left", 16), c("right", 16)),
            text(LOCAL.format(trip.first().departure), "text/caption text/light", c("top", 204), c("left", 16), format = "dateFromNow"),
            button("Share trip", action("app://share-intent", "share_trip",
                "sharingText" to "I'm flying from ${home.city} to ${end.city} on ${trip.first().date}.", "sharingImage" to call.image("city-${end.code}")),
                "button/secondary", "button/label button/label/dark", "button/icon/share",
                arrayOf(c("left", 16), c("right", 16), c("bottom", 16), c("height", 44)))
        ))

        private fun flight(f: StubData.Flight, status: Map<String, String?>, airportCard: String): Map<String, Any?> {
            val airline = data.airline(f.rule.airline)!!
            val statusLine = when (status["code"]) {
                "delayed" -> "${status["status"]}: <old>${hhmm.format(f.departure)}</old> ${status["actualDepartureDate"]!!.takeLast(8).take(5)}"
                "cancelled" -> "<red>${status["status"]}</red>"
                else -> status["status"]!!
            }
            return view("card", listOf(
                stack("stack/row", listOf(
                    text(f.origin.code, "text/title"),
                    image("image/logo image/airline/${airline.code}", c("width", 32), c("height", 32)),
                    text(f.destination.code, "text/title")
                ), c("top", 16), c("left", 16), c("right", 16), inline = mapOf("backgroundColor" to "F4F6F9", "roundedCorners" to 8)),
                stack("stack/column", listOf(
                    text("<b>${f.rule.designator}</b> ${airline.name} · ${data.aircraft(f.rule.aircraft)!!.name}", "text/body", attrs = mapOf("b" to "text/highlight")),
                    text("Departs ${hhmm.format(f.departure)} from terminal ${f.rule.fromTerminal}, gate <g>${f.gate}</g>", "text/body", attrs = mapOf("g" to "text/highlight")),
                    text("Arrives ${hhmm.format(f.arrival)} at terminal ${f.rule.toTerminal}", "text/body"),
                    text(statusLine, "text/caption", attrs = when (status["code"]) {
                        "delayed" -> mapOf("old" to "text/strike")
                        "cancelled" -> mapOf("red" to "text/highlight")
                        else -> null
                    }),
                    spacer("spacer/line", c("height", 1)),
                    stack("stack/row", listOf(
                        button("Boarding pass", action("app://boarding-pass", "boarding_pass", "flight" to f.rule.designator, "date" to f.date.toString())),
                        button("Airport", action("app://cards/$airportCard", "open_airport_card", "share" to "yes",
                            "shareText" to "${f.rule.designator} leaves ${f.origin.name} from gate ${f.gate}."),
                            "button/secondary", "button/label button/label/dark")
                    ))
                ), c("top", 72), c("left", 16), c("right", 16), c("bottom", 16))
            ))
        }

        private fun airport(f: StubData.Flight): Map<String, Any?> {
            val o = f.origin
            val away = call.query["geolocation"]?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }
                ?.let { " You are ${distanceKm(it[0], it[1], o.lat, o.lng).roundToInt()} km away." } ?: ""
            val indoor = action("app://indoor-navigation-dorvomex", "indoor_navigation", "iata" to o.code, "search" to "Gate ${f.gate}")
            return view("card", listOf(
                image("image/cover image/city/${o.code}", c("top"), c("left"), c("right"), c("height", 120)),
                text(o.name, "text/title", c("top", 132), c("left", 16), c("right", 16)),
                text("Gate ${f.gate} is in terminal ${f.rule.fromTerminal}. Find it on the <u><nav>airport map</nav></u> or get to the " +
                    "airport with <u><maps>your maps app</maps></u>.$away", "text/body", c("top", 168), c("left", 16), c("right", 16),
                    attrs = mapOf("u" to "text/link", "nav" to indoor, "maps" to action("app://external-app-navigation", "external_navigation",
                        "destinationLat" to "${o.lat}", "destinationLong" to "${o.lng}", "destinationName" to o.name, "destinationAddress" to o.address))),
                button("Open the airport map", indoor, iconStyle = "button/icon/map", constraints = arrayOf(c("left", 16), c("right", 16), c("bottom", 16), c("height", 44)))
            ))
        }

        private fun baggage(f: StubData.Flight): Map<String, Any?> {
            val airline = data.airline(f.rule.airline)!!
            return view("card card/tint", listOf(
                text("Cabin bag on ${airline.name}", "text/title", c("top", 16), c("left", 16), c("right", 16)),
                text("Allowed: <b>${airline.cabinBag}</b>. Checked bags in economy: ${data.fares["baggage"].asJsonObject["E"].asString}.",
                    "text/body", c("top", 56), c("left", 16), c("right", 16), attrs = mapOf("b" to "text/highlight")),
                spacer("spacer/line", c("top", 120), c("left", 16), c("right", 16), c("height", 1)),
                button("Measure your bag", action("app://methods/ar-bag-size-limits", "bag_size_limits", "airline" to airline.code, "limits" to airline.cabinBag),
                    iconStyle = "button/icon/bag", constraints = arrayOf(c("left", 16), c("right", 16), c("bottom", 16), c("height", 44)))
            ))
        }

        private fun entry(f: StubData.Flight): Map<String, Any?> {
            val entry = flights.Entry(f.origin, f.destination)
            val source = entry.measures.firstOrNull()
            val lines = entry.measures.joinToString("\n") { "• ${it.str("title")}: ${it.str("description")}" }.ifEmpty { "No entry rules are known." }
            return view("card", listOf(
                text("Entering ${f.destination.country}", "text/title", c("top", 16), c("left", 16), c("right", 16)),
                text("<b>${entry.status.replace('_', ' ').lowercase()}</b>\n$lines", "text/body", c("top", 56), c("left", 16), c("right", 16),
                    attrs = mapOf("b" to "text/highlight")),
                stack("stack/column", listOfNotNull(
                    source?.let {
                        text("Source: <src>${it.str("sourceTitle")}</src>", "text/caption",
                            attrs = mapOf("src" to action(it.str("sourceUrl"), "entry_source", "mode" to "browser")))
                    },
                    stack("stack/row", listOf(
                        button("Nationality", action("app://component-edit-nationality", "edit_nationality",
                            "message" to "The rules shown are those for travellers from ${f.origin.country}.")),
                        button("Report incident", action("app://report-incident", "report_incident", "recipients" to "${data.airline(f.rule.airline)!!.name} customer care",
                            "subject" to "Incident on ${f.rule.designator} ${f.date}", "body" to "Flight ${f.rule.designator} from ${f.origin.code} to ${f.destination.code}."),
                            "button/secondary", "button/label button/label/dark")
                    ))
                ), c("left", 16), c("right", 16), c("bottom", 16))
            ))
        }

        private fun destination(): Map<String, Any?> {
            val guide = "https://en.wikipedia.org/wiki/${end.city.replace(' ', '_')}"
            val video = "${call.assets}videos/city-${end.code}.mp4"
            val places = trip.flatMap { listOf(it.origin, it.destination) }.distinctBy { it.code }
            return view("card", listOf(
                text("Discover ${end.city}", "text/title", c("top", 16), c("left", 16), c("right", 16)),
                mapOf("type" to "scroll", "style" to "scroll/gallery", "constraints" to listOf(c("top", 56), c("left"), c("right"), c("height", 170)),
                    "contentInset" to listOf(c("left", 16), c("right", 16)),
                    "content" to places.map { a ->
                        stack("stack/column", listOf(image("image/cover image/city/${a.code}", c("height", 120)), text("${a.city}, ${a.country}", "text/body")))
                    }),
                mapOf("type" to "video", "style" to "video/destination video/city/${end.code}",
                    "constraints" to listOf(c("top", 236), c("left", 16), c("right", 16), c("height", 180))),
                stack("stack/row", listOf(
                    button("Watch full screen", action(video, "destination_video", "mode" to "video")),
                    button("City guide", action(guide, "city_guide", "mode" to "webview"), "button/secondary", "button/label button/label/dark")
                ), c("top", 428), c("left", 16), c("right", 16)),
                text("Or read the guide in <link>your browser</link>.", "text/body", c("left", 16), c("right", 16), c("bottom", 16),
                    attrs = mapOf("link" to action(guide, "city_guide_browser", "mode" to "browser")))
            ))
        }

        private fun feedback(): Map<String, Any?> {
            val id = "feedback_$key"
            return view("card", listOf(
                text("How is the app doing on this trip?", "text/title text/center", c("top", 16), c("left", 16), c("right", 16)),
                mapOf("type" to "feedback", "id" to id, "style" to "feedback/box", "ratingTagsStyleName" to "feedback/tags",
                    "constraints" to listOf(c("top", 64), c("left", 16), c("right", 16)),
                    "lowRatingText" to "What went wrong?", "highRatingText" to "What did you like?",
                    "lowRatingTags" to listOf("Missing information", "Wrong times", "Hard to use"),
                    "highRatingTags" to listOf("Clear", "Useful reminders", "Good maps")),
                button("Send and refresh", action("app://methods/refresh-timeline", "refresh_timeline", "ids" to id, "showLoader" to "yes",
                    "message" to "Thank you! Your timeline is up to date."), constraints = arrayOf(c("left", 16), c("right", 16), c("bottom", 16), c("height", 44)))
            ))
        }

        private fun c(anchor: String, constant: Int = 0) = mapOf("anchor" to anchor, "constant" to constant)

        private fun view(style: String, content: List<Map<String, Any?>>, vararg constraints: Map<String, Any>) =
            mapOf("type" to "view", "style" to style, "content" to content, "constraints" to constraints.toList())

        private fun stack(style: String, content: List<Map<String, Any?>>, vararg constraints: Map<String, Any>, inline: Map<String, Any>? = null) =
            mapOf("type" to "stack", "style" to style, "content" to content, "constraints" to constraints.toList(), "inlineStyle" to inline)

        private fun text(text: String, style: String, vararg constraints: Map<String, Any>, attrs: Map<String, Any>? = null, format: String? = null) =
            mapOf("type" to "text", "style" to style, "text" to text, "attributes" to attrs, "format" to format, "constraints" to constraints.toList())

        private fun image(style: String, vararg constraints: Map<String, Any>) = mapOf("type" to "image", "style" to style, "constraints" to constraints.toList())

        private fun spacer(style: String, vararg constraints: Map<String, Any>) = mapOf("type" to "spacer", "style" to style, "constraints" to constraints.toList())

        private fun button(
            label: String, action: Map<String, Any?>, style: String = "button/primary", labelStyle: String = "button/label",
            iconStyle: String? = null, constraints: Array<Map<String, Any>> = emptyArray()
        ) = mapOf("type" to "button", "style" to style, "iconStyle" to iconStyle, "label" to text(label, labelStyle), "action" to action,
            "constraints" to constraints.toList())

        private fun action(url: String, name: String, vararg parameters: Pair<String, String>) =
            mapOf("mode" to "redirect", "url" to url, "name" to name, "parameters" to parameters.toMap())
    }

    companion object {
        private const val DELAY_MINUTES = 45L

        /** Flight statuses by the names X-Mock-Response-Name may give. */
        val STATUSES = linkedMapOf(
            "scheduled" to "Scheduled", "checkin" to "Check-in open", "boarding" to "Boarding", "departed" to "Departed",
            "landed" to "Landed", "delayed" to "Delayed $DELAY_MINUTES min", "cancelled" to "Cancelled"
        )
    }
}
