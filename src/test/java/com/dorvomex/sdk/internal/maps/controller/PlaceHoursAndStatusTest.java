/*
 * Tests how the place sheet shows opening hours and open or closed status. place() and status()
 * build places from JSON. Each check builds a fresh POIInformationViewController or
 * POIOpenClosedStatusViewController over the same views of the map screen, with the screen's
 * theme. It asks shouldShow, then fills or hides the views as the sheet does, and reads visibility
 * and text back. Which weekday counts as today comes from the device calendar, so place() puts the
 * hours under test on whatever day that is.
 */
package com.dorvomex.sdk.internal.maps.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.briviza.stubs.venuemap.ShadowVenueMapWebView;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * Opening hours and open / closed status of a place, as the place sheet shows them: the
 * information section with today's hours and the week's table, and the checkpoint status pill.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVenueMapWebView.class)
public class PlaceHoursAndStatusTest {

    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus 1, since Calendar.SUNDAY is 1.
     */
    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final String NINE_TO_FIVE = "9:00 AM - 5:00 PM";
    /**
     * Taken when the test instance is created: on a Wednesday, DAY_OF_WEEK is 4, so today is 3.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

    private MapScreen screen;
    private POIViewController poiViewController;
    private Venue venue;

    @Before
    public void setUp() throws Exception {
        screen = new MapScreen();
        venue = MapScreen.venue("{\"id\":\"v1\",\"category\":\"airport\"}");
        // The information and status controllers below take this POIViewController as their
        // parent.
        poiViewController = new POIViewController(screen.mapView.findViewById(R.id.ll_poi_view), screen.controller(venue));
    }

    /** The place's JSON with one day's clauses for today and the other for every other day. */
    private static String place(int today, String todaysHours, String otherDaysHours, String more) {
        // operatingHours becomes seven arrays, Sunday first. Each line of a day's hours becomes
        // its own {"day","hours"} clause, so today's two lines in the first test give two clauses,
        // and an empty string gives an empty array.
        StringBuilder week = new StringBuilder("[");
        for (int day = 0; day < 7; day++) {
            week.append(day == 0 ? "[" : ",[");
            String hours = day == today ? todaysHours : otherDaysHours;
            // "".split("\n") returns one empty element, so without this check a closed day would
            // get a clause with empty hours.
            if (!hours.isEmpty()) {
                String separator = "";
                for (String clause : hours.split("\n")) {
                    week.append(separator).append("{\"day\":\"").append(DAYS[day]).append("\",\"hours\":\"").append(clause).append("\"}");
                    separator = ",";
                }
            }
            week.append("]");
        }
        // more is added after operatingHours, so it must begin with a comma.
        return "{\"id\":\"p1\",\"name\":\"Cafe\",\"operatingHours\":" + week + "]" + more + "}";
    }

    /** The information section filled as the place sheet fills it. */
    private void information(POI poi, boolean shown) {
        POIInformationViewController information = new POIInformationViewController(
                screen.mapView.findViewById(R.id.poiInformationLayout), poiViewController);
        information.setTheme(screen.theme);
        // The decision is asserted before the views are filled, so a wrong shouldShow fails here
        // rather than through a visibility check.
        assertEquals(shown, information.shouldShow(venue, poi));
        if (shown) {
            information.show();
            information.update(venue, poi);
        } else {
            information.hide();
        }
    }

    private int visibility(int id) {
        return screen.mapView.findViewById(id).getVisibility();
    }

    @Test
    public void placeSheetShowsTodaysHoursAndExpandsToTheWeek() throws Exception {
        // Two lines for today; the compressed row is expected to show them exactly as given, line
        // break included.
        String todaysHours = "6:00 AM - 2:00 PM\n10:00 PM - 2:00 AM";
        information(MapScreen.poi(place(today, todaysHours, NINE_TO_FIVE, "")), true);

        assertEquals(View.VISIBLE, visibility(R.id.poiContentHoursLayout));
        assertEquals(View.VISIBLE, visibility(R.id.poi_content_hours_compressed));
        assertEquals(View.VISIBLE, visibility(R.id.poi_down_arrow_hours_row));
        assertEquals(todaysHours, ((TextView) screen.mapView.findViewById(R.id.hours_compressed)).getText().toString());

        // Clicking the compressed row swaps it for the week's table.
        screen.mapView.findViewById(R.id.poi_content_hours_compressed).performClick();

        assertEquals(View.GONE, visibility(R.id.poi_content_hours_compressed));
        ViewGroup table = screen.mapView.findViewById(R.id.poi_view_hours_expanded_table);
        assertEquals(View.VISIBLE, table.getVisibility());
        // One row per day, in the same Sunday-first order as DAYS.
        assertEquals(7, table.getChildCount());
        for (int day = 0; day < 7; day++) {
            TableRow row = (TableRow) table.getChildAt(day);
            TextView dayText = row.findViewById(R.id.day_expanded);
            TextView hoursText = row.findViewById(R.id.hours_expanded);
            assertEquals(DAYS[day], dayText.getText().toString());
            assertEquals(day == today ? todaysHours : NINE_TO_FIVE, hoursText.getText().toString());
            // Bold is compared by identity with Typeface.DEFAULT_BOLD, and only today's row is
            // expected to be bold.
            assertEquals(day == today, hoursText.getTypeface() == Typeface.DEFAULT_BOLD);
        }

        // Clicking the table collapses it back to today's row.
        table.performClick();

        assertEquals(View.VISIBLE, visibility(R.id.poi_content_hours_compressed));
        assertEquals(View.GONE, table.getVisibility());
    }

    @Test
    public void closedTodayLeavesTodaysRowOut() throws Exception {
        information(MapScreen.poi(place(today, "", NINE_TO_FIVE, "")), true);

        // The hours section stays visible because the other six days have hours, but today's row
        // is gone.
        assertEquals(View.VISIBLE, visibility(R.id.poiContentHoursLayout));
        assertEquals(View.GONE, visibility(R.id.poi_content_hours_compressed));
    }

    @Test
    public void theSameHoursEveryDayDoNotExpand() throws Exception {
        information(MapScreen.poi(place(today, NINE_TO_FIVE, NINE_TO_FIVE, "")), true);

        // INVISIBLE rather than GONE: the arrow keeps its space in the row, and the click below
        // does not expand.
        assertEquals(View.INVISIBLE, visibility(R.id.poi_down_arrow_hours_row));
        screen.mapView.findViewById(R.id.poi_content_hours_compressed).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.poi_content_hours_compressed));
        assertEquals(View.GONE, visibility(R.id.poi_view_hours_expanded_table));
    }

    @Test
    public void closedAllWeekShowsNoHours() throws Exception {
        // With no hours and nothing else to show, shouldShow is false and the section is hidden.
        information(MapScreen.poi(place(today, "", "", "")), false);
        assertEquals(View.GONE, visibility(R.id.poiInformationLayout));

        // A phone number is enough to show the section, and this second controller shows the
        // layout that the first one hid.
        information(MapScreen.poi(place(today, "", "", ",\"phone\":\"+1 555 0100\"")), true);

        assertEquals(View.VISIBLE, visibility(R.id.poiInformationLayout));
        assertEquals(View.VISIBLE, visibility(R.id.poiPhoneLayout));
        assertEquals(View.GONE, visibility(R.id.poiContentHoursLayout));
    }

    /** The status pill for a place with these attributes, filled as the place sheet fills it. */
    private boolean status(String attributes) throws Exception {
        POI poi = MapScreen.poi("{\"id\":\"p2\",\"name\":\"Security A\"" + attributes + "}");
        POIOpenClosedStatusViewController status = new POIOpenClosedStatusViewController(
                screen.mapView.findViewById(R.id.poiOpenClosedStatus), poiViewController);
        status.setTheme(screen.theme);
        // update runs only when the pill is shown, so after a false result the views keep whatever
        // the previous call set.
        boolean shown = status.shouldShow(venue, poi);
        if (shown) {
            status.update(venue, poi);
        }
        return shown;
    }

    @Test
    public void checkpointStatusShowsClosedBeforeQueueTime() throws Exception {
        String checkpoint = ",\"additionalAttributes\":{\"isSecurityCheckpoint\":\"true\"}";
        // Read once, since every status() call fills the same views of the screen.
        TextView waitTime = screen.mapView.findViewById(R.id.poiSecurityWaitTimeTextView);

        // Without the checkpoint attribute, being temporarily closed does not show the pill.
        assertFalse(status(",\"isTemporarilyClosed\":true"));

        // Closed wins over a real queue time: the closed text shows and the wait time is hidden.
        assertTrue(status(checkpoint + ",\"isTemporarilyClosed\":true,\"timeIsReal\":true,\"queueTime\":12"));
        assertEquals(View.VISIBLE, visibility(R.id.isPOITemporarilyClosedTextView));
        assertEquals(View.GONE, visibility(R.id.poiSecurityWaitTime));

        assertTrue(status(checkpoint + ",\"timeIsReal\":true,\"queueTime\":12"));
        assertEquals(View.GONE, visibility(R.id.isPOITemporarilyClosedTextView));
        assertEquals(View.VISIBLE, visibility(R.id.poiSecurityWaitTime));
        // The queue time is shown as a number of minutes: 12 gives "12 MIN WAIT".
        assertEquals("12 MIN WAIT", waitTime.getText().toString());

        // Without timeIsReal the pill still shows, but neither the closed text nor the wait time
        // appears.
        assertTrue(status(checkpoint + ",\"queueTime\":12"));
        assertEquals(View.GONE, visibility(R.id.isPOITemporarilyClosedTextView));
        assertEquals(View.GONE, visibility(R.id.poiSecurityWaitTime));
    }
}
