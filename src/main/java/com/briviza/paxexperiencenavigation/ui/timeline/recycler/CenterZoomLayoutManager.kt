package com.briviza.paxexperiencenavigation.ui.timeline.recycler

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class CenterZoomLayoutManager : LinearLayoutManager {
    companion object {
        private const val DEFAULT_SHRINK_AMOUNT = 0.05f
        private const val DEFAULT_SHRINK_DISTANCE = 1f
        private const val DEFAULT_CENTRED_CHILD_SCALE = 1f
    }

    // When scaling the views, a child at shrinkDistance from the center
    // of the container is scaled down by this amount.
    var shrinkAmount = DEFAULT_SHRINK_AMOUNT

    // The distance the method looks either side
    // of the center of the container to determine
    // a child's scale factor. 1 = half a 'page'.
    var shrinkDistance = DEFAULT_SHRINK_DISTANCE

    // The scale of the view in focus after we
    // stop scrolling/animating.
    var centredChildScale = DEFAULT_CENTRED_CHILD_SCALE

    constructor(context: Context) : super(context)
    constructor(context: Context, orientation: Int, reverseLayout: Boolean)
            : super(context, orientation, reverseLayout)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)

        when (this.orientation) {
            // A scroll of 0 moves nothing but still runs scaleChildren, so children are scaled
            // straight after layout rather than only after the first user scroll.
            HORIZONTAL -> scrollHorizontallyBy(0, recycler, state)
            VERTICAL -> scrollVerticallyBy(0, recycler, state)
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (this.orientation == VERTICAL) {
            val midpoint = height / 2f
            // Scaling reads child positions from before this scroll's offset is applied.
            scaleChildren(midpoint)
        }
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (this.orientation == HORIZONTAL) {
            val midpoint = width / 2f
            scaleChildren(midpoint)
        }
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    // Interpolates each child's scale from centredChildScale at the midpoint
    // to (1 - shrinkAmount) at maxDistance and beyond
    private fun scaleChildren(preferredMidpoint: Float) {
        // Worked example: width 1000 gives midpoint 500, and shrinkDistance 1 gives maxDistance
        // 500. A child centred at 750 is 250 away, so its scale is 1 + (0.95 - 1) * 250 / 500 =
        // 0.975. A child 500 or more away is capped at 0.95.
        val maxDistance = shrinkDistance * preferredMidpoint
        val d1 = 1f - shrinkAmount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child?.run {
                // Child centre taken from its decorated bounds along the scrolling axis, so item
                // decoration insets are included.
                val childInitialMidpoint = if (orientation == VERTICAL) (getDecoratedBottom(this) + getDecoratedTop(this)) / 2f
                        else (getDecoratedRight(this) + getDecoratedLeft(this)) / 2f
                val distance = maxDistance.coerceAtMost(abs(preferredMidpoint - childInitialMidpoint))
                val d0 = centredChildScale
                val scale = d0 + (d1 - d0) * distance / maxDistance
                scaleX = scale
                scaleY = scale
            }
        }
    }
}
