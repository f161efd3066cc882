// Stand-in for the StackLayoutManager library's StackAnimation (not served by any registry here):
// the per-card transform a StackLayoutManager applies to each card it lays out.
package com.littlemango.stacklayoutmanager;

import android.view.View;

public abstract class StackAnimation {

    protected final StackLayoutManager.ScrollOrientation scrollOrientation;
    protected final int visibleCount;

    protected StackAnimation(StackLayoutManager.ScrollOrientation scrollOrientation, int visibleCount) {
        this.scrollOrientation = scrollOrientation;
        this.visibleCount = visibleCount;
    }

    /**
     * Transforms [itemView] for its [depth] in the stack: 0 is the card on top, 1 the card right
     * under it, and so on; a depth between -1 and 0 is the top card moving out, by [pageSize]
     * pixels at -1.
     */
    abstract void doAnimation(float depth, View itemView, int pageSize);
}
