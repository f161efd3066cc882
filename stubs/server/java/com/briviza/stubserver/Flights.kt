package com.briviza.stubserver

import com.briviza.stubserver.StubData.Airport
import com.briviza.stubserver.StubData.Companion.LOCAL
import com.briviza.stubserver.StubData.Companion.distanceKm
import com.briviza.stubserver.StubData.Companion.minutes
import com.briviza.stubserver.StubData.Companion.round2
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLEncoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the flight, airport and entry-rule answers of the flights API (`KwiketApi`: airport details, route
 * search with prices, booking links, flights by number) and of the timeline API (`ListoApi`: airport search by text and
 * by position, destinations with entry rules, schedules), all computed from [StubData]'s timetable.
 */
class Flights(private val data: StubData) {

    private class Search(val cabin: String, val adults: Int, val children: Int, val infants: Int, val routes: Map<String, List<List<StubData.Flight>>>)

    private class Price(val base: Double, val taxes: Double) {
        val total get() = base + taxes
    }

    /** What a traveller from one airport's country meets on entering another's, and on coming back. */
    data class Overview(
        val pcrTestBeforeDeparture: Boolean, val pcrTestOnArrival: Boolean, val pcrTestBeforeReturn: Boolean,
        val pcrTestOnReturn: Boolean, val quarantineDaysOnArrival: Int, val quarantineDaysOnReturn: Int
    )

    inner class Entry(val origin: Airport, val destination: Airport) {
        private val rules = rules(destination.iso3, origin.country)
        private val returnRules = rules(origin.iso3, destination.country) ?: emptyList()
        private fun stage(list: List<JsonObject>, vararg subCategories: String) = list.filter { it["subCategory"]?.asString in subCategories }
        val beforeDeparture = stage(rules ?: emptyList(), "BEFORE_DEPARTURE", "BOARDING", "IN_FLIGHT", "BEFORE_ARRIVAL")
        val onArrival = stage(rules ?: emptyList(), "ON_ARRIVAL", "ENTRY", "IN_AIRPORT", "DOMESTIC")
        val onTransit = stage(rules ?: emptyList(), "TRANSIT")
        val measures: List<JsonObject> get() = rules ?: emptyList()
        val status: String = when {
            rules == null -> "UNKNOWN"
            rules.any { it.str("category") == "NO_ENTRY" } -> "COMPLETELY_CLOSED"
            rules.any { it.str("category") in RESTRICTING } -> "PARTIALLY_CLOSED"
            else -> "NO_RESTRICTION"
        }
        val overview = Overview(
            beforeDeparture.any { it.str("category") == "COVID_19_TEST" }, onArrival.any { it.str("category") == "COVID_19_TEST" },
            stage(returnRules, "BEFORE_DEPARTURE", "BEFORE_ARRIVAL").any { it.str("category") == "COVID_19_TEST" },
            stage(returnRules, "ON_ARRIVAL", "ENTRY").any { it.str("category") == "COVID_19_TEST" },
            onArrival.maxOfOrNull { it["days"]?.asInt ?: 0 } ?: 0, returnRules.maxOfOrNull { it["days"]?.asInt ?: 0 } ?: 0
        )

        fun dto() = mapOf(
            "iata" to destination.code, "name" to destination.name, "city" to destination.city, "cityCode" to destination.cityCode,
            "metropolitanCode" to destination.metro, "country" to destination.country, "countryIsoAlpha3" to destination.iso3,
            "entryStatus" to status, "label" to "${destination.city} (${destination.code})",
            "measures" to mapOf("label" to destination.country, "beforeDeparture" to beforeDeparture.map(this::measure),
                "onArrival" to onArrival.map(this::measure), "onTransit" to onTransit.map(this::measure), "onReturn" to returnRules.map(this::measure)),
            "measuresOverview" to overview
        )

        private fun measure(rule: JsonObject) = rule.deepCopy().apply {
            remove("days")
            if (!has("includedOriginCountryNames")) add("includedOriginCountryNames", JsonArray())
        }
    }

    private val searches = ConcurrentHashMap<String, Search>()

    /** Entry rules of a country that apply to travellers from another; null when the data set has none for it. */
    private fun rules(iso3: String, fromCountry: String): List<JsonObject>? =
        data.json["entryRules"].asJsonObject[iso3]?.asJsonArray?.map { it.asJsonObject }?.filter { rule ->
            rule["includedOriginCountryNames"]?.asJsonArray?.any { it.asString == fromCountry } ?: true
        }

    fun airportDto(a: Airport, call: Call) = mapOf(
        "airportName" to a.name, "cityName" to a.city, "countryName" to a.country, "code" to a.code,
        "gmt" to a.zoneId.rules.getOffset(Instant.now()).totalSeconds / 3600.0, "latitude" to a.lat, "longitude" to a.lng,
        "texts" to listOf("${a.name} serves ${a.city}, ${a.country}."), "photos" to listOf(call.image("city-${a.code}"))
    )

    fun airlineDto(code: String, call: Call) = data.airline(code)!!.let {
        mapOf("code" to it.code, "name" to it.name, "icao" to it.icao, "logo" to call.image("airline-${it.code}"), "picto" to call.image("airline-${it.code}"))
    }

    private fun aircraftNames(flights: List<StubData.Flight>) =
        flights.map { it.rule.aircraft }.distinct().associateWith { data.aircraft(it)!!.name }

    private fun airportsOf(flights: List<StubData.Flight>, call: Call) =
        flights.flatMap { listOf(it.origin, it.destination) }.distinctBy { it.code }.map { airportDto(it, call) }

    private fun airlinesOf(flights: List<StubData.Flight>, call: Call) = flights.map { it.rule.airline }.distinct().map { airlineDto(it, call) }

    // --- flights API

    fun airportDetails(call: Call) = ok(mapOf("results" to listOfNotNull(data.airport(call.groups[0])?.let { airportDto(it, call) })))

    /**
     * Routes between two airports on the asked dates (direct, or with one change of 45 min to 6 h), with seats left in
     * the cabin for the passengers, priced per passenger type, cheapest first; a price map of the days around them.
     */
    fun findRoutes(call: Call): Reply {
        val origin = data.airport(call.required("origin")) ?: throw BadRequest("Unknown origin")
        val destination = data.airport(call.required("destination")) ?: throw BadRequest("Unknown destination")
        if (origin == destination) throw BadRequest("Origin and destination are the same")
        val departure = call.date(call.required("date1"))
        val back = call.query["date2"]?.takeIf { it.isNotEmpty() }?.let { call.date(it) }
        val cabin = call.required("cabinClass").takeIf { data.fares["cabin"].asJsonObject.has(it) } ?: throw BadRequest("Unknown cabin class")
        val search = Search(cabin, call.number("adults").toInt(), call.number("children").toInt(), call.number("infants").toInt(), emptyMap())
        if (search.adults < 1 || search.infants > search.adults) throw BadRequest("At least one adult, and one adult per infant")
        val currency = call.required("currency")
        val rate = data.currencies[currency] ?: throw BadRequest("Currency $currency is not served")
        if (back != null && back.isBefore(departure)) throw BadRequest("The return is before the departure")

        val outbound = itineraries(origin.code, destination.code, departure, search)
        val inbound = back?.let { itineraries(destination.code, origin.code, it, search) }
        val routes = (if (inbound == null) outbound.map { listOf(it) } else outbound.flatMap { out ->
            inbound.filter { minutes(out.last().arrival, it.first().departure) >= 120 }.map { listOf(out, it) }
        }).sortedWith(compareBy({ price(it, search).total }, { legs -> legs.sumOf { travelTime(it) } })).take(20)
        val searchId = UUID.randomUUID().toString()
        searches[searchId] = Search(cabin, search.adults, search.children, search.infants, routes.associateBy { routeId(it) })

        val used = routes.flatten().flatten().distinctBy { it.id }
        return ok(mapOf("results" to listOf(mapOf(
            "searchId" to searchId,
            "priceMap" to priceMap(origin.code, destination.code, departure, back, search, currency, rate),
            "routes" to routes.map { legs ->
                val price = price(legs, search)
                mapOf("id" to routeId(legs), "isDirect" to legs.all { it.size == 1 }, "travelTime" to legs.sumOf { travelTime(it) },
                    "bookingCurrency" to "EUR", "chosenCurrency" to currency,
                    "prices" to mapOf("EUR" to round2(price.total), currency to round2(price.total * rate)),
                    "basePrice" to mapOf("currency" to currency, "amount" to round2(price.base * rate)),
                    "taxes" to mapOf("currency" to currency, "amount" to round2(price.taxes * rate)),
                    "legs" to legs.map { legId(it) })
            },
            "legs" to routes.flatten().distinctBy { legId(it) }.map { leg ->
                mapOf("id" to legId(leg), "travelTime" to travelTime(leg), "baggage" to data.fares["baggage"].asJsonObject[cabin].asString,
                    "flightReferences" to leg.map {
                        mapOf("flightId" to it.id, "classOfService" to data.fares["classOfService"].asJsonObject[cabin].asString,
                            "ticketsAvailable" to it.seatsLeft(cabin).toString())
                    })
            },
            "flights" to used.map {
                mapOf("id" to it.id, "airline" to it.rule.airline, "flightNumber" to it.rule.number, "aircraft" to it.rule.aircraft,
                    "origin" to it.rule.from, "destination" to it.rule.to, "originTerminal" to it.rule.fromTerminal,
                    "destinationTerminal" to it.rule.toTerminal, "departureTime" to LOCAL.format(it.departure),
                    "arrivalTime" to LOCAL.format(it.arrival), "cabinClass" to cabin, "flightTime" to it.rule.minutes)
            },
            "airlines" to airlinesOf(used, call), "airports" to airportsOf(used, call), "aircrafts" to aircraftNames(used)
        ))))
    }

    private fun itineraries(from: String, to: String, date: LocalDate, search: Search): List<List<StubData.Flight>> {
        val connect = data.fares["connectMinutes"].asJsonArray.map { it.asLong }
        val direct = data.flightsOn(date, from, to).map { listOf(it) }
        val oneStop = data.flightsOn(date, from).filter { it.rule.to != to }.flatMap { first ->
            val day = first.arrival.toLocalDate()
            (data.flightsOn(day, first.rule.to, to) + data.flightsOn(day.plusDays(1), first.rule.to, to))
                .filter { minutes(first.arrival, it.departure) in connect[0]..connect[1] }
                .map { listOf(first, it) }
        }
        return (direct + oneStop).filter { leg -> leg.all { it.seatsLeft(search.cabin) >= search.adults + search.children } }
    }

    private fun price(legs: List<List<StubData.Flight>>, search: Search): Price {
        val fares = data.fares
        val passengers = search.adults + search.children * fares["child"].asDouble + search.infants * fares["infant"].asDouble
        val segments = legs.sumOf { it.size }
        return Price(legs.flatten().sumOf { it.adultFare(search.cabin) } * passengers,
            fares["taxPerSegmentEur"].asDouble * (search.adults + search.children) * segments)
    }

    private fun priceMap(from: String, to: String, departure: LocalDate, back: LocalDate?, search: Search, currency: String, rate: Double) =
        (-3L..3L).map { departure.plusDays(it) }.mapNotNull { day ->
            itineraries(from, to, day, search).minOfOrNull { price(listOf(it), search).total }?.let { cheapest ->
                mapOf("date" to day.toString(), "fromPrice" to mapOf("currency" to currency, "amount" to round2(cheapest * rate)),
                    "returnDates" to (back?.let { (-3L..3L).map { d -> it.plusDays(d) } } ?: emptyList()).filter { !it.isBefore(day) }.mapNotNull { r ->
                        itineraries(to, from, r, search).minOfOrNull { price(listOf(it), search).total }?.let {
                            mapOf("date" to r.toString(), "fromPrice" to mapOf("currency" to currency, "amount" to round2(it * rate)), "returnDates" to emptyList<Any>())
                        }
                    })
            }
        }

    private fun legId(leg: List<StubData.Flight>) = leg.joinToString("_") { it.id }
    private fun routeId(legs: List<List<StubData.Flight>>) = legs.joinToString("__") { legId(it) }
    private fun travelTime(leg: List<StubData.Flight>) = minutes(leg.first().departure, leg.last().arrival)

    /** A link to the first airline's site carrying the route's flights, dates and passengers. */
    fun bookingLink(call: Call): Reply {
        val search = searches[call.required("searchId")] ?: return error(404, "Unknown search")
        val legs = search.routes[call.required("routeId")] ?: return error(404, "Unknown route")
        val first = legs.first().first()
        val airline = data.airline(first.rule.airline)!!
        val query = listOf(
            "origin" to first.rule.from, "destination" to legs.first().last().rule.to, "departure" to first.date.toString(),
            "return" to legs.getOrNull(1)?.first()?.date?.toString(), "adults" to "${search.adults}", "children" to "${search.children}",
            "infants" to "${search.infants}", "cabin" to search.cabin, "flights" to legs.flatten().joinToString(",") { it.rule.designator }
        ).filter { it.second != null }.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, Charsets.UTF_8)}" }
        val passengers = search.adults + search.children + search.infants
        return ok(mapOf("results" to listOf(mapOf("airline" to airline.name,
            "message" to "$passengers passenger(s), ${legs.flatten().size} flight(s) with ${airline.name}", "deepLink" to "${airline.website}?$query"))))
    }

    /** The timetable flights matching a JSON list of airline, number and date (and origin / destination when given). */
    fun flightsByNumbers(call: Call): Reply {
        val asked = try {
            JsonParser.parseString(call.required("flights")).asJsonArray.map { it.asJsonObject }
        } catch (e: Exception) {
            throw BadRequest("'flights' must be a JSON list")
        }
        val records = asked.mapNotNull { info ->
            val date = call.date(info.str("departureDate"))
            val number = info.str("flightNumber").trimStart('0')
            val found = data.timetable.filter { rule ->
                rule.airline.equals(info.str("airline"), ignoreCase = true) && rule.number.trimStart('0') == number && rule.fliesOn(date) &&
                    (info["origin"]?.asString ?: rule.from) == rule.from && (info["destination"]?.asString ?: rule.to) == rule.to
            }.map { data.Flight(it, date) }
            if (found.isEmpty()) null else record(found, info.toString(), call)
        }
        return ok(mapOf("results" to records))
    }

    private fun record(flights: List<StubData.Flight>, seed: String, call: Call): Map<String, Any?> {
        val airline = data.airline(flights[0].rule.airline)!!
        val hash = Math.floorMod(seed.hashCode().toLong(), 26L * 26 * 26 * 26 * 26 * 26)
        val pnr = (0 until 6).map { 'A' + (hash / Math.pow(26.0, it.toDouble()).toLong() % 26).toInt() }.joinToString("")
        return mapOf("_id" to flights[0].id, "universalRecord" to pnr,
            "tickets" to listOf(mapOf("ticketInfo" to mapOf(
                "iataNumber" to airline.ticketPrefix, "number" to airline.ticketPrefix + "%010d".format(hash * 7919 % 10_000_000_000),
                "status" to "OPEN",
                "coupons" to flights.mapIndexed { i, f ->
                    mapOf("number" to i + 1, "airline" to f.rule.airline, "flightNumber" to f.rule.number, "origin" to f.rule.from,
                        "destination" to f.rule.to, "departureTerminal" to f.rule.fromTerminal, "arrivalTerminal" to f.rule.toTerminal,
                        "departureDate" to LOCAL.format(f.departure), "arrivalDate" to LOCAL.format(f.arrival), "aircraft" to f.rule.aircraft,
                        "status" to "OK", "flightTime" to f.rule.minutes)
                }))),
            "airlines" to airlinesOf(flights, call), "airports" to airportsOf(flights, call), "aircrafts" to aircraftNames(flights))
    }

    // --- timeline API

    /** Airports whose code, city or name holds the text (best matches first); with noMetro=false also metropolitan areas. */
    fun airportsByText(call: Call): Reply {
        val text = call.required("text", allowEmpty = true).trim().lowercase()
        if (text.isEmpty()) return ok(mapOf("results" to emptyList<Any>()))
        fun rank(a: Airport) = when {
            a.code.lowercase() == text -> 0
            a.code.lowercase().startsWith(text) -> 1
            a.city.lowercase().startsWith(text) -> 2
            a.name.lowercase().contains(text) || a.city.lowercase().contains(text) -> 3
            else -> null
        }
        val airports = data.airports.mapNotNull { a -> rank(a)?.let { a to it } }.sortedWith(compareBy({ it.second }, { it.first.code }))
        val metros = if (call.query["noMetro"] == "true") emptyList() else data.airports
            .filter { it.metro != it.code && (it.metro.lowercase().startsWith(text) || it.city.lowercase().contains(text)) }
            .groupBy { it.metro }
            .map { (metro, list) ->
                mapOf("airportName" to "${list[0].city} (all airports)", "cityName" to list[0].city, "countryName" to list[0].country,
                    "code" to metro, "latitude" to list.map { it.lat }.average(), "longitude" to list.map { it.lng }.average(),
                    "texts" to listOf("Airports: ${list.joinToString { it.code }}"))
            }
        return ok(mapOf("results" to metros + airports.map { airportDto(it.first, call) }))
    }

    /** The three airports nearest to lat/lng, nearest first. */
    fun closestAirports(call: Call): Reply {
        val lat = call.number("lat")
        val lng = call.number("lng")
        return ok(mapOf("results" to data.airports.sortedBy { distanceKm(lat, lng, it.lat, it.lng) }.take(3).map { airportDto(it, call) }))
    }

    /** The airports one flight away, with entry rules; pcrTestOnArrival / quarantineOnArrival keep those that do or don't. */
    fun destinations(call: Call): Reply {
        val origin = data.airport(call.groups[0]) ?: return error(500, "No destinations known from ${call.groups[0]}")
        val pcr = call.query["pcrTestOnArrival"]?.toBooleanStrictOrNull()
        val quarantine = call.query["quarantineOnArrival"]?.toBooleanStrictOrNull()
        val entries = data.destinationsFrom(origin.code).map { Entry(origin, it) }.filter {
            (pcr == null || it.overview.pcrTestOnArrival == pcr) && (quarantine == null || (it.overview.quarantineDaysOnArrival > 0) == quarantine)
        }
        return ok(direction(origin, entries))
    }

    fun destination(call: Call): Reply {
        val origin = data.airport(call.groups[0])
        val destination = data.airport(call.groups[1])
        if (origin == null || destination == null || origin == destination) return error(500, "No such direction")
        return ok(direction(origin, listOf(Entry(origin, destination))))
    }

    private fun direction(origin: Airport, entries: List<Entry>) = mapOf(
        "iata" to origin.code, "name" to origin.name, "city" to origin.city, "cityCode" to origin.cityCode,
        "metropolitanCode" to origin.metro, "country" to origin.country, "countryIsoAlpha3" to origin.iso3,
        "destinations" to entries.map { it.dto() }
    )

    /** The timetable's flights between two airports on a date, with local and UTC times. */
    fun schedules(call: Call): Reply {
        val found = data.flightsOn(call.date(call.groups[2]), call.groups[0].uppercase(), call.groups[1].uppercase())
        fun time(t: ZonedDateTime) = mapOf("dateLocal" to LOCAL.format(t), "dateUtc" to LOCAL.format(t.withZoneSameInstant(ZoneOffset.UTC)))
        return ok(mapOf("results" to mapOf(
            "schedules" to found.map {
                mapOf("airline" to it.rule.airline, "flightNumber" to it.rule.number, "origin" to it.rule.from,
                    "destination" to it.rule.to, "departureDate" to time(it.departure), "arrivalDate" to time(it.arrival))
            },
            "airlines" to airlinesOf(found, call),
            "airports" to listOfNotNull(data.airport(call.groups[0]), data.airport(call.groups[1])).map { airportDto(it, call) },
            "aircrafts" to aircraftNames(found)
        )))
    }

    companion object {
        private val RESTRICTING = setOf("QUARANTINE", "RESTRICTED_ENTRY", "COVID_19_TEST", "DOC_REQUIRED", "HEALTH_ASSESSMENT")
    }
}
