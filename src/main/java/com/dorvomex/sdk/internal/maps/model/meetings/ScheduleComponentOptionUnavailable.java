package com.dorvomex.sdk.internal.maps.model.meetings;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

/**
 * An option shown grayed out and struck through; it cannot be picked, so taps are ignored and it
 * never changes state.
 */
public class ScheduleComponentOptionUnavailable extends ScheduleComponentOption {

    public ScheduleComponentOptionUnavailable(String scheduleComponentLabel, View.OnClickListener onClickListener) {
        super(scheduleComponentLabel, onClickListener);
    }

    @Override
    protected String getThemeState() {
        return "unavailable";
    }

    @Override
    public boolean isTapable() {
        return false;
    }

    @Override
    public void applyAdditionalStyling(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
