/*
 * Runs the timeline client against the server that StubServerKoin starts. The tests cover airport
 * search by text and by position, permitted destinations with entry rules, flight schedules, the
 * full life of a timeline, and storing a messaging token. Each test starts with an empty stored
 * timeline token, so the client fetches one first. The timeline test depends on call order: each
 * state poll moves the timeline's state on, and a patch and a delete change what later reads
 * return, so its assertions must stay in the order shown.
 */
package com.briviza.core.network

import com.briviza.core.network.kwiketapi.dto.EntryStatusDto
import com.briviza.core.network.kwiketapi.entity.AirportByText
import com.briviza.core.network.kwiketapi.entity.FlightBySearch
import com.briviza.core.network.listoapi.ListoApiClient
import com.briviza.core.network.listoapi.dto.TimelineState
import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyButton
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyScrollContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyStackContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyText
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyViewContainer
import com.briviza.core.network.listoapi.entity.ClosestAirports
import com.briviza.core.network.listoapi.entity.CreateTimeline
import com.briviza.core.network.listoapi.entity.DeleteTimeline
import com.briviza.core.network.listoapi.entity.GetTimeline
import com.briviza.core.network.listoapi.entity.GetTimelineState
import com.briviza.core.network.listoapi.entity.GetTimelineWithCid
import com.briviza.core.network.listoapi.entity.PatchTimeline
import com.briviza.core.network.listoapi.entity.PostFirebaseToken
import com.briviza.core.network.listoapi.entity.TravelDirectionByIata
import com.briviza.core.network.listoapi.entity.TravelPermittedDirectionsByIata
import com.briviza.core.preferences.IPreferencesManager
import com.briviza.core.preferences.PreferencesManager
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The timeline API of the stand-in server, called through the app's ListoApiClient. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ListoApiClientTest {
    private lateinit var stub: StubServerKoin
    private lateinit var client: ListoApiClient
    private lateinit var preferences: IPreferencesManager
    /**
     * This key is separate from the flights client's token key, so clearing it leaves the other
     * client's token untouched.
     */
    private val tokenKey = PreferencesManager.Key.KEY_TOKEN_PAX_EXPERIENCE.name
    /**
     * Tomorrow, so timelines and schedules built from it always lie in the future.
     */
    private val day = LocalDate.now().plusDays(1)

    @Before
    fun setUp() {
        stub = StubServerKoin()
        client = stub.koin.get()
        preferences = stub.koin.get()
        preferences.setValue(tokenKey, "")
    }

    @After
    fun tearDown() = stub.stop()

    @Test
    fun searchesAirportsByTextAndPosition() {
        // The boolean flag narrows the search: with false, "par" gives PAR then CDG, and with true
        // it gives only CDG.
        val byText = client.execute(AirportByText.ApiRequest("par", false)).blockingFirst().body()!!.results.map { it.code }
        assertEquals(listOf("PAR", "CDG"), byText)
        assertEquals(listOf("CDG"), client.execute(AirportByText.ApiRequest("par", true)).blockingFirst().body()!!.results.map { it.code })
        // The expected order, VIE then PRG then FRA, matches nearest first from the given point.
        val closest = client.execute(ClosestAirports.ApiRequest(48.21, 16.37)).blockingFirst().body()!!.airports.map { it.code }
        assertEquals(listOf("VIE", "PRG", "FRA"), closest)
        // A stale token gets 401 on the same endpoint; passing true as the second argument renews
        // the token and retries, which gives 200.
        preferences.setValue(tokenKey, "stale")
        assertEquals(401, client.execute(ClosestAirports.ApiRequest(0, 0)).blockingFirst().code())
        assertEquals(200, client.execute(ClosestAirports.ApiRequest(0, 0), true).blockingFirst().code())
    }

    @Test
    fun listsDestinationsWithEntryRulesAndSchedules() {
        // Only the pcr argument varies. null applies no filter and lists five destinations, true
        // keeps only Vienna, and false drops Vienna.
        fun destinations(pcr: Boolean?) = client.execute(TravelPermittedDirectionsByIata.ApiRequest("PRG", pcr, null, "en", null, null))
            .blockingFirst().body()!!.destinations
        assertEquals(listOf("AMS", "FRA", "LHR", "CDG", "VIE"), destinations(null).map { it.airportCode })
        val vienna = destinations(true).single()
        assertEquals(EntryStatusDto.PARTIALLY_CLOSED, vienna.entryStatus)
        assertTrue(vienna.measuresOverview!!.pcrTestOnArrival && vienna.measures.onArrivalMeasures!!.isNotEmpty())
        assertTrue(destinations(false).none { it.airportCode == "VIE" })
        val amsterdam = client.execute(TravelDirectionByIata.ApiRequest("LHR", "AMS")).blockingFirst().body()!!.destinations.single()
        assertEquals(EntryStatusDto.COMPLETELY_CLOSED, amsterdam.entryStatus)
        // An unknown destination code gives a 500 rather than an empty list.
        assertEquals(500, client.execute(TravelDirectionByIata.ApiRequest("PRG", "XXX")).blockingFirst().code())

        // Start of tomorrow in the system zone, so the request carries tomorrow's date.
        val date = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant())
        val schedules = client.execute(FlightBySearch.ApiRequest("PRG", "VIE", date)).blockingFirst().body()!!.results.schedules
        assertEquals(listOf("640", "705"), schedules.map { it.flightNumber })
        // departureDate is a map, and its dateLocal entry holds the local time in ISO form without
        // a zone.
        assertEquals("${day}T07:00:00", schedules.first().departureDate["dateLocal"])
    }

    @Test
    fun timelineIsCreatedReadyReadPatchedAndDeleted() {
        // The outbound flight leaves at 07:50 tomorrow, and the return leaves three days later at
        // 09:40.
        val date = Date.from(day.atTime(7, 50).atZone(ZoneId.systemDefault()).toInstant())
        val back = Date.from(day.plusDays(3).atTime(9, 40).atZone(ZoneId.systemDefault()).toInstant())
        val trip = listOf(
            CreateTimeline.CreateTimelineBody.ShortFlight("OK620", date, "PRG", "LHR"),
            CreateTimeline.CreateTimelineBody.ShortFlight("BA855", back, "LHR", "PRG")
        )
        // 202 means the request was accepted while the timeline is still being built. A second
        // create with the same cid then gets 409.
        val created = client.execute(CreateTimeline.ApiRequest("en", "50.1,14.4", null, CreateTimeline.CreateTimelineBody("cid-1", trip)), true).blockingFirst()
        assertEquals(202, created.code())
        val id = created.body()!!.id
        assertEquals(409, client.execute(CreateTimeline.ApiRequest("en", null, null, CreateTimeline.CreateTimelineBody("cid-1", trip))).blockingFirst().code())
        // The cid lookup reports the timeline as new until it has been read in full; the check at
        // the end of the read expects false.
        assertEquals(listOf(id to true), client.execute(GetTimelineWithCid.ApiRequest("cid-1")).blockingFirst().body()!!.map { it.id to it.isNew })

        // The four polls must return creating, processing, ready, ready: each poll moves the state
        // one step until it reaches ready, which then holds.
        val states = (1..4).map { client.execute(GetTimelineState.ApiRequest(id)).blockingFirst().body()!!.state }
        assertEquals(listOf(TimelineState.CREATING, TimelineState.PROCESSING, TimelineState.READY, TimelineState.READY), states)

        // With "delayed" as the second argument, the overview's status for key "1" reads "Delayed
        // 45 min".
        val timeline = client.execute(GetTimeline.ApiRequest(id, "delayed", "en", "50.08,14.42", null)).blockingFirst().body()!!
        assertEquals("Delayed 45 min", timeline.timeline.overview.statusMap["1"]!!.status)
        assertEquals(setOf("PRG", "LHR"), timeline.data.airports.keys)
        val bodies = timeline.timeline.cards.flatMap { walk(it.body) }
        // walk flattens every body, so the set names each body type present at any depth; all nine
        // types must appear.
        assertEquals(setOf("VIEW", "SCROLL", "STACK", "TEXT", "IMAGE", "BUTTON", "SPACER", "VIDEO", "FEEDBACK"), bodies.map { it.type.name }.toSet())
        // Actions come from two places: each button's action and the actions that text attributes
        // attach to tags.
        val actions = bodies.filterIsInstance<CardBodyButton>().map { it.action!! } + bodies.filterIsInstance<CardBodyText>().flatMap { it.attrActions.values }
        val kinds = actions.map {
            val url = it.url!!
            if (url.startsWith("http")) "http:" + it.parameters["mode"] else if (url.startsWith("app://cards/")) "app://cards" else url
        }.toSet()
        assertEquals(setOf("app://cards", "http:browser", "http:video", "http:webview", "app://share-intent", "app://methods/refresh-timeline",
            "app://methods/ar-bag-size-limits", "app://indoor-navigation-dorvomex", "app://external-app-navigation",
            "app://component-edit-nationality", "app://report-incident", "app://boarding-pass"), kinds)
        // The indoor navigation action must carry the airport code and a search string that starts
        // with "Gate ".
        assertTrue(actions.any { it.url == "app://indoor-navigation-dorvomex" && it.parameters["iata"] == "PRG" && it.parameters["search"]!!.startsWith("Gate ") })
        val styled = bodies.filterIsInstance<CardBodyText>().filter { it.attrStyleNames.isNotEmpty() }
        // Each styled text must contain the opening tag of at least one of its style keys, for
        // example "<b>" for key b.
        assertTrue(styled.all { text -> text.attrStyleNames.keys.any { text.text.contains("<$it>") } })
        // Once the timeline has been read in full, the cid lookup no longer reports it as new.
        assertEquals(false, client.execute(GetTimelineWithCid.ApiRequest("cid-1")).blockingFirst().body()!!.single().isNew)

        val patched = PatchTimeline.PatchTimelineBody("cid-1", listOf(PatchTimeline.PatchTimelineBody.ShortFlight("OK999", date, "PRG", "VIE")))
        val patch = client.execute(PatchTimeline.ApiRequest(id, "en", null, null, patched)).blockingFirst().body()!!
        // The patch response is checked as raw text for an "updating" marker, and that text is
        // also the failure message.
        assertTrue(patch.responseText, patch.responseText.contains("\"updating\""))
        // While the patch is being applied, reading the timeline gives 503. The next two polls
        // then return processing and, for this patched flight, unprocessable.
        assertEquals(503, client.execute(GetTimeline.ApiRequest(id)).blockingFirst().code())
        assertEquals(TimelineState.PROCESSING, client.execute(GetTimelineState.ApiRequest(id)).blockingFirst().body()!!.state)
        assertEquals(TimelineState.UNPROCESSABLE, client.execute(GetTimelineState.ApiRequest(id)).blockingFirst().body()!!.state)

        // Delete answers 204. After it the timeline reads 404 and the cid has no timelines left.
        assertEquals(204, client.execute(DeleteTimeline.ApiRequest(id)).blockingFirst().code())
        assertEquals(404, client.execute(GetTimeline.ApiRequest(id)).blockingFirst().code())
        assertTrue(client.execute(GetTimelineWithCid.ApiRequest("cid-1")).blockingFirst().body()!!.isEmpty())
    }

    @Test
    fun storesTheMessagingToken() {
        val response = client.execute(PostFirebaseToken.ApiRequest("cid-1", PostFirebaseToken.PostFirebaseTokenBody("fcm-1"))).blockingFirst()
        // The server answers 202 and echoes the stored token back in the body.
        assertEquals(202 to "fcm-1", response.code() to response.body()!!.fcmToken)
    }

    /**
     * Flattens a body tree depth-first: the body itself first, then the content of the three
     * container types and a button's label. Other types contribute no children.
     */
    private fun walk(body: CardBody): List<CardBody> = listOf(body) + when (body) {
        is CardBodyViewContainer -> body.content.flatMap { walk(it) }
        is CardBodyScrollContainer -> body.content.flatMap { walk(it) }
        is CardBodyStackContainer -> body.content.flatMap { walk(it) }
        is CardBodyButton -> listOfNotNull(body.label)
        else -> emptyList()
    }
}
