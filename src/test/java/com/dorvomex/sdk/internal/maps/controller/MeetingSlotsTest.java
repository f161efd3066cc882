/*
 * Tests the date, duration and start time pickers of MeetingReservationViewController. setUp
 * builds the map screen, then replaces Configuration.shared with one that has a fixed GMT clock
 * and a schedule lookup handler answering synchronously; tearDown puts the previous configuration
 * back. The handler returns the same four bookings, or reports lookupFailure when that is set.
 * Tests read each picker's options by reflection on the controller's private fields as "label
 * State" strings, tap dates through the RecyclerView, and check the summary line and the failure
 * alert.
 */
package com.dorvomex.sdk.internal.maps.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briviza.stubs.venuemap.ShadowVenueMapWebView;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.internal.maps.model.meetings.ScheduleComponentOption;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.meetingreservations.MeetingReservationScheduleLookupHandler;
import com.dorvomex.sdk.meetingreservations.model.MeetingDuration;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The meeting room sheet's schedule pickers: which dates and start times are free, selected or
 * unavailable given the room's bookings and the time now (Wednesday 15 May 2024, 10:10 GMT), with
 * the SDK's default schedule (07:00 to 18:30 every 30 minutes, 30-minute meetings, 7 days, no
 * weekends).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVenueMapWebView.class)
public class MeetingSlotsTest {

    /**
     * Used for both the device time zone and every Calendar built here, so slot labels and booking
     * times share one offset.
     */
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /**
     * clear() zeroes every field before set, so seconds and milliseconds are 0: may2024(15, 10,
     * 10) is exactly 10:10:00.000 GMT on day 15.
     */
    private static Calendar may2024(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(GMT);
        calendar.clear();
        calendar.set(2024, Calendar.MAY, day, hour, minute);
        return calendar;
    }

    /**
     * A booking's start and end fall on the same day.
     */
    private static MeetingDuration booking(int day, int startHour, int startMinute, int endHour, int endMinute) {
        return new MeetingDuration(may2024(day, startHour, startMinute), may2024(day, endHour, endMinute));
    }

    /**
     * Day 15 has 10:30–11:30 and 13:10–13:20. Day 16's 07:00–19:00 covers the whole 07:00–18:30
     * schedule, and day 17 is blocked from 07:00 to 08:00.
     */
    private final List<MeetingDuration> bookings = Arrays.asList(
            booking(15, 10, 30, 11, 30), booking(15, 13, 10, 13, 20), booking(16, 7, 0, 19, 0), booking(17, 7, 0, 8, 0));
    /**
     * Null makes the handler report success with the bookings; any text makes it report that text
     * as the failure.
     */
    private String lookupFailure;
    /**
     * Holds the configuration in place before the test, so tearDown can restore it.
     */
    private Configuration configuration;

    private MapScreen screen;
    private MeetingReservationViewController meetings;
    private Venue venue;
    private POI room;

    @Before
    public void setUp() throws Exception {
        // The screen is built before Configuration.shared is replaced, so the map loads under the
        // configuration that was in place.
        screen = new MapScreen();
        configuration = Configuration.shared;
        // A new Configuration is installed instead of the shared one being changed, and tearDown
        // restores the saved one, so the fixed clock and handler do not reach other tests.
        Configuration.shared = new Configuration();
        Configuration.shared.setTimeZoneDeviceProvider(() -> GMT);
        // Each call returns a new Calendar, so a caller that changes the returned value does not
        // move the clock for later calls.
        Configuration.shared.setDateAndTimeProvider(() -> may2024(15, 10, 10));
        Configuration.shared.setMeetingReservationScheduleLookupHandler(new MeetingReservationScheduleLookupHandler() {
            @Override
            public void getScheduleForResource(Venue venue, POI poi, Calendar start, Calendar end, MeetingReservationScheduleLookupListener listener) {
                // The handler answers on the calling thread, echoing the requested start and end
                // with the same bookings for any range.
                if (lookupFailure == null) {
                    listener.onMeetingReservationScheduleLookupSuccess(start, end, bookings);
                } else {
                    listener.onMeetingReservationScheduleLookupFailure("https://rooms.example/schedule", "lookup", lookupFailure);
                }
            }

            // These fixed values are not read by the lookup above.
            @Override public String getAuthToken() { return null; }
            @Override public String getAPIKey() { return null; }
            @Override public int getTimeout() { return 0; }
        });
        venue = MapScreen.venue("{\"id\":\"campus\",\"category\":\"smartcampus\"}");
        room = MapScreen.poi("{\"id\":\"room-4\",\"name\":\"Room 4\"}");
        MapViewController mapViewController = screen.controller(venue);
        mapViewController.setOnSupplyCurrentActivityListener(() -> screen.activity);
        // The controller is built over the coordinator and custom duration layouts inside the map
        // view, and it is given the screen's MapViewController.
        meetings = new MeetingReservationViewController(screen.mapView.findViewById(R.id.ll_meeting_reservation_coordinator),
                screen.mapView.findViewById(R.id.meetingReservationCustomDurationLayout), mapViewController);
        meetings.setTheme(screen.theme);
    }

    @After
    public void tearDown() {
        Configuration.shared = configuration;
    }

    /** The options of one picker as "label State". */
    private List<String> options(String picker) {
        // The field is looked up by name at run time, so renaming a picker field fails here. The
        // state is the option's class name without "ScheduleComponentOption": a class whose simple
        // name is Selected followed by that suffix gives "Selected".
        ScheduleComponentViewController controller = ReflectionHelpers.getField(meetings, picker);
        List<String> options = new ArrayList<>();
        for (ScheduleComponentOption option : controller.getScheduleComponentOptions()) {
            options.add(option.getScheduleComponentLabel() + " "
                    + option.getClass().getSimpleName().replace("ScheduleComponentOption", ""));
        }
        return options;
    }

    private void tapDate(int position) {
        RecyclerView dates = screen.mapView.findViewById(R.id.meetingReservationDateLayout)
                .findViewById(R.id.meetingReservationScheduleComponentRecyclerView);
        // findViewHolderForAdapterPosition returns holders only for items that are laid out;
        // without this measure and layout it returns null and the click below throws.
        dates.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        dates.layout(0, 0, 2000, 200);
        dates.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void openingTheSheetOffersTheFreeDatesAndStartTimes() {
        meetings.showMeetingReservationScreen(venue, room);

        // Today is picked, the fully booked Thursday is unavailable and the weekend is left out.
        assertEquals(Arrays.asList("Wed, May 15 Selected", "Thu, May 16 Unavailable", "Fri, May 17 Unselected",
                "Mon, May 20 Unselected", "Tue, May 21 Unselected"), options("meetingReservationDateViewController"));
        // Options are listed in the order their labels appear: 30, 45 and 60 minutes, then custom,
        // with 30 minutes selected.
        assertEquals(Arrays.asList("30 min Selected", "45 min Unselected", "60 min Unselected", "Custom duration Unselected"),
                options("meetingReservationDurationViewController"));
        // A slot that has ended is past; one touching a booking is free; one overlapping or holding
        // a booking is taken; the first free slot is picked.
        assertEquals(Arrays.asList("9:30 am Unavailable", "10:00 am Selected", "10:30 am Unavailable", "11:00 am Unavailable",
                "11:30 am Unselected", "12:00 pm Unselected", "12:30 pm Unselected", "1:00 pm Unavailable", "1:30 pm Unselected"),
                options("meetingReservationStartTimeViewController").subList(5, 14));
        // The end time is the start plus the selected 30 minutes, and the offset is shown in GMT.
        assertEquals("Wed, May 15, 10:00 am - 10:30 am (GMT 0:00)",
                ((TextView) screen.mapView.findViewById(R.id.meetingReservationScheduleSummaryTextView)).getText().toString());
    }

    @Test
    public void tappingADateMovesTheSelectionAndRecomputesItsStartTimes() {
        meetings.showMeetingReservationScreen(venue, room);
        List<String> dates = options("meetingReservationDateViewController");

        // Position 1 is the unavailable Thursday, so tapping it leaves every option's state as it
        // was.
        tapDate(1);
        assertEquals(dates, options("meetingReservationDateViewController"));

        tapDate(2);
        assertEquals(Arrays.asList("Wed, May 15 Unselected", "Thu, May 16 Unavailable", "Fri, May 17 Selected",
                "Mon, May 20 Unselected", "Tue, May 21 Unselected"), options("meetingReservationDateViewController"));
        // 7:00 and 7:30 fall inside that day's 07:00–08:00 booking, and 8:00 begins at its end, so
        // it is the first free slot and gets selected.
        assertEquals(Arrays.asList("7:00 am Unavailable", "7:30 am Unavailable", "8:00 am Selected", "8:30 am Unselected"),
                options("meetingReservationStartTimeViewController").subList(0, 4));
        assertEquals("Fri, May 17, 8:00 am - 8:30 am (GMT 0:00)",
                ((TextView) screen.mapView.findViewById(R.id.meetingReservationScheduleSummaryTextView)).getText().toString());
    }

    @Test
    public void aFailedScheduleLookupClosesTheSheetAndSaysWhy() {
        // Set before the sheet opens, because showMeetingReservationScreen triggers the lookup.
        lookupFailure = "The room's calendar could not be read";
        meetings.showMeetingReservationScreen(venue, room);
        // Runs the work queued on the main looper, so the sheet's hiding and the alert have
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup sheet = screen.mapView.findViewById(R.id.meetingReservationBottomSheetLayout);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).getState());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The alert shows the listener's failure message in its details text.
        assertEquals(lookupFailure, ((TextView) alert.findViewById(R.id.meetingReservationFailureAlertDetailsTextView)).getText().toString());
    }
}
