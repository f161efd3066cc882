/*
 * Sends timeline analytics events to Firebase Analytics. Card views become "screenView" events,
 * with the language and position read from the card id. Button and feedback actions become
 * "cta_timeline" events. Null strings and unmapped button types are sent as empty strings rather
 * than being omitted.
 */
package com.briviza.paxexperiencenavigation.utils

import com.briviza.core.utils.FirebaseAnalyticsUtils
import com.briviza.paxexperiencenavigation.model.ButtonType
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

object FirebaseAnalytics {

    /**
     * A card id needs at least three underscore-separated parts before its last two parts are read
     * as position and language.
     */
    private const val MIN_CARD_ID_WORDS_COUNT = 3

    private val BUTTON_TYPE_TO_VALUE_MAPPING =
        mapOf(
            ButtonType.BUTTON to "button",
            ButtonType.TEXT_HYPERLINK to "hyperlink"
        )

    /**
     * Example: "promo_2_fr" splits into three parts, giving language "fr", position "2", card type
     * "promo-2-fr" and content type "timeline_promo-2-fr". "promo" has only one part, so it falls
     * back to language "en" and position "1". The card type always keeps the whole id, with
     * hyphens in place of underscores.
     */
    fun logCardVisible(cardId: String, cardAxis: String) {
        val cardType = cardId
            .replace("_", "-")

        val cardIds = cardId.split("_")
        val cardLanguage = if (cardIds.size >= MIN_CARD_ID_WORDS_COUNT)
            cardIds.takeLast(1).first()
        else
            "en"

        val cardPosition = if (cardIds.size >= MIN_CARD_ID_WORDS_COUNT)
            cardIds.takeLast(2).first()
        else
            "1"

        val contentType = "timeline_$cardType"

        logCardVisible(
            contentType = contentType,
            cardId = cardId,
            cardType = cardType,
            cardLanguage = cardLanguage,
            cardAxis = cardAxis,
            cardPosition = cardPosition
        )
    }

    private fun logCardVisible(
        contentType: String,
        cardId: String,
        cardType: String,
        cardLanguage: String,
        cardAxis: String,
        cardPosition: String
    ) {
        Firebase.analytics.logEvent("screenView") {
            param("screen_name", "card")
            param("content_type", contentType)
            param("card_id", cardId)
            param("card_type", cardType)
            param("card_channel", "mobile_app")
            param("card_language", cardLanguage)
            param("card_axis", cardAxis)
            param("card_position", cardPosition)
        }
    }

    fun logActionExecuted(
        actionName: String?,
        buttonType: ButtonType,
        buttonLabel: String?,
        url: String?,
        parameters: Map<String, String?>
    ) {
        Firebase.analytics.logEvent("cta_timeline") {
            param("cta_name", actionName ?: "")
            param("cta_url", url ?: "")
            // A button type missing from BUTTON_TYPE_TO_VALUE_MAPPING is logged as an empty
            // cta_type.
            param("cta_type", BUTTON_TYPE_TO_VALUE_MAPPING[buttonType] ?: "")
            param("cta_label", buttonLabel ?: "")
            param("cta_parameters_key", FirebaseAnalyticsUtils.listToString(parameters.keys.toList()))
            // Keys and values are serialized as two separate lists in the same iteration order, so
            // they pair up by index. Null values become empty strings.
            param("cta_parameters_value", FirebaseAnalyticsUtils.listToString(parameters.values.toList()) { it ?: "" })
        }
    }

    fun logFeedbackActionExecuted(
        buttonType: ButtonType,
        buttonLabel: String?,
        url: String?,
        feedbackId: String,
        rating: Int,
        tags: List<String>
    ) {
        Firebase.analytics.logEvent("cta_timeline") {
            // The feedback event shares the "cta_timeline" name. Here the label fills cta_name and
            // the feedback id fills cta_parameters_key, and the event adds rating and tags fields.
            param("cta_name", buttonLabel ?: "")
            param("cta_url", url ?: "")
            param("cta_type", BUTTON_TYPE_TO_VALUE_MAPPING[buttonType] ?: "")
            param("cta_parameters_key", feedbackId)
            param("cta_rating", rating.toString())
            param("cta_tags", FirebaseAnalyticsUtils.listToString(tags))
        }
    }
}
