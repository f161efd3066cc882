/*
 * Declares how the booked periods of a room resource are fetched for a time range:
 * getScheduleForResource answers asynchronously through the listener, whose success callback
 * receives a start, an end and a list of MeetingDuration intervals, and whose failure callback
 * carries an error code, a title and a message.
 */
package com.dorvomex.sdk.meetingreservations;

import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.meetingreservations.model.MeetingDuration;

import java.util.Calendar;
import java.util.List;

public interface MeetingReservationScheduleLookupHandler {
    void getScheduleForResource(Venue venue, POI poi, Calendar start, Calendar end, MeetingReservationScheduleLookupListener meetingReservationScheduleLookupListener);
    String getAuthToken();
    String getAPIKey();
    int getTimeout();

    interface MeetingReservationScheduleLookupListener {
        void onMeetingReservationScheduleLookupSuccess(Calendar start, Calendar end, List<MeetingDuration> meetingDurations);
        void onMeetingReservationScheduleLookupFailure(String errorCode, String errorTitle, String errorMessage);
    }
}
