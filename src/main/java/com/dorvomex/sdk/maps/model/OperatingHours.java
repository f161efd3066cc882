package com.dorvomex.sdk.maps.model;

import java.util.Calendar;

/**
 * One opening window of a place on one weekday, e.g. Monday 06:00 to 22:00. A window whose end is
 * not after its start closes on the next day (22:00 to 02:00); one from 00:00 to 00:00 is open
 * around the clock.
 *
 * @deprecated use {@link WeeklyOperatingHours}
 */
@Deprecated
public class OperatingHours {

    /**
     * Calendar.SUNDAY .. Calendar.SATURDAY
     */
    private final int dayOfWeek;
    private final int startMinuteOfDay;
    private final int endMinuteOfDay;

    public OperatingHours(int dayOfWeek, OperatingHoursClause clause) {
        this.dayOfWeek = dayOfWeek;
        this.startMinuteOfDay = clause.getStartHour() * 60 + clause.getStartMinute();
        this.endMinuteOfDay = clause.getEndHour() * 60 + clause.getEndMinute();
    }

    /**
     * Whether the place is open at the given time, read in the calendar's own time zone. The
     * start minute is inside the window, the end minute is not.
     */
    public boolean isOpen(Calendar time) {
        int day = time.get(Calendar.DAY_OF_WEEK);
        int minuteOfDay = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        if (endMinuteOfDay > startMinuteOfDay) {
            return day == dayOfWeek && minuteOfDay >= startMinuteOfDay && minuteOfDay < endMinuteOfDay;
        }
        // The window runs past midnight into the next weekday (Saturday is followed by Sunday).
        int nextDay = dayOfWeek % 7 + 1;
        return (day == dayOfWeek && minuteOfDay >= startMinuteOfDay)
                || (day == nextDay && minuteOfDay < endMinuteOfDay);
    }
}
