/*
 * Selected state of a schedule option: themed as selected, tappable, and convertible back to
 * unselected.
 */
package com.dorvomex.sdk.internal.maps.model.meetings;

import android.view.View;

/**
 * The option currently picked.
 */
public class ScheduleComponentOptionSelected extends ScheduleComponentOption {

    public ScheduleComponentOptionSelected(String scheduleComponentLabel, View.OnClickListener onClickListener) {
        super(scheduleComponentLabel, onClickListener);
    }

    @Override
    protected String getThemeState() {
        // Completes theme keys, e.g.
        // view.poi.meeting_room.schedule_component.selected.color.border.
        return "selected";
    }

    @Override
    public boolean isTapable() {
        return true;
    }

    @Override
    public ScheduleComponentOption changeSelectedToUnselected() {
        // The label and listener carry over, so the row reacts to taps exactly as before.
        return new ScheduleComponentOptionUnselected(getScheduleComponentLabel(), getOnClickListener());
    }
}
