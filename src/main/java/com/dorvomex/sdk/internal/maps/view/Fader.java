package com.dorvomex.sdk.internal.maps.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Fades one view in on show and out on hide. A faded-out view is left invisible, so it keeps its
 * place in the layout. With Style.HideOnTouch a touch on the view hides it; the touch is not
 * consumed.
 */
public class Fader {

    public enum Style {
        Normal,
        HideOnTouch
    }

    private static final long FADE_DURATION_MILLIS = 300L;

    private final View view;

    public Fader(View view) {
        this(view, Style.Normal);
    }

    public Fader(View view, Style style) {
        this.view = view;
        if (style == Style.HideOnTouch) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hide();
                    return false;
                }
            });
        }
    }

    public void show() {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(FADE_DURATION_MILLIS);
    }

    public void hide() {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The end action is dropped if a show() cancels this fade, so the view stays visible then.
        view.animate().alpha(0f).setDuration(FADE_DURATION_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        });
    }
}
