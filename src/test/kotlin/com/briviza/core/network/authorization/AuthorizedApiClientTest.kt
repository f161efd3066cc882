/*
 * Checks the token handling of both API clients against a LoopbackServer. Each test gives the
 * server an answer lambda, and the server's recorded calls show the exact requests sent, with
 * their Authorization and Skip-Key headers. start builds the server and starts Koin with the app
 * modules, and tearDown stops both, so every test has to call start first. The flights client
 * sends the token as it is, while the timeline client prefixes it with "Bearer ". On a 401 the
 * timeline client fetches a new token only when the renew flag is true, and then only once.
 */
package com.briviza.core.network.authorization

import com.briviza.core.network.LoopbackServer
import com.briviza.core.network.kwiketapi.KwiketApiClient
import com.briviza.core.network.kwiketapi.entity.AirportByCode
import com.briviza.core.network.listoapi.ListoApiClient
import com.briviza.core.network.listoapi.entity.GetTimelineState
import com.briviza.core.preferences.IPreferencesManager
import com.briviza.core.preferences.PreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The token rule of the API clients, built by the app's Koin modules against a loopback server: the
 * token is fetched by the client's authorization request, stored under its preferences key, sent by
 * the interceptor, left off `Skip-Key` requests, and renewed once on a 401 when the caller asks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthorizedApiClientTest {
    private lateinit var server: LoopbackServer
    private lateinit var koin: Koin
    private val flightsKey = PreferencesManager.Key.KEY_TOKEN_QUICKET.name
    private val timelineKey = PreferencesManager.Key.KEY_TOKEN_PAX_EXPERIENCE.name

    /**
     * Must be the first call in each test, because tearDown stops the server this sets and fails
     * on an uninitialised lateinit if start was skipped.
     */
    private fun start(answer: (LoopbackServer.Call) -> Pair<Int, String>) {
        server = LoopbackServer(answer)
        koin = server.startKoin()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The first Authorization header of a call, or null when the request sent none.
     */
    private fun LoopbackServer.Call.auth() = headers.getFirst("Authorization")

    @Test
    fun flightsTokenIsFetchedStoredAndSentOnLaterRequests() {
        // The auth path answers with token k1, and every other path answers with a single Vienna
        // airport.
        start { call ->
            if (call.path == "/api/v1/app/auth") 200 to """{"results":[{"tokenKey":"k1"}]}"""
            else 200 to """{"results":[{"code":"VIE","cityName":"Vienna"}]}"""
        }
        val client = koin.get<KwiketApiClient>()
        repeat(2) {
            assertEquals("Vienna", client.execute(AirportByCode.ApiRequest("VIE")).blockingFirst().body()!!.airports.single().cityName)
        }

        assertEquals("k1", koin.get<IPreferencesManager>().getValue(flightsKey))
        // Only the first request fetches the token, both lookups reuse the stored one, and no
        // request carries a Skip-Key header.
        val calls = server.calls.map { listOf(it.path, it.auth(), it.headers.getFirst("Skip-Key")) }
        assertEquals(listOf(
            listOf("/api/v1/app/auth", null, null),
            listOf("/api/v1/airport/VIE/details", "k1", null),
            listOf("/api/v1/airport/VIE/details", "k1", null)
        ), calls)
    }

    @Test
    fun unauthorizedRenewsTheTokenOnceOnlyWhenAskedAndTheTokenRequestGoesWithoutTheOldOne() {
        start { call ->
            when {
                // On the state path only a request carrying "Bearer new" succeeds. Everything
                // else, including "Bearer old" and an empty token, gets 401 with an empty body.
                call.path == "/api/authentication_token" -> 200 to """{"token":"new"}"""
                call.path == "/api/timelines/t1/state" && call.auth() == "Bearer new" -> 200 to """{"state":"ready"}"""
                else -> 401 to ""
            }
        }
        val client = koin.get<ListoApiClient>()
        val preferences = koin.get<IPreferencesManager>()
        preferences.setValue(timelineKey, "old")

        // Without the renew flag the 401 comes back after a single request.
        assertEquals(401, client.execute(GetTimelineState.ApiRequest("t1")).blockingFirst().code())
        assertEquals(200, client.execute(GetTimelineState.ApiRequest("t1"), true).blockingFirst().code())
        assertEquals("new", preferences.getValue(timelineKey))
        val calls = server.calls.map { listOf(it.path, it.auth(), it.headers.getFirst("Skip-Key")) }
        // The expected order is: the plain call, then the renewing call's first try with the old
        // token, then the token request sent without Authorization, then the retry with the new
        // token.
        assertEquals(listOf(
            listOf("/api/timelines/t1/state", "Bearer old", null),
            listOf("/api/timelines/t1/state", "Bearer old", null),
            listOf("/api/authentication_token", null, null),
            listOf("/api/timelines/t1/state", "Bearer new", null)
        ), calls)
        assertEquals("POST", server.calls[2].method)

        // Cleared so the next list holds only the t2 calls. The retry on t2 still gets 401,
        // because the server accepts only t1, and the client does not renew again, so exactly
        // three calls are made.
        server.calls.clear()
        assertEquals(401, client.execute(GetTimelineState.ApiRequest("t2"), true).blockingFirst().code())
        assertEquals(listOf("/api/timelines/t2/state", "/api/authentication_token", "/api/timelines/t2/state"), server.calls.map { it.path })
    }

    @Test
    fun aTokenRequestWithoutATokenEndsInAnErrorAndStoresNothing() {
        // The token endpoint fails with 500, while every other path would succeed.
        start { call -> if (call.path == "/api/authentication_token") 500 to "" else 200 to """{"state":"ready"}""" }
        val client = koin.get<ListoApiClient>()

        // With no token to be had, execute throws IllegalStateException, nothing is stored, and
        // the state request is never sent.
        assertThrows(IllegalStateException::class.java) { client.execute(GetTimelineState.ApiRequest("t1")).blockingFirst() }
        assertEquals("", koin.get<IPreferencesManager>().getValue(timelineKey))
        assertEquals(listOf("/api/authentication_token"), server.calls.map { it.path })
    }
}
