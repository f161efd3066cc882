/*
 * Arranges visible children in a grid of equal cells and spreads the leftover space evenly around
 * them. onMeasure sizes every cell to the largest child plus the largest margins, works out how
 * many columns fit the inner width and how many rows that needs, and stores these in fields.
 * onLayout reads those fields, so it depends on the measure pass before it. Leftover width and
 * height are split into equal gaps before each column and row and after the last one. GONE
 * children are skipped in both passes and take no cell.
 */
package com.dorvomex.sdk.internal.widget.poi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorvomex.sdk.internal.Util;

final class ExtraButtonLayout extends ViewGroup {

    /**
     * Set by onMeasure; if either is zero, onLayout places nothing.
     */
    private int columnCount;
    private int rowCount;

    /**
     * After onMeasure these hold the full cell size, with the largest margins already added.
     */
    private int childWidth;
    private int childHeight;

    /**
     * Largest margins across all visible children, applied the same way to every cell.
     */
    private int topMargin;
    private int leftMargin;

    private int bottomMargin;
    private int rightMargin;

    public ExtraButtonLayout(Context context) {
        super(context);
    }

    public ExtraButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtraButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExtraButtonLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int childCount = getChildCount();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        // Reset on each pass so values from an earlier measure do not carry over.
        childWidth = 0;
        childHeight = 0;
        columnCount = 0;
        rowCount = 0;

        leftMargin = 0;
        topMargin = 0;
        rightMargin = 0;
        bottomMargin = 0;

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The first pass measures each child against the parent's specs to find the largest
            // natural size and margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            leftMargin = Math.max(leftMargin, layoutParams.leftMargin);
            topMargin = Math.max(topMargin, layoutParams.topMargin);
            rightMargin = Math.max(rightMargin, layoutParams.rightMargin);
            bottomMargin = Math.max(bottomMargin, layoutParams.bottomMargin);
            childWidth = Math.max(childWidth, child.getMeasuredWidth());
            childHeight = Math.max(childHeight, child.getMeasuredHeight());
        }
        // The second pass forces every visible child to exactly that largest size, so all cells
        // match, and counts the visible children.
        int mMeasureSpecWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int mMeasureSpecHeight = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

        int total = 0;
        int state = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            total++;
            child.measure(mMeasureSpecWidth, mMeasureSpecHeight);
            state = combineMeasuredStates(state, child.getMeasuredState());
        }
        // Cells include the margins, e.g. a largest child 100 px wide with 8 px left and right
        // margins gives a 116 px cell.
        childWidth += leftMargin + rightMargin;
        childHeight += topMargin + bottomMargin;
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (childWidth > 0) {
            // Columns are how many cells fit the inner width, capped by the child count; e.g.
            // width 400, padding 16 and 16, cell 116 gives 368/116 = 3 columns, and 7 children
            // need 7/3 = 2 rows plus 1 for the remainder, so 3 rows.
            columnCount = Math.min((w - paddingLeft - paddingRight) / childWidth, total);
            if (columnCount != 0) {
                rowCount = total / columnCount;
                if (total % columnCount != 0) {
                    rowCount++;
                }
            } else {
                // When not even one cell fits, one row of height is still reserved, but onLayout
                // places nothing because columnCount is 0.
                rowCount = 1;
            }
            // Height grows to hold all rows, but never below the suggested minimum.
            h = Math.max(rowCount * childHeight + paddingTop + paddingBottom, getSuggestedMinimumHeight());
        }
        setMeasuredDimension(
                resolveSizeAndState(w, widthMeasureSpec, state),
                resolveSizeAndState(h, heightMeasureSpec, state << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing was measured to place, or not even one column fits.
        if (rowCount == 0 || columnCount == 0) {
            return;
        }

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        final int width = r - l;
        final int height = b - t;

        final int childSpaceWidth = width - paddingLeft - paddingRight;
        final int childSpaceHeight = height - paddingTop - paddingBottom;

        // With 3 columns of 116 px in 368 px, 20 px are left over, split into 4 gaps of 5 px; rows
        // are spaced the same way.
        float spaceLeft = childSpaceWidth - (float) columnCount * childWidth;
        float horSpacing = spaceLeft / (columnCount + 1);
        spaceLeft = childSpaceHeight - (float) rowCount * childHeight;
        float vertSpacing = spaceLeft / (rowCount + 1);

        horSpacing = Util.toInt(horSpacing);
        vertSpacing = Util.toInt(vertSpacing);

        final int childCount = getChildCount();
        int currentX = paddingLeft;
        int currentY = paddingTop;
        int currentIndex;
        int currentIndexOffset = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                currentIndexOffset++;
                continue;
            }
            // The index counts only visible children, so GONE children leave no empty cell.
            currentIndex = i - currentIndexOffset;
            int column = currentIndex % columnCount;
            // A new row restarts at the left padding and moves down by one vertical gap, including
            // the first row.
            if (column == 0) {
                currentX = paddingLeft;
                currentY += vertSpacing;
            }
            // Every column, the first included, is preceded by the horizontal spacing
            currentX += horSpacing;
            // The child sits inside its cell, inset by the shared margins, so its width and height
            // match the exact size from the second measure pass.
            final int childLeft = currentX + leftMargin;
            final int childRight = childLeft + childWidth - leftMargin - rightMargin;
            final int childTop = currentY + topMargin;
            final int childBottom = childTop + childHeight - topMargin - bottomMargin;
            child.layout(childLeft, childTop, childRight, childBottom);
            currentX += childWidth;
            // Only a full row moves down by a cell height; the next new row then adds its gap.
            if (column == columnCount - 1) {
                currentY += childHeight;
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // This layout does not scroll, so pressed states can show at once.
        return false;
    }

    /**
     * Adds nothing to margin params; onMeasure reads only the four margins.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
        }
    }

}
