package com.dorvomex.sdk.internal.maps.model.meetings;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.dorvomex.sdk.R;

/**
 * One option of a meeting schedule picker (a date, a duration or a start time) with its label and
 * the listener run when it is tapped. The subclass gives the state (selected, unselected or
 * unavailable) and with it the theme properties the option is drawn with. Options are immutable:
 * a change of state returns a new option.
 */
public abstract class ScheduleComponentOption {

    private static final String THEME_PREFIX = "view.poi.meeting_room.schedule_component.";

    private final String scheduleComponentLabel;
    private final View.OnClickListener onClickListener;

    protected ScheduleComponentOption(String scheduleComponentLabel, View.OnClickListener onClickListener) {
        this.scheduleComponentLabel = scheduleComponentLabel;
        this.onClickListener = onClickListener;
    }

    public String getScheduleComponentLabel() {
        return scheduleComponentLabel;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * The layout resource id a row of this option is inflated from.
     */
    public int getItemViewType() {
        return R.layout.ll_meeting_reservation_schedule_component_item;
    }

    /**
     * The state's name in the theme properties: selected, unselected or unavailable.
     */
    protected abstract String getThemeState();

    public abstract boolean isTapable();

    public String getTextViewThemeString() {
        return THEME_PREFIX + getThemeState();
    }

    public String getComponentBackgroundTintThemeString() {
        return THEME_PREFIX + getThemeState() + ".color.background";
    }

    public String getComponentBackgroundStrokeThemeString() {
        return THEME_PREFIX + getThemeState() + ".color.border";
    }

    /**
     * Rows are recycled, so this also undoes what another state applied: by default the label is
     * not struck through.
     */
    public void applyAdditionalStyling(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * @return the selected form of an unselected option; any other option itself
     */
    public ScheduleComponentOption changeUnselectedToSelected() {
        return this;
    }

    /**
     * @return the unselected form of a selected option; any other option itself
     */
    public ScheduleComponentOption changeSelectedToUnselected() {
        return this;
    }
}
