/*
 * Unselected state of a schedule option: themed as unselected, tappable, and turned into a
 * selected option by changeUnselectedToSelected.
 */
package com.dorvomex.sdk.internal.maps.model.meetings;

import android.view.View;

/**
 * An option that can be picked but is not.
 */
public class ScheduleComponentOptionUnselected extends ScheduleComponentOption {

    public ScheduleComponentOptionUnselected(String scheduleComponentLabel, View.OnClickListener onClickListener) {
        super(scheduleComponentLabel, onClickListener);
    }

    @Override
    protected String getThemeState() {
        // Completes theme keys, e.g.
        // view.poi.meeting_room.schedule_component.unselected.color.background.
        return "unselected";
    }

    @Override
    public boolean isTapable() {
        return true;
    }

    @Override
    public ScheduleComponentOption changeUnselectedToSelected() {
        // The caller must keep the returned option; this one stays unselected.
        return new ScheduleComponentOptionSelected(getScheduleComponentLabel(), getOnClickListener());
    }
}
