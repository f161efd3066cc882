package com.briviza.paxexperiencenavigation.ui.timeline

import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.ranges.IntRange

object TimelineScreenUtils {

    /**
     * Allow to get current visible data items in RecyclerView as a List
     * @param items data items of the RecyclerView
     * @param linearLayoutManager RecyclerView's UI component
     */
    fun <T> getRecyclerVisibleItems(items: List<T>, linearLayoutManager: LinearLayoutManager): List<T> {
        val firstVisiblePosition: Int = linearLayoutManager.findFirstVisibleItemPosition()
        // The layout manager's last position is inclusive, so +1 turns it into the exclusive end
        // subList needs. Capping at items.size keeps a layout position past the end of the list
        // from throwing.
        val lastVisiblePosition: Int = minOf(linearLayoutManager.findLastVisibleItemPosition() + 1, items.size)
        return getItemsSafety(items, firstVisiblePosition, lastVisiblePosition)
    }

    /**
     * Allow to get current completely visible data items in RecyclerView as a List
     * @param items data items of the RecyclerView
     * @param linearLayoutManager RecyclerView's UI component
     */
    fun <T> getRecyclerCompletelyVisibleItems(items: List<T>, linearLayoutManager: LinearLayoutManager): List<T> {
        val firstVisiblePosition: Int = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisiblePosition: Int = minOf(linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1, items.size)
        return getItemsSafety(items, firstVisiblePosition, lastVisiblePosition)
    }

    private fun <T> getItemsSafety(list: List<T>, start: Int, end: Int): List<T> {
        // LinearLayoutManager reports -1 (NO_POSITION) when no child is visible. In that case an
        // empty list is returned instead of passing -1 to subList.
        return if (start == -1 || end == -1) {
            emptyList()
        } else {
            list.subList(start, end)
        }
    }

    /**
     * Allow to get current visible data items range in RecyclerView as a IntRange
     * @param linearLayoutManager RecyclerView's UI component
     */
    fun getRecyclerVisibleRange(linearLayoutManager: LinearLayoutManager): IntRange {
        val firstVisiblePosition: Int = linearLayoutManager.findFirstVisibleItemPosition()
        val lastVisiblePosition: Int = linearLayoutManager.findLastVisibleItemPosition()
        return getRangeSafety(firstVisiblePosition, lastVisiblePosition)
    }

    /**
     * Allow to get current completely visible data items range in RecyclerView as a IntRange
     * @param linearLayoutManager RecyclerView's UI component
     */
    fun getRecyclerCompletelyVisibleRange(linearLayoutManager: LinearLayoutManager): IntRange {
        val firstVisiblePosition: Int = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisiblePosition: Int = linearLayoutManager.findLastCompletelyVisibleItemPosition()
        return getRangeSafety(firstVisiblePosition, lastVisiblePosition)
    }

    private fun getRangeSafety(start: Int, end: Int): IntRange {
        return if (start == -1 || end == -1) {
            IntRange.EMPTY
        } else {
            // Unlike the list helpers, this range includes both ends. For example, first 2 and
            // last 4 give 2..4, which is three items.
            IntRange(start, end)
        }
    }
}
