// Stand-in for the StackLayoutManager library's DefaultAnimation (not served by any registry
// here): each card under the top one is scaled down by the item scale rate per level, and the top
// card shrinks to the out scale while it moves out of the stack.
package com.littlemango.stacklayoutmanager;

import android.view.View;

public class DefaultAnimation extends StackAnimation {

    private float itemScaleRate = 0.9f;
    private float outScale = 0.8f;

    public DefaultAnimation(StackLayoutManager.ScrollOrientation scrollOrientation, int visibleCount) {
        super(scrollOrientation, visibleCount);
    }

    /** The scale of each card relative to the card above it. */
    public void setItemScaleRate(float itemScaleRate) {
        this.itemScaleRate = itemScaleRate;
    }

    /** The scale the top card reaches when it has moved out of the stack. */
    public void setOutScale(float outScale) {
        this.outScale = outScale;
    }

    @Override
    void doAnimation(float depth, View itemView, int pageSize) {
        float scale;
        float translation;
        if (depth < 0) {
            float out = -depth;
            scale = 1f - (1f - outScale) * out;
            // BOTTOM_TO_TOP: the top card leaves upwards.
            translation = -out * pageSize;
        } else {
            scale = (float) Math.pow(itemScaleRate, depth);
            translation = 0f;
        }
        itemView.setPivotX(itemView.getWidth() / 2f);
        itemView.setPivotY(itemView.getHeight());
        itemView.setScaleX(scale);
        itemView.setScaleY(scale);
        itemView.setTranslationY(translation);
        itemView.setTranslationX(0f);
        itemView.setAlpha(depth > visibleCount ? Math.max(0f, visibleCount + 1 - depth) : 1f);
    }
}
