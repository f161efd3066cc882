/*
 * A horizontal RecyclerView that snaps one page at a time. All three constructors do the same
 * setup: they attach a PagerSnapHelper, declare a fixed size and cache up to ten off-screen views.
 * When a scroll settles, it finds the snapped page, looks inside it for a nested RecyclerView with
 * id stackCardsRecyclerView, and forwards the idle state to it. That lets the inner list react to
 * the page coming to rest.
 */
package com.briviza.paxexperiencenavigation.ui.timeline.recycler

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.briviza.paxexperiencenavigation.R

class XRecyclerView : RecyclerView {
    companion object {
        private const val VIEW_CACHE_SIZE = 10
    }

    private val pagerSnapHelper = PagerSnapHelper()

    constructor(context: Context) : super(context) {
        pagerSnapHelper.attachToRecyclerView(this)
        setHasFixedSize(true)
        setItemViewCacheSize(VIEW_CACHE_SIZE)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        pagerSnapHelper.attachToRecyclerView(this)
        setHasFixedSize(true)
        setItemViewCacheSize(VIEW_CACHE_SIZE)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        pagerSnapHelper.attachToRecyclerView(this)
        setHasFixedSize(true)
        setItemViewCacheSize(VIEW_CACHE_SIZE)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when (state) {
            SCROLL_STATE_IDLE -> {
                // This is null when there is no layout manager or no child to snap to; the safe
                // calls then skip the forwarding.
                val snapView = pagerSnapHelper.findSnapView(layoutManager)
                val yRecyclerView = snapView?.findViewById<RecyclerView>(R.id.stackCardsRecyclerView)
                // Pages without the nested list get no call.
                yRecyclerView?.onScrollStateChanged(SCROLL_STATE_IDLE)
            }
            else -> {}
        }
    }
}
