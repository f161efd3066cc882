/*
 * Feeds hand-written card JSON through a loopback server and the timeline client that the app's
 * Koin modules build, then checks the classes and fields of the parsed bodies. readCards wraps
 * each body string in a minimal card, puts the cards in a timeline document and starts Koin, so it
 * can run only once per test. The server's lambda reads timelineJson at request time, so setting
 * the field just before the request is enough. Token requests get a fixed token so that the
 * timeline request goes through.
 */
package com.briviza.core.network.listoapi.gson

import com.briviza.core.network.LoopbackServer
import com.briviza.core.network.listoapi.ListoApiClient
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyButton
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyFeedback
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyImage
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyScrollContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodySpacer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyStackContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyText
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyVideo
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyViewContainer
import com.briviza.core.network.listoapi.dto.Card
import com.briviza.core.network.listoapi.entity.GetTimeline
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A timeline's card bodies read by the timeline client that the app's Koin module builds (its Gson
 * with [TimelineGsonFactoriesProvider]'s factories), from a loopback server: each body type gives its
 * [com.briviza.core.network.listoapi.dto.cardbody.CardBody] subclass, nested, and unknown types read as null.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TimelineCardBodiesTest {
    /**
     * The server reads this on every request other than the token request, and it stays empty
     * until readCards sets it.
     */
    private var timelineJson = ""
    private val server = LoopbackServer { call ->
        if (call.path == "/api/authentication_token") 200 to """{"token":"t"}""" else 200 to timelineJson
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The cards get ids c0, c1 and so on in argument order, all with the same type and position,
     * so only the body differs between them.
     */
    private fun readCards(vararg bodies: String): List<Card> {
        val cards = bodies.mapIndexed { i, body -> """{"id":"c$i","type":"info","position":{"axis":"horizontal"},"body":$body}""" }
        timelineJson = """{"id":"t1","createdAt":"2024-05-01T10:00:00","timeline":{"cards":[${cards.joinToString()}]}}"""
        // Koin starts here, so a second call in the same test would fail while the first context
        // is still running; tearDown stops it.
        return server.startKoin().get<ListoApiClient>().execute(GetTimeline.ApiRequest("t1"), true).blockingFirst().body()!!.timeline.cards
    }

    @Test
    fun everyCardBodyTypeReadsAsItsClassWithNestedContent() {
        val cards = readCards(
            """{"type":"view","style":"card","content":[
                {"type":"text","text":"<b>Gate</b> <map>B4</map>","attributes":{"b":"text/bold","map":{"url":"app://indoor-navigation-dorvomex","parameters":{"iata":"PRG"}}}},
                {"type":"image","style":"image/city/PRG"},
                {"type":"spacer"},
                {"type":"button","iconStyle":"icon/share","label":{"type":"text","text":"Share"},"action":{"url":"app://share-intent"}}]}""",
            """{"type":"scroll","content":[{"type":"stack","content":[
                {"type":"video","style":"video/city/VIE"},
                {"type":"feedback","lowRatingTags":["slow"],"highRatingTags":["fast"]}]}]}"""
        )

        val view = cards[0].body as CardBodyViewContainer
        assertEquals("card", view.styleName)
        // The destructuring expects the view's content in the written order: text, image, spacer,
        // button.
        val (text, image, spacer, button) = view.content
        text as CardBodyText
        // Attribute values are either a style name string or an action object. The text body sorts
        // them into attrStyleNames and attrActions, so "b" lands only in the first and "map" only
        // in the second.
        assertEquals(mapOf("b" to "text/bold"), text.attrStyleNames)
        assertEquals("PRG", text.attrActions.getValue("map").parameters["iata"])
        assertEquals("image/city/PRG", (image as CardBodyImage).styleName)
        // The exact class is compared, so a subclass of CardBodySpacer would fail this check.
        assertEquals(CardBodySpacer::class.java, spacer.javaClass)
        button as CardBodyButton
        assertEquals(listOf("icon/share", "Share", "app://share-intent"), listOf(button.iconStyle, button.label!!.text, button.action!!.url))

        // A scroll holding one stack, which holds a video and a feedback body: nesting three
        // levels deep.
        val stack = (cards[1].body as CardBodyScrollContainer).content.single() as CardBodyStackContainer
        val (video, feedback) = stack.content
        assertEquals("video/city/VIE", (video as CardBodyVideo).styleName)
        assertEquals(listOf("slow"), (feedback as CardBodyFeedback).lowRatingTags)
    }

    @Test
    fun unknownOrMissingTypesReadAsNullAndAreDroppedFromContent() {
        // A card body of unknown type reads as null. Inside content, bodies with an unknown or
        // missing type are removed, so of the three bodies only the text is kept.
        val cards = readCards(
            """{"type":"map"}""",
            """{"type":"carousel"}""",
            """{"type":"stack","content":[{"type":"lottie"},{"text":"no type"},{"type":"text","text":"kept"}]}"""
        )

        assertNull(cards[0].body)
        assertNull(cards[1].body)
        assertEquals(listOf("kept"), (cards[2].body as CardBodyStackContainer).content.map { (it as CardBodyText).text })
    }
}
