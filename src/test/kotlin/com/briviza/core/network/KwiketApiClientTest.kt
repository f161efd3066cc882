/*
 * Exercises the flights client against the server that StubServerKoin starts. The tests cover
 * airport lookup with a token fetch, and a stale token that gets 401 until the second execute
 * argument is true. They also cover a route search converted by the app's
 * RouteMetaDtoToRoutesSearchResultConverter and followed by a booking link, and tickets built from
 * flight numbers. setUp clears the stored flights token before each test, so the first request of
 * every test has to obtain one.
 */
package com.briviza.core.network

import com.briviza.core.network.kwiketapi.KwiketApiClient
import com.briviza.core.network.kwiketapi.entity.AirportByCode
import com.briviza.core.network.kwiketapi.entity.BookingUrl
import com.briviza.core.network.kwiketapi.entity.FindRoutes
import com.briviza.core.network.kwiketapi.entity.FlightByNumber
import com.briviza.core.preferences.IPreferencesManager
import com.briviza.core.preferences.PreferencesManager
import com.briviza.travelcompanion.domain.dtoconverter.RouteMetaDtoToRoutesSearchResultConverter
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The flights API of the stand-in server, called through the app's KwiketApiClient. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KwiketApiClientTest {
    private lateinit var stub: StubServerKoin
    private lateinit var client: KwiketApiClient
    private lateinit var preferences: IPreferencesManager
    private val tokenKey = PreferencesManager.Key.KEY_TOKEN_QUICKET.name

    @Before
    fun setUp() {
        stub = StubServerKoin()
        client = stub.koin.get()
        preferences = stub.koin.get()
        // An empty token makes the client fetch a new one before its first request, and
        // fetchesATokenThenAirportDetails checks afterwards that one was stored.
        preferences.setValue(tokenKey, "")
    }

    @After
    fun tearDown() = stub.stop()

    @Test
    fun fetchesATokenThenAirportDetails() {
        val response = client.execute(AirportByCode.ApiRequest("VIE")).blockingFirst()
        assertEquals(200, response.code())
        val airport = response.body()!!.airports.single()
        // Compared as a pair, so one assertion covers both the city name and the latitude.
        assertEquals("Vienna" to 48.1103, airport.cityName to airport.latitude)
        assertTrue(preferences.getValue(tokenKey).isNotEmpty())
        // An unknown code answers with an empty airport list, not an error status.
        assertTrue(client.execute(AirportByCode.ApiRequest("XYZ")).blockingFirst().body()!!.airports.isEmpty())
    }

    @Test
    fun unknownTokenGets401AndIsRenewedOnRequest() {
        // The server does not know this token. Without the renew flag the client passes the 401
        // through. With the flag the client fetches a fresh token, stores it and repeats the
        // request, which replaces "stale" in preferences.
        preferences.setValue(tokenKey, "stale")
        assertEquals(401, client.execute(AirportByCode.ApiRequest("PRG")).blockingFirst().code())
        assertEquals(200, client.execute(AirportByCode.ApiRequest("PRG"), true).blockingFirst().code())
        assertTrue(preferences.getValue(tokenKey) != "stale")
    }

    @Test
    fun findsPricedRoutesThatTheAppConvertsAndBooksOne() {
        val out = LocalDate.now().plusDays(3)
        val back = out.plusDays(4)
        // The outbound date is three days ahead and the return four days after it. LocalDate's
        // toString gives the yyyy-MM-dd form that the booking link is later checked for, and the
        // first count, 2, is later checked as adults=2.
        val request = FindRoutes.ApiRequest("PRG", "LHR", "$out", "$back", "E", 2, 1, 1, "CZK")
        val meta = client.execute(request).blockingFirst().body()!!.results.first()
        val result = RouteMetaDtoToRoutesSearchResultConverter().convert(meta)
        assertTrue(result.routes.isNotEmpty())
        result.routes.forEach { route ->
            assertEquals(2, route.legs.size)
            // Each route has exactly two legs, taken apart into outbound and return flight lists.
            // The first and last flight of each leg give its overall endpoints, so connecting
            // flights also pass.
            val (there, home) = route.legs.map { leg -> leg.flights }
            assertEquals("PRG" to "LHR", there.first().origin.code to there.last().destination.code)
            assertEquals("LHR" to "PRG", home.first().origin.code to home.last().destination.code)
            // isDirect must be true exactly when every leg is a single flight.
            assertEquals(route.isDirect, route.legs.all { it.flights.size == 1 })
            assertTrue(route.prices.any { it.currency.code == "CZK" } && route.basePrice.amount > 0 && route.taxes.amount > 0)
        }
        val cheapest = result.routes.map { it.basePrice.amount + it.taxes.amount }
        // Base price plus taxes must not decrease along the list. The 0.01 tolerance absorbs float
        // rounding; for example 100.004 followed by 99.995 still passes.
        assertTrue(cheapest.zipWithNext().all { (a, b) -> a <= b + 0.01f })
        assertTrue(result.priceMap.any { it.mapPrice.isNotEmpty() })

        // The booking request uses the search id and route id from the raw result, not from the
        // converted one. The same route with an unknown search id gets 404.
        val booking = client.execute(BookingUrl.ApiRequest(meta.searchId, meta.routes.first().id)).blockingFirst().body()!!.results.single()
        assertTrue(booking.deepLink, booking.deepLink.contains("departure=$out") && booking.deepLink.contains("adults=2"))
        assertEquals(404, client.execute(BookingUrl.ApiRequest("nope", meta.routes.first().id)).blockingFirst().code())
    }

    @Test
    fun buildsTicketsFromFlightNumbers() {
        val day = LocalDate.now().plusDays(2)
        // The flights are sent as a JSON array string. Flight "0640" comes back as "640", and the
        // entry for flight "1" yields no record, since single() requires exactly one.
        val flights = """[{"airline":"OK","flightNumber":"0640","departureDate":"$day"},{"airline":"OK","flightNumber":"1","departureDate":"$day"}]"""
        val records = client.execute(FlightByNumber.ApiRequest(flights)).blockingFirst().body()!!.results
        val coupon = records.single().tickets.single().ticketInfo.coupons.single()
        // The departure is local 07:00 on the requested day, in ISO form with no zone.
        assertEquals(listOf("640", "PRG", "VIE", "${day}T07:00:00"), listOf(coupon.flightNumber, coupon.origin, coupon.destination, coupon.departureDate))
        assertEquals(setOf("PRG", "VIE"), records.single().airports.map { it.code }.toSet())
    }
}
