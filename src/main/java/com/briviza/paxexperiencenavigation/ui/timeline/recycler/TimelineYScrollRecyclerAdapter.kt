/*
 * Turns each card, in list order, into one YScrollItem that fills its holder both horizontally and
 * vertically, for the vertical list inside a stack. Assigning cards rebuilds the items through
 * setItems, and every holder is created with the styles passed to the constructor.
 */
package com.briviza.paxexperiencenavigation.ui.timeline.recycler

import android.view.ViewGroup
import com.briviza.core.network.listoapi.dto.Card
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.ui.adapter.BindableRecyclerAdapter
import com.briviza.paxexperiencenavigation.ui.render.LayoutConfig
import com.briviza.paxexperiencenavigation.ui.render.RenderContext
import com.briviza.paxexperiencenavigation.ui.render.action.CardActionResolver
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.viewholder.YScrollItemViewHolder
import org.koin.java.KoinJavaComponent

class TimelineYScrollRecyclerAdapter(
    private val styles: CardBodyStyleSet
) : BindableRecyclerAdapter<YScrollItem, YScrollItemViewHolder>() {
    /**
     * Resolved through Koin on first use, which is the first assignment to cards.
     */
    private val actionResolver: CardActionResolver by KoinJavaComponent.inject(CardActionResolver::class.java)

    var cards: List<Card> = emptyList()
        set(value) {
            field = value
            setItems(getYScrollItems(value))
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YScrollItemViewHolder {
        return YScrollItemViewHolder(parent, styles)
    }

    private fun getYScrollItems(cards: List<Card>): List<YScrollItem> {
        // Every card in this list fills its holder both ways.
        val config = LayoutConfig(isFillParentHorizontally = true, isFillParentVertically = true)
        return cards.map {
            // Each item gets its own RenderContext, but all of them share the same config and
            // resolver.
            val context = RenderContext(config, actionResolver)
            YScrollItem(it, context)
        }
    }

    override fun getItemId(position: Int): Long {
        val cardId = getItem(position).card.id
        // The id depends only on the card id, so the same card keeps the same item id when cards
        // is reassigned.
        return cardId.hashCode().toLong()
    }
}
