package com.dorvomex.sdk.meetingreservations.model;

import java.util.Calendar;

/**
 * The start and end of one scheduled meeting, as the schedule lookup reports them.
 */
public class MeetingDuration {
    private final Calendar startDateTime;
    private final Calendar endDateTime;

    public MeetingDuration(Calendar startDateTime, Calendar endDateTime) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    public Calendar getStartDateTime() {
        return startDateTime;
    }

    public Calendar getEndDateTime() {
        return endDateTime;
    }
}
