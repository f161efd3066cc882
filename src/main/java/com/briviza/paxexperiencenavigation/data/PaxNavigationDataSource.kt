/*
 * Holds mutable in-memory state for one timeline: its id, status, cards, displayed card id and
 * styles.
 */
package com.briviza.paxexperiencenavigation.data

import com.briviza.core.network.listoapi.dto.Card
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet

internal class PaxNavigationDataSource {

    var timelineId: String? = null
    var timelineStatus: String? = null
    var cards: List<Card> = listOf()
    var displayedCardId: String? = null
    var styles = CardBodyStyleSet.empty()

    /**
     * Linear search returning the first card whose id matches, or null.
     */
    fun getCard(cardId: String): Card? = cards.find { it.id == cardId }
}
