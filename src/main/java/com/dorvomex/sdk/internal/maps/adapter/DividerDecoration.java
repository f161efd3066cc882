/*
 * Loads a divider drawable and two spacing dimensions from resources for use as a RecyclerView
 * item decoration. Its onDrawOver override has an empty body, so attaching it changes nothing
 * about how the list is drawn.
 */
package com.dorvomex.sdk.internal.maps.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int spacingLeft;
    private int spacingRight;

    public DividerDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.ll_divider);
        // The cast truncates the float pixel size that getDimension returns, so 15.75 px becomes
        // 15.
        spacingLeft = (int) context.getResources().getDimension(R.dimen.ll_poi_image_space_height);
        spacingRight = (int) context.getResources().getDimension(R.dimen.ll_poi_right_space_height);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }
}
