// Stand-in for the StackLayoutManager library's StackLayoutManager (not served by any registry
// here): a RecyclerView.LayoutManager that lays the items out as a stack of cards. The card on
// top is fully shown; the next visibleCount cards lie under it, each one item offset lower and
// transformed by the StackAnimation. Scrolling from bottom to top moves the top card out and
// brings the next one up. In pager mode the stack always settles on a whole card and a fling
// moves one card. The ItemChangedListener hears the position of each new card settled on top.
package com.littlemango.stacklayoutmanager;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StackLayoutManager extends RecyclerView.LayoutManager {

    /** The direction in which the cards leave the stack. */
    public enum ScrollOrientation {
        BOTTOM_TO_TOP
    }

    /** Called with the position of the card that settled on top of the stack. */
    public interface ItemChangedListener {
        void onItemChanged(int position);
    }

    private final int visibleCount;
    private final StackAnimation animation;

    private ItemChangedListener itemChangedListener;
    private int itemOffset;
    private boolean pagerMode;

    /** The scroll position in cards: 0 has the first card on top, 1.5 the second half moved out. */
    private float progress;
    private int pendingPosition = RecyclerView.NO_POSITION;
    private int settledPosition;
    private int topCardHeight;
    private RecyclerView recyclerView;

    private final RecyclerView.OnFlingListener pagerFlingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            if (!pagerMode || getItemCount() == 0) {
                return false;
            }
            int target = velocityY > 0 ? (int) Math.floor(progress) + 1 : (int) Math.ceil(progress) - 1;
            scrollBy(recyclerView, clampPosition(target) - progress);
            return true;
        }
    };

    /**
     * @param scrollOrientation the direction in which the cards leave the stack
     * @param visibleCount how many cards show under the top card
     */
    public StackLayoutManager(ScrollOrientation scrollOrientation, int visibleCount) {
        this.visibleCount = visibleCount;
        this.animation = new DefaultAnimation(scrollOrientation, visibleCount);
    }

    public StackAnimation getAnimation() {
        return animation;
    }

    public void setItemChangedListener(ItemChangedListener listener) {
        itemChangedListener = listener;
    }

    /** The distance, in pixels, between a card and the card under it. */
    public void setItemOffset(int offset) {
        itemOffset = offset;
        requestLayout();
    }

    /** In pager mode the stack always settles on a whole card and a fling moves one card. */
    public void setPagerMode(boolean pagerMode) {
        this.pagerMode = pagerMode;
    }

    /** The position of the card on top of the stack. */
    public int getFirstVisibleItemPosition() {
        if (pendingPosition != RecyclerView.NO_POSITION) {
            return pendingPosition;
        }
        return (int) Math.floor(progress);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    /** Keeps room for every level of the stack, however many cards lie under the top one now. */
    @Override
    public void setMeasuredDimension(Rect childrenBounds, int widthSpec, int heightSpec) {
        childrenBounds.bottom = Math.max(childrenBounds.bottom,
                childrenBounds.top + topCardHeight + visibleCount * itemOffset);
        super.setMeasuredDimension(childrenBounds, widthSpec, heightSpec);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        view.setOnFlingListener(pagerFlingListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (view.getOnFlingListener() == pagerFlingListener) {
            view.setOnFlingListener(null);
        }
        recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            progress = 0;
            return;
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            progress = pendingPosition;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        progress = Math.max(0, Math.min(progress, count - 1));
        fill(recycler, count);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0 || dy == 0) {
            return 0;
        }
        float page = pageSize();
        float target = progress + dy / page;
        int consumed = dy;
        if (target < 0) {
            consumed = -Math.round(progress * page);
            target = 0;
        } else if (target > count - 1) {
            consumed = Math.round((count - 1 - progress) * page);
            target = count - 1;
        }
        progress = target;
        fill(recycler, count);
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        pendingPosition = position;
        requestLayout();
        notifySettled(position);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (state.getItemCount() == 0) {
            return;
        }
        scrollBy(recyclerView, Math.max(0, Math.min(position, state.getItemCount() - 1)) - progress);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state != RecyclerView.SCROLL_STATE_IDLE || getItemCount() == 0) {
            return;
        }
        int nearest = Math.round(progress);
        if (pagerMode) {
            if (Math.abs((nearest - progress) * pageSize()) >= 1f) {
                scrollBy(recyclerView, nearest - progress);
                return;
            }
            if (progress != nearest) {
                progress = nearest;
                requestLayout();
            }
        }
        notifySettled(getFirstVisibleItemPosition());
    }

    /** Smoothly scrolls [view] by [cards] cards. */
    private void scrollBy(RecyclerView view, float cards) {
        int dy = Math.round(cards * pageSize());
        if (view != null && dy != 0) {
            view.smoothScrollBy(0, dy);
        }
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, getItemCount() - 1));
    }

    private void notifySettled(int position) {
        if (position != settledPosition) {
            settledPosition = position;
            if (itemChangedListener != null) {
                itemChangedListener.onItemChanged(position);
            }
        }
    }

    /** The scroll distance, in pixels, that moves one card out of the stack. */
    private int pageSize() {
        return Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    /** Lays out the top card and the cards under it, the deepest first so the top card is drawn last. */
    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        int top = (int) Math.floor(progress);
        float fraction = progress - top;
        int last = Math.min(count - 1, top + visibleCount + (fraction > 0 ? 1 : 0));
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = last; i >= top; i--) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            float depth = i - progress;
            int offset = Math.round(Math.max(0f, Math.min(depth, visibleCount)) * itemOffset);
            int left = getPaddingLeft() + Math.max(0, (width - w) / 2);
            int itemTop = getPaddingTop() + offset;
            layoutDecoratedWithMargins(view, left, itemTop, left + w, itemTop + h);
            if (i == top) {
                topCardHeight = h;
            }
            animation.doAnimation(depth, view, pageSize());
        }
    }
}
