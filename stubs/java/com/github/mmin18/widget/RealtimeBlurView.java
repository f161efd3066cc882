// Stand-in for the RealtimeBlurView library's RealtimeBlurView (not served by any registry here):
// a plain View that draws only its background; no blur and no overlay colour are drawn.
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurRadius(float radius) {
    }

    public void setOverlayColor(int color) {
    }
}
