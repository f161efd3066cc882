/*
 * Declares how a room booking is requested: scheduleResource takes venue, POI, time range, subject
 * and attendees and answers only through the listener, whose failure callback carries an error
 * code, a title and a message; the getters supply credentials and a timeout.
 */
package com.dorvomex.sdk.meetingreservations;

import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;

import java.util.Calendar;
import java.util.List;

public interface MeetingReservationHandler {
    void scheduleResource(Venue venue, POI poi, Calendar start, Calendar end, String subject, List<String> attendees, MeetingReservationListener meetingReservationListener);
    String getAuthToken();
    String getAPIKey();
    int getTimeout();

    interface MeetingReservationListener {
        void onMeetingReservationSuccess();
        void onMeetingReservationFailure(String errorCode, String errorTitle, String errorMessage);
    }
}
