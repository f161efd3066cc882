package com.briviza.paxexperiencenavigation.ui.timeline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briviza.paxexperiencenavigation.R
import com.briviza.paxexperiencenavigation.data.PaxNavigationDataSource
import com.briviza.paxexperiencenavigation.ui.PaxUiUtils
import com.briviza.paxexperiencenavigation.ui.render.ViewStateListener
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.CenterZoomLayoutManager
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.TimelineXScrollRecyclerAdapter
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.XRecyclerView
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.viewholder.XItemViewHolder
import com.briviza.paxexperiencenavigation.ui.timeline.recycler.viewholder.XStackCardViewHolder

import org.koin.android.ext.android.inject

/**
 * This is the fragment that hosts the Timeline
 */

/**
 * X_RECYCLER_PREFETCH : number of card holders to prefetch / keep selected
 */
internal class CardsTimelineFragment : Fragment() {

    /**
     * companion object
     */
    companion object {
        /**
         * log tag name
         */
        private const val LOG_TAG = "TimelineFragment"

        /**
         * number of item holders to prefetch and "keep selected"
         */
        private const val X_RECYCLER_PREFETCH = 4
    }

    /**
     * fragment arguments
     */
    private val args: CardsTimelineFragmentArgs by navArgs()

    /**
     * data source from upper layer
     */
    private val dataSource: PaxNavigationDataSource by inject()

    /**
     * adapter of the main recycler
     */
    private lateinit var cardsAdapter: TimelineXScrollRecyclerAdapter

    /**
     * main recycler layout manager
     */
    private lateinit var layoutManager: LinearLayoutManager

    /** Fragment **/

    /**
     * creates view
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here would add it twice.
        return inflater.inflate(R.layout.cards_timeline_fragment, container, false)
    }

    /**
     * manages the view
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.closeTimelineButton)
            .setOnClickListener {
                PaxUiUtils.closeActivity(this)
            }

        val timelineStatusView: TextView = requireView().findViewById(R.id.timelineStatus)
        timelineStatusView.text = dataSource.timelineStatus

        // The callback is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed. It is enabled from the start, so this screen always consumes the back press.
        requireActivity()
                .onBackPressedDispatcher.addCallback(viewLifecycleOwner,
                        TimelineOnBackPressedCallback(this))
    }

    /**
     * activity created
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init() must run before showContent(), which reads the lateinit cardsAdapter and
        // layoutManager and would throw if they were not yet assigned.
        init()
        showContent()
    }

    /**
     * on resume call callback
     */
    override fun onResume() {
        super.onResume()
        /* refresh the visible / hidden state of the items */
        recalculateItemsViewState()
    }

    /**
     * on pause called
     */
    override fun onPause() {
        // Only holders that are currently bound receive HIDDEN; items without a holder are skipped
        // inside notifyItemStateChanged.
        super.onPause()

        /* hide all item on pause */
        cardsAdapter.items.forEachIndexed { index, _ ->
            notifyItemStateChanged(index, ViewStateListener.State.HIDDEN)
        }
    }

    /**
     * handles the back button: scrolls a stack card to its top, scrolls the timeline
     * to its start or closes the timeline
     */
    private inner class TimelineOnBackPressedCallback(private val fragment: CardsTimelineFragment)
        : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {

            // This is NO_POSITION (-1) when no item is completely visible; the holder lookup then
            // gives null and the press falls through to the horizontal handling.
            val findFirstCompletelyVisibleItemPos =
                    layoutManager.findFirstCompletelyVisibleItemPosition()

            /* If the first visible stack is a stack card, scroll to top */
            val holder: RecyclerView.ViewHolder? = requireView()
                    .findViewById<XRecyclerView>(R.id.mainRecyclerView)
                    .findViewHolderForAdapterPosition(findFirstCompletelyVisibleItemPos)

            if (holder is XStackCardViewHolder) {
                if (holder.isPossibleScrollToTop) {
                    /* scroll to the top and stop there */
                    holder.scrollToTop()
                    // Returning here consumes the press, so the timeline does not also scroll or
                    // close on the same press.
                    return
                }
            }

            /* in other case scroll X to start or close if the first card is reached */
            scrollXToStartOrClose()
        }

        /**
         * helper method which scroll to start
         * or navigate up if the first card is reached
         */
        private fun scrollXToStartOrClose() {
            // A partially visible first card counts as position 0 here, so the press closes the
            // screen rather than scrolling.
            if (layoutManager.findFirstVisibleItemPosition() != 0) {
                /* we scroll X to start if first card is not reached */
                requireView()
                    .findViewById<XRecyclerView>(R.id.mainRecyclerView)
                    .smoothScrollToPosition(0)
            } else {
                /* close timeline */
                PaxUiUtils.closeActivity(fragment)
            }
        }

    }

    /**
     * helper method which inits the recycler
     */
    private fun init() {

        val context = requireContext()

        layoutManager = CenterZoomLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false
        )
        layoutManager.initialPrefetchItemCount = X_RECYCLER_PREFETCH

        // The adapter reports the displayed card through this callback, so the id is kept in the
        // data source and can be restored after a re-init.
        cardsAdapter = TimelineXScrollRecyclerAdapter(this::saveDisplayedCardId)

        /* recycler configuration */
        requireView()
                .findViewById<XRecyclerView>(R.id.mainRecyclerView)
                .adapter = cardsAdapter

        // The recycler must use this same instance, because the back handler and
        // recalculateItemsViewState query the layoutManager field directly.
        requireView().findViewById<XRecyclerView>(R.id.mainRecyclerView).layoutManager = layoutManager

        requireView().findViewById<XRecyclerView>(R.id.mainRecyclerView).addOnScrollListener(
                XRecyclerScrollListener()
        )
    }

    /**
     * xscroll listener
     * Holds callbacks of X scroll actions
     */
    private inner class XRecyclerScrollListener : RecyclerView.OnScrollListener() {

        /**
         * When the scroll state changes the method recalculates each item state if any.
         * @see XItemViewHolder
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // This runs on every state change (idle, dragging, settling), not only when scrolling
            // stops.
            recalculateItemsViewState()
        }

    }

    /**
     * this method set data to the recycler view, configures and inits the recycler view
     */
    private fun showContent() {
        /* set data to adapter */
        cardsAdapter.styles = dataSource.styles
        cardsAdapter.cards = dataSource.cards

        /* recalculate the items states once the recycler has processed the new data */
        requireView().findViewById<XRecyclerView>(R.id.mainRecyclerView).post {
            // Posting waits until the recycler has laid out the new cards; before that, the layout
            // manager reports no visible items.
            recalculateItemsViewState()
        }

        var displayedCardId = dataSource.displayedCardId
        // The saved card is restored only when refreshTimeline is set. This scroll runs
        // synchronously, so the posted recalculation sees the restored position.
        if (args.refreshTimeline && displayedCardId != null) {
            scrollToCard(displayedCardId)
        }
    }

    /**
     * Saves the displayed card id in the data source
     * @param displayedCardId - string, which contains card id.
     * When main timeline is reinit the displayed card (the card which user see) should be restored
     */
    private fun saveDisplayedCardId(displayedCardId: String?) {
        dataSource.displayedCardId = displayedCardId
    }

    /**
     * this method recalculates the current items view state and send card events notification to
     * corresponding card items (view holders)
     * this is key method which sends visible events to the visible items
     * and hidden events to the hidden items
     * @see XItemViewHolder
     */
    private fun recalculateItemsViewState() {
        // The range may be empty; then nothing is marked VISIBLE, no id is saved, and every bound
        // holder is marked HIDDEN.
        val range: IntRange = TimelineScreenUtils.getRecyclerCompletelyVisibleRange(layoutManager)

        /* visibles have to be notified */
        range.forEach { index ->
            notifyItemStateChanged(index, ViewStateListener.State.VISIBLE)
        }

        /* if there is any visible, then remember first card id as the displayed card id*/
        range.firstOrNull()?.let {
            // The first completely visible item wins: with range 2..3, the id of card 2 is saved.
            saveDisplayedCardId(cardsAdapter.getCardId(it))
        }

        /* all hidden items(holders) also should be notified */
        for (position in 0 until cardsAdapter.itemCount) {
            // With 6 items and range 2..3, positions 0, 1, 4 and 5 get HIDDEN. Holders may receive
            // the same state on repeated calls.
            if (!range.contains(position)) {
                notifyItemStateChanged(position, ViewStateListener.State.HIDDEN)
            }
        }

    }

    /**
     * notifies the specific item about state change
     * this method sends the state change event to the view holder (if any found at specific position)
     * @param index - index of the item in range
     * @param state - the new state
     */
    private fun notifyItemStateChanged(index: Int, state: ViewStateListener.State) {
        // This gives null for positions that are not laid out, so those items get no event.
        val holder = (requireView()
                .findViewById<XRecyclerView>(R.id.mainRecyclerView)
                .findViewHolderForAdapterPosition(index))
        if (holder is XItemViewHolder) {
            holder.onXViewStateChanged(state)
        }
    }

    /**
     * scrolls to card by id
     */
    private fun scrollToCard(cardId: String) {
        // An unknown id yields null and nothing scrolls. Only xIndex drives the scroll; the full
        // position, including yIndex, goes to the adapter.
        cardsAdapter.getCardPosition(cardId)?.let { position ->
            requireView()
                    .findViewById<XRecyclerView>(R.id.mainRecyclerView)
                    .scrollToPosition(position.xIndex)
            cardsAdapter.initialPosition = position
        }
    }

}
