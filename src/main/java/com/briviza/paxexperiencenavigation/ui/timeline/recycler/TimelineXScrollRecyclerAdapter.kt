/*
 * Builds a paged, two-level timeline from a flat list of cards: cards whose axis is "x" become
 * horizontal pages in linked order, and each page holds its x card followed by the chain of "y"
 * cards hanging from it. Assigning cards rebuilds timelineItems and passes them to setItems;
 * getCardPosition and getCardId then search that same list. Pages with zero or one card get a
 * single-card holder, and larger pages get a stack holder. styles and initialPosition are read
 * only when a holder is created, so they need to be set before holders are built.
 */
package com.briviza.paxexperiencenavigation.ui.timeline.recycler

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briviza.core.network.listoapi.dto.Card
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.ui.adapter.BindableRecyclerAdapter
import com.briviza.paxexperiencenavigation.ui.timeline.TimelineCardPosition
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.viewholder.XItemViewHolder
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.viewholder.XSingleCardViewHolder
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.viewholder.XStackCardViewHolder

class TimelineXScrollRecyclerAdapter(private val onDisplayedCardChanged: (String?) -> Unit) :
    BindableRecyclerAdapter<XScrollItem, XItemViewHolder>() {
    companion object {
        private const val VIEW_TYPE_SINGLE_CARD = 1
        private const val VIEW_TYPE_STACK_CARD = 2
    }

    var initialPosition: TimelineCardPosition? = null

    /**
     * Set only by the cards setter; the emptyList initializer does not run the setter, so cards
     * must be assigned before getCardPosition or getCardId is called.
     */
    private lateinit var timelineItems: List<XScrollItem>

    /**
     * One pool is passed to every stack holder, so their inner lists can reuse each other's views.
     */
    private val sharedPool = RecyclerView.RecycledViewPool()

    var cards: List<Card> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            timelineItems = getXScrollItems(value)
            setItems(timelineItems)
        }

    var styles: CardBodyStyleSet = CardBodyStyleSet.empty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): XItemViewHolder {
        return when (viewType) {
            VIEW_TYPE_SINGLE_CARD -> {
                XSingleCardViewHolder(
                    parent,
                    styles
                )
            }
            VIEW_TYPE_STACK_CARD -> {
                XStackCardViewHolder(
                    parent,
                    sharedPool,
                    styles,
                    initialPosition,
                    onDisplayedCardChanged = onDisplayedCardChanged
                )
            }
            else -> error("Unknown view type '$viewType'!")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A page built here always starts with its x card, so a count above one means it also has
        // y cards.
        return when (getItem(position).cards.count()) {
            0, 1 -> VIEW_TYPE_SINGLE_CARD
            else -> VIEW_TYPE_STACK_CARD
        }
    }

    // Finds the X and Y indices of the card with the given id
    fun getCardPosition(cardId: String): TimelineCardPosition? {
        // Scans pages left to right and returns the first match. yIndex 0 is the x card itself:
        // for a card that is the second y card on the third page, the result is (2, 2).
        timelineItems.forEachIndexed { xIndex, xScrollItem ->
            val yIndex = xScrollItem.cards.indexOfFirst { it.id == cardId }
            if (yIndex >= 0) {
                return TimelineCardPosition(xIndex = xIndex, yIndex = yIndex)
            }
        }
        return null
    }

    fun getCardId(position: Int): String? {
        // An index past the last page gives null; otherwise the id of the page's x card, which is
        // always first in its list.
        return timelineItems.getOrNull(position)?.cards?.first()?.id
    }

    // Maps cards to their corresponding multiple y cards
    private fun getXScrollItems(cards: List<Card>): List<XScrollItem> {
        val cardToYCardsMapping = getYCardMapping(cards)

        val mutableList = mutableListOf<XScrollItem>()
        // Only x cards become pages, in the order from sortCards. Y cards that getYCardMapping did
        // not attach to any x card appear on no page.
        cards.filter { it.position.axis == "x" }.sortCards().forEach { xCard ->
            mutableList.add(createXScrollItem(xCard, cardToYCardsMapping))
        }

        return mutableList
    }

    // Creates X Scroll Item, which contains an X Card and its respective Y Cards
    private fun createXScrollItem(xCard: Card, yCardsMapping: Map<String, List<Card>>): XScrollItem {
        val yCards = mutableListOf(xCard)
        yCardsMapping[xCard.id]?.run { yCards.addAll(this) }
        return XScrollItem(yCards)
    }

    // Calculates the Y axis sub-cards for each past X card
    private fun getYCardMapping(cards: List<Card>): Map<String, List<Card>> {
        // Copies, because matched y cards are removed from yCardList so that no y card is attached
        // twice.
        val xCardList = ArrayList(cards.filter { it.position.axis == "x" })
        val yCardList = ArrayList(cards.filter { it.position.axis == "y" })
        val cardToYCardsMap = HashMap<String, MutableList<Card>>()

        // Loop through each X card
        xCardList.forEach { xCard ->
            val firstYCard = yCardList.firstOrNull { xCard.id == it.position.cardBefore }
            // Every x card gets an entry, even an empty one, so createXScrollItem finds a list for
            // each x card.
            cardToYCardsMap[xCard.id] = if (firstYCard != null) arrayListOf(firstYCard) else arrayListOf()
            if (firstYCard != null) yCardList.remove(firstYCard)
        }

        // For each cards that have Y axis sub-cards, iterate through entire cards to get all Y cards
        cardToYCardsMap.keys.forEach {
            // Follows cardAfter links from the last collected y card. It stops when the link is
            // null, when the target is not among the unclaimed y cards, or when none are left.
            // Example: y1.cardBefore = A and y1.cardAfter = y2 give A → [y1, y2].
            while (yCardList.isNotEmpty()) {
                val previousYCard = cardToYCardsMap[it]?.lastOrNull()
                if (previousYCard?.position?.cardAfter != null) {
                    val currentYCard = yCardList.firstOrNull { yCard ->
                        yCard.id == previousYCard.position.cardAfter
                    } ?: break
                    cardToYCardsMap[it]?.add(currentYCard)
                    yCardList.remove(currentYCard)
                } else break
            }
        }
        return cardToYCardsMap
    }

    // Sort X cards
    private fun List<Card>.sortCards(): List<Card> {
        val cards = this.toMutableList()
        val xCards = mutableListOf<Card>()

        // We add the x before card first in the ordered list
        cards.find { card -> card.position.cardBefore == null }?.let {
                startCard ->
            xCards.add(startCard)
            cards.remove(startCard)
            var nextCardId = startCard.position.cardAfter
            while (cards.isNotEmpty() && nextCardId != null) {
                val nextCard = cards.firstOrNull { card -> card.id == nextCardId } ?: break
                xCards.add(nextCard)
                cards.remove(nextCard)
                nextCardId = nextCard.position.cardAfter
            }
        }
        // We handle the broken references, putting cards at the end of ordered list
        xCards.addAll(cards)
        return xCards
    }
}
