/*
 * Shows the cards of an XScrollItem as a vertically swiped stack, using a nested RecyclerView
 * driven by StackLayoutManager in pager mode and a TimelineYScrollRecyclerAdapter. The outer
 * timeline reports this holder's visibility through onXViewStateChanged, which is stored and
 * decides whether stack changes are passed on. While visible, the top card is marked VISIBLE and
 * the rest HIDDEN; when hidden, every card is marked HIDDEN and the stack scrolls back to the
 * first card. Every snap reports the top card's id to onDisplayedCardChanged regardless of
 * visibility. An optional initial position scrolls one matching holder to a given card once.
 */
package com.briviza.paxexperiencenavigation.ui.timeline.recycler.viewholder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briviza.core.network.listoapi.dto.style.CardBodyStyleSet
import com.briviza.core.utils.inflate
import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.ui.render.ViewStateListener.State
import com.briviza.paxexperiencenavigation.ui.timeline.TimelineCardPosition
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.TimelineYScrollRecyclerAdapter
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.XScrollItem
import com.briviza.paxexperiencenavigation.utils.dpToPx
import com.briviza.paxexperiencenavigation.utils.FirebaseAnalytics
import com.littlemango.stacklayoutmanager.DefaultAnimation
import com.littlemango.stacklayoutmanager.StackLayoutManager
import com.littlemango.stacklayoutmanager.StackLayoutManager.ItemChangedListener
import com.littlemango.stacklayoutmanager.StackLayoutManager.ScrollOrientation

/**
 * Item view holder used to present a stack of cards
 * @param onDisplayedCardChanged called with the id of the card snapped on top of the stack
 */
class XStackCardViewHolder(
    root: ViewGroup,
    recycledViewPool: RecyclerView.RecycledViewPool,
    styles: CardBodyStyleSet,
    private var initialPosition: TimelineCardPosition?,
    private var onDisplayedCardChanged: (String) -> Unit
) : XItemViewHolder(root.inflate(R.layout.x_timeline_item_stack_card)) {

    private val yScrollRecycler: RecyclerView by lazy {
        itemView.findViewById<RecyclerView>(R.id.stackCardsRecyclerView)
    }

    /**
     * Starts HIDDEN so snaps before the first visibility report do not mark cards VISIBLE.
     */
    private var currentViewState = State.HIDDEN

    /**
     * Built with a visible-card count of 3 and a 6 dp item offset converted to pixels; the scale
     * rates are set only when the manager's animation is a DefaultAnimation.
     */
    private val yLayoutManager = StackLayoutManager(STACK_ORIENTATION, STACK_BOTTOM_VISIBLE_CARDS_COUNT).apply {
        setItemChangedListener(StackScrollListener())
        setItemOffset(STACK_BOTTOM_CARD_OFFSET.dpToPx())
        setPagerMode(true)
        (animation as? DefaultAnimation)?.let { animation ->
            animation.setItemScaleRate(STACK_BOTTOM_CARD_SCALE_RATE)
            animation.setOutScale(STACK_BOTTOM_CARD_OUT_SCALE_RATE)
        }
    }

    private val yScrollAdapter = TimelineYScrollRecyclerAdapter(styles).apply {
        setHasStableIds(true)
    }

    init {
        yScrollRecycler.layoutManager = yLayoutManager
        yScrollRecycler.setHasFixedSize(true)
        yScrollRecycler.setItemViewCacheSize(Y_RECYCLER_VIEW_CACHE_SIZE)
        // The pool is passed in, so inner card views can be reused across stack holders that share
        // it.
        yScrollRecycler.setRecycledViewPool(recycledViewPool)
        yScrollRecycler.adapter = yScrollAdapter
    }

    /**
     * True when the top card is not the first one, meaning scrollToTop would move the stack.
     */
    val isPossibleScrollToTop: Boolean
        get() = yLayoutManager.firstVisibleItemPosition != 0

    override fun bind(item: XScrollItem) {
        yScrollAdapter.cards = item.cards
        // Scrolls only the holder whose adapter position equals xIndex, then clears the position
        // so the jump happens at most once per holder.
        initialPosition?.let { initialPosition ->
            if (adapterPosition == initialPosition.xIndex) {
                yScrollRecycler.scrollToPosition(initialPosition.yIndex)
                this.initialPosition = null
            }
        }
    }

    override fun onXViewStateChanged(newState: State) {
        currentViewState = newState
        if (newState == State.HIDDEN) {
            yScrollRecycler.smoothScrollToPosition(0)
            onAllItemsHidden()
        } else {
            onVisibleItemChanged(visibleItemPosition = yLayoutManager.firstVisibleItemPosition)
        }
    }

    fun scrollToTop() {
        yScrollRecycler.smoothScrollToPosition(0)
    }

    private fun onVisibleItemChanged(visibleItemPosition: Int) {
        val cardItems = yScrollAdapter.items
        // Positions outside the item indices do nothing, and neither does any position when the
        // list is empty.
        val forward = visibleItemPosition in cardItems.indices
        if (forward) {
            val visibleItem = cardItems[visibleItemPosition]
            visibleItem.renderContext.notifyViewStateChanged(State.VISIBLE)
            FirebaseAnalytics.logCardVisible(visibleItem.card.id, visibleItem.card.position.axis)
            // Copies the list and drops the visible entry to hide the rest; with three items and
            // position 1, item 1 becomes VISIBLE and items 0 and 2 HIDDEN.
            cardItems.toMutableList().apply { removeAt(visibleItemPosition) }.forEach { hiddenItem ->
                hiddenItem.renderContext.notifyViewStateChanged(State.HIDDEN)
            }
        }
    }

    private fun onAllItemsHidden() {
        yScrollAdapter.items.forEach { item ->
            item.renderContext.notifyViewStateChanged(State.HIDDEN)
        }
    }

    private fun onSnappedItemChange(position: Int) {
        val cardInner = yScrollAdapter.getItem(position).card
        onDisplayedCardChanged(cardInner.id)
    }

    private inner class StackScrollListener : ItemChangedListener {
        override fun onItemChanged(position: Int) {
            if (currentViewState == State.VISIBLE) {
                onVisibleItemChanged(visibleItemPosition = position)
            }

            onSnappedItemChange(position)
        }
    }

    companion object {
        private const val Y_RECYCLER_VIEW_CACHE_SIZE = 16
        private const val STACK_BOTTOM_VISIBLE_CARDS_COUNT = 3
        private const val STACK_BOTTOM_CARD_OFFSET = 6
        private const val STACK_BOTTOM_CARD_SCALE_RATE = 0.93f
        private const val STACK_BOTTOM_CARD_OUT_SCALE_RATE = 0.95f

        private val STACK_ORIENTATION = ScrollOrientation.BOTTOM_TO_TOP
    }
}
