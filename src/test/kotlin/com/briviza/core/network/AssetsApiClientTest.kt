/*
 * Checks that the styles served by the assets API cover every style name a generated timeline's
 * cards use, and that a style's image source can be downloaded. The test first fetches the style
 * list and wraps it in a CardBodyStyleSet. It then creates a one-flight timeline through the
 * timeline client, polls its state three times and reads its cards. names() walks each card body
 * tree to gather style names, which are split on spaces and each looked up through
 * RenderStyleUtils.findStyle. Every client comes from the Koin container that StubServerKoin
 * starts, so a fresh server and container are made before each test and stopped after it.
 */
package com.briviza.core.network

import com.briviza.core.network.assetsapi.AssetsApiClient
import com.briviza.core.network.assetsapi.entity.GetStyles
import com.briviza.core.network.listoapi.ListoApiClient
import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyButton
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyFeedback
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyScrollContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyStackContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyText
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyViewContainer
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.network.listoapi.entity.CreateTimeline
import com.briviza.core.network.listoapi.entity.GetTimeline
import com.briviza.core.network.listoapi.entity.GetTimelineState
import com.briviza.paxexperiencenavigation.ui.render.RenderStyleUtils
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The assets API of the stand-in server, called through the app's AssetsApiClient: the styles a timeline's cards name. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AssetsApiClientTest {
    /**
     * Made anew in setUp and stopped in tearDown, because StubServerKoin starts the global Koin
     * context, and Koin refuses to start a second one while the first is still running.
     */
    private lateinit var stub: StubServerKoin

    @Before
    fun setUp() {
        stub = StubServerKoin()
    }

    @After
    fun tearDown() = stub.stop()

    @Test
    fun stylesHoldEveryStyleTheCardsNameAndTheirImagesLoad() {
        val styles = stub.koin.get<AssetsApiClient>().execute(GetStyles.ApiRequest()).blockingFirst().body()!!.styles
        val styleSet = CardBodyStyleSet(styles)

        val timelines = stub.koin.get<ListoApiClient>()
        // Departure is at 07:00 local time two days from today, so the flight lies in the future
        // on whatever day the test runs; the system zone turns that local time into the Date the
        // request takes.
        val date = Date.from(LocalDate.now().plusDays(2).atTime(7, 0).atZone(ZoneId.systemDefault()).toInstant())
        val trip = listOf(CreateTimeline.CreateTimelineBody.ShortFlight("OK640", date, "PRG", "VIE"))
        val id = timelines.execute(CreateTimeline.ApiRequest("en", null, null, CreateTimeline.CreateTimelineBody("cid-2", trip))).blockingFirst().body()!!.id
        // The state is polled three times before the cards are read; ListoApiClientTest expects
        // the first three polls to return creating, processing and ready, so the third poll is the
        // one that reaches ready.
        repeat(3) { timelines.execute(GetTimelineState.ApiRequest(id)).blockingFirst() }
        val cards = timelines.execute(GetTimeline.ApiRequest(id)).blockingFirst().body()!!.timeline.cards

        // A style name can hold several names separated by spaces, and each part is checked on its
        // own; for example "image/cover image/city/PRG" gives "image/cover" and "image/city/PRG".
        // The set drops repeats.
        val names = cards.flatMap { names(it.body) }.flatMap { it.split(" ") }.toSet()
        assertTrue(names.containsAll(listOf("image/city/PRG", "image/airline/OK", "video/city/VIE", "button/icon/share")))
        // The name is passed as the assertion message, so a failure shows which style is missing.
        names.forEach { assertTrue(it, RenderStyleUtils.findStyle(styleSet, it) != null) }

        // findStyle gets the two-part name here, and the test relies on it returning a style with
        // a non-null src, which is the URL downloaded next.
        val src = RenderStyleUtils.findStyle(styleSet, "image/cover image/city/PRG")!!.src!!
        // The download uses the OkHttpClient registered under the AssetsOkHttp name, so it goes
        // through the same client setup the assets module provides.
        val image = stub.koin.get<OkHttpClient>(named("AssetsOkHttp")).newCall(Request.Builder().url(src).build()).execute()
        assertEquals("image/png", image.header("Content-Type"))
        assertTrue(image.body!!.bytes().size > 8)
    }

    /**
     * Gathers style names from a body and from everything nested in it. Each body contributes its
     * own styleName. The three container types add their content, a button adds its icon style and
     * its label, a text adds the style names it gives its tags, and a feedback body adds its
     * rating-tags style. Other body types add only their own styleName, and listOfNotNull drops
     * null names.
     */
    private fun names(body: CardBody): List<String> = listOfNotNull(body.styleName) + when (body) {
        is CardBodyViewContainer -> body.content.flatMap { names(it) }
        is CardBodyScrollContainer -> body.content.flatMap { names(it) }
        is CardBodyStackContainer -> body.content.flatMap { names(it) }
        is CardBodyButton -> listOfNotNull(body.iconStyle) + (body.label?.let { names(it) } ?: emptyList())
        is CardBodyText -> body.attrStyleNames.values.toList()
        is CardBodyFeedback -> listOfNotNull(body.ratingTagsStyleName)
        else -> emptyList()
    }
}
