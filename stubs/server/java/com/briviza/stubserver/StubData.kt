package com.briviza.stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Stand-in data of the stand-in server (stubs/server): the data set in `stubserver/data.json` (airports, airlines,
 * aircraft, a weekly timetable, fares, entry rules, meeting rooms, the app's credentials, the timeline theme) and what
 * is derived from it: dated flights, distances, fares, seats left.
 */
class StubData(val json: JsonObject) {

    class Airport(
        val code: String, val icao: String, val name: String, val city: String, val cityCode: String, val metro: String,
        val country: String, val iso3: String, val lat: Double, val lng: Double, val zone: String, val address: String,
        val gates: Map<String, List<String>>
    ) {
        val zoneId: ZoneId get() = ZoneId.of(zone)
    }

    class Airline(
        val code: String, val icao: String, val name: String, val country: String, val ticketPrefix: String,
        val website: String, val cabinBag: String
    )

    class Aircraft(val code: String, val name: String, val seats: Map<String, Int>)

    /** One line of the weekly timetable: a flight number flown on some weekdays at a local time. */
    class Rule(
        val designator: String, val from: String, val to: String, val departs: LocalTime, val minutes: Long,
        val aircraft: String, val weekdays: String, val fromTerminal: String, val toTerminal: String
    ) {
        val airline: String get() = designator.take(2)
        val number: String get() = designator.drop(2)
        fun fliesOn(date: LocalDate) = date.dayOfWeek.value.toString() in weekdays
    }

    /** A timetable flight on one date (the local date at its origin). */
    inner class Flight(val rule: Rule, val date: LocalDate) {
        val origin: Airport get() = airport(rule.from)!!
        val destination: Airport get() = airport(rule.to)!!
        val departure: ZonedDateTime get() = ZonedDateTime.of(date, rule.departs, origin.zoneId)
        val arrival: ZonedDateTime
            get() = departure.plusMinutes(rule.minutes).withZoneSameInstant(destination.zoneId)
        val id: String get() = "${rule.designator}-$date"
        val km: Double get() = distanceKm(origin.lat, origin.lng, destination.lat, destination.lng)

        /** Seats left in a cabin: the aircraft's seats less a load that follows from the flight and cabin. */
        fun seatsLeft(cabin: String): Int {
            val seats = aircraft(rule.aircraft)?.seats?.get(cabin) ?: 0
            return if (seats == 0) 0 else seats - Math.floorMod("$id$cabin".hashCode(), seats * 3 / 4 + 1)
        }

        /** Fare of one adult in a cabin, in euros, for the weekday flown. */
        fun adultFare(cabin: String): Double {
            val fares = json["fares"].asJsonObject
            val weekday = fares["weekday"].asJsonArray[date.dayOfWeek.value - 1].asDouble
            val base = fares["baseEur"].asDouble + fares["perKmEur"].asDouble * km
            return round2(base * fares["cabin"].asJsonObject[cabin].asDouble * weekday)
        }

        /**
         * Gate: one of the origin's gates in the flight's departure terminal (at PRG and VIE, places of the venue map's
         * data), following from the flight.
         */
        val gate: String
            get() = origin.gates.getValue(rule.fromTerminal).let { it[Math.floorMod(rule.designator.hashCode(), it.size)] }
    }

    private val gson = Gson()
    val airports: List<Airport> = list("airports", Airport::class.java)
    val airlines: List<Airline> = list("airlines", Airline::class.java)
    val aircraft: List<Aircraft> = list("aircraft", Aircraft::class.java)
    val timetable: List<Rule> = json["timetable"].asJsonArray.map { it.asJsonArray }.map { r ->
        Rule(r.s(0), r.s(1), r.s(2), LocalTime.parse(r.s(3)), r[4].asLong, r.s(5), r.s(6), r.s(7), r.s(8))
    }
    val fares: JsonObject get() = json["fares"].asJsonObject
    val currencies: Map<String, Double> = json["currencies"].asJsonObject.entrySet().associate { it.key to it.value.asDouble }

    fun airport(code: String?): Airport? = airports.find { it.code.equals(code, ignoreCase = true) }
    fun airline(code: String?): Airline? = airlines.find { it.code.equals(code, ignoreCase = true) }
    fun aircraft(code: String?): Aircraft? = aircraft.find { it.code == code }

    /** The timetable's flights on a date, optionally between two airports. */
    fun flightsOn(date: LocalDate, from: String? = null, to: String? = null): List<Flight> = timetable
        .filter { (from == null || it.from == from) && (to == null || it.to == to) && it.fliesOn(date) }
        .map { Flight(it, date) }
        .sortedBy { it.departure }

    /** The flight with this designator (e.g. "OK640") on a date, if the timetable has it. */
    fun flight(designator: String, date: LocalDate): Flight? =
        timetable.find { it.designator.equals(designator, ignoreCase = true) && it.fliesOn(date) }?.let { Flight(it, date) }

    /** Airports one flight away from an airport. */
    fun destinationsFrom(code: String): List<Airport> =
        timetable.filter { it.from == code }.map { it.to }.distinct().mapNotNull { airport(it) }.sortedBy { it.city }

    private fun <T> list(name: String, type: Class<T>): List<T> = json[name].asJsonArray.map { gson.fromJson(it, type) }
    private fun JsonArray.s(i: Int): String = this[i].asString

    companion object {
        val LOCAL: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

        fun load(): StubData {
            val stream = StubData::class.java.classLoader.getResourceAsStream("stubserver/data.json")
                ?: error("stubserver/data.json is not on the class path")
            return StubData(stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject })
        }

        /** Great-circle distance by the haversine formula. */
        fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
            return 2 * 6371.0 * asin(sqrt(a))
        }

        fun round2(value: Double) = Math.round(value * 100) / 100.0

        fun minutes(from: ZonedDateTime, to: ZonedDateTime) = Duration.between(from, to).toMinutes()
    }
}
