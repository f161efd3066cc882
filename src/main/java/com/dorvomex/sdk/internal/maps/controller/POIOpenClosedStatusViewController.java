/*
 * Shows a security checkpoint's status, either a "temporarily closed" pill or a live wait-time
 * badge with a pulsing icon. shouldShow allows it only for security checkpoints. update first
 * hides both via init, then shows at most one. Closed takes priority, and the wait time appears
 * only when the POI reports a real time. Colors and text styles come from the shared theme.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;

final class POIOpenClosedStatusViewController extends POIContentItemViewController {

    private static final String TAG = "POIOpenClosedStatusViewController";

    private TextView isPOITemporarilyClosedTextView;

    private ViewGroup poiSecurityWaitTime;
    private ImageView securityWaitTimePulsingImageView;
    private TextView poiSecurityWaitTimeTextView;

    POIOpenClosedStatusViewController(ViewGroup container, POIViewController poiViewController) {
        super(container, poiViewController);
        isPOITemporarilyClosedTextView = (TextView) poiContentItemView.findViewById(R.id.isPOITemporarilyClosedTextView);
        poiSecurityWaitTime = (ViewGroup) poiContentItemView.findViewById(R.id.poiSecurityWaitTime);
        securityWaitTimePulsingImageView = (ImageView) poiSecurityWaitTime.findViewById(R.id.securityWaitTimePulsingImageView);
        poiSecurityWaitTimeTextView = (TextView) poiSecurityWaitTime.findViewById(R.id.poiSecurityWaitTimeTextView);
        // Both status views start hidden until update decides which one applies.
        init();
    }

    private void init() {
        isPOITemporarilyClosedTextView.setVisibility(View.GONE);
        poiSecurityWaitTime.setVisibility(View.GONE);
    }

    @Override
    boolean shouldShow(Venue venue, POI poi) {
        return poi.getIsSecurityCheckpoint();
    }

    @Override
    void update(Venue venue, POI poi) {
        // Resetting first means a badge shown for an earlier POI does not stay visible when update
        // runs again.
        init();
        if (poi.getIsTemporarilyClosed()) {
            showIsTemporarilyClosed();
        } else if (poi.getTimeIsReal()) {
            showQueueTime(poi);
        }
    }

    private void showIsTemporarilyClosed() {
        // Uses the rounded 100dp drawable as the pill shape behind the closed label.
        Drawable pillBackgroundDrawable = poiViewController.getMapViewController().getResources()
                .getDrawable(R.drawable.ll_rounded_corners_100dp);
        int isTemporarilyClosedColor = theme.getPropertyAsColor("view.poi.header.isTemporarilyClosed.color.background");
        // SRC_ATOP paints the theme color only over the drawable's drawn pixels, keeping the
        // rounded shape.
        pillBackgroundDrawable.setColorFilter(new PorterDuffColorFilter(isTemporarilyClosedColor, PorterDuff.Mode.SRC_ATOP));
        isPOITemporarilyClosedTextView.setVisibility(View.VISIBLE);
        isPOITemporarilyClosedTextView.setBackground(pillBackgroundDrawable);
    }

    private void showQueueTime(POI poi) {
        poiSecurityWaitTime.setVisibility(View.VISIBLE);
        // Formats the wait-time string with the POI's queue time and upper-cases it in the default
        // locale.
        String waitTime = poiViewController.getMapViewController().
                getResources().
                getString(R.string.ll_wait_time, poi.getQueueTime()).
                toUpperCase();
        poiSecurityWaitTimeTextView.setText(waitTime);

        Animation animation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
        // Delays the start of the fade by 500 ms; together with INFINITE and REVERSE, the icon
        // fades out and back in again and again.
        animation.setStartOffset(500);
        animation.setDuration(1000); //1 second duration for each animation cycle
        animation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
        animation.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.
        securityWaitTimePulsingImageView.startAnimation(animation); //to start animation
    }

    @Override
    protected void theme() {
        // Tints the badge container's background with the queue-time background color, rather than
        // replacing the background.
        poiSecurityWaitTime.setBackgroundTintList(ColorStateList.valueOf(
                theme.getPropertyAsColor("view.poi.header.queueTime.color.background")));
        DefaultTheme.textView(poiSecurityWaitTimeTextView, theme, "view.poi.header.queueTime");
        DefaultTheme.textView(isPOITemporarilyClosedTextView, theme, "view.poi.header.isTemporarilyClosed");
    }
}
