/*
 * A ViewPager whose height follows its width at a fixed ratio. It falls back to a dimension
 * resource when the width is 0, or when the ratio would give less than half of that default. The
 * height is changed by rewriting the layout params and measuring again.
 */
package com.dorvomex.sdk.internal.widget.poi;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Logger;

import java.util.Locale;

final class PoiImagePager extends ViewPager {

    /**
     * Height is this fraction of the width, e.g. 1080 px wide gives 607.68, rounded to 608 px.
     */
    private static final float IMAGE_HEIGHT_TO_WIDTH_ASPECT_RATIO = 0.56266665F;

    private final int defaultHeight;

    public PoiImagePager(final Context context) {
        this(context, null);
    }

    public PoiImagePager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.ll_poi_image_height);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final int newHeight = imageHeight(width);
        // Only on a mismatch are the layout params changed and the pager measured again; later
        // passes at the same width match and skip this.
        if (height != newHeight) {
            Logger.debug(String.format(Locale.getDefault(), "adjusting height for poi image pager(old: %d, new: %d)", height, newHeight));
            getLayoutParams().height = newHeight;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int imageHeight(int width) {
        // A zero width, such as a measure before any size is known, uses the default height.
        if (width == 0) {
            return defaultHeight;
        }
        final int calculatedImageHeight = toInt(width * IMAGE_HEIGHT_TO_WIDTH_ASPECT_RATIO);
        // Don't let the height drop below half of the default height.
        if (calculatedImageHeight < (defaultHeight / 2)) {
            return defaultHeight;
        }
        return calculatedImageHeight;
    }

    private static int toInt(final float floatValue) {
        // Rounds half up for non-negative values, e.g. 607.68 + 0.5 truncates to 608.
        return (int) (floatValue + 0.5F);
    }
}
