/*
 * Drives a bottom-sheet flow for booking a meeting at a venue POI. It fetches the room's schedule
 * through the configured lookup handler and lets the user pick a date, a duration (standard or
 * custom), a start time, a title and participant emails. It then shows a confirmation page and
 * hands the booking to the configured reservation handler. Three content groups in one scroll view
 * (input, confirmation, in-progress) are switched so one is visible at a time, and each switch is
 * pushed onto a private stack that onBackPressed reads. The picked date and time are copied field
 * by field into one shared calendar, and each pick or text edit reruns validateAllInput to enable
 * or disable submit. setTheme must be called after construction and before
 * showMeetingReservationScreen, because the input screen reads colors from the theme.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.tomeees.scrollpicker.ScrollPicker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.maps.model.meetings.ScheduleComponentOption;
import com.dorvomex.sdk.internal.maps.model.meetings.ScheduleComponentOptionSelected;
import com.dorvomex.sdk.internal.maps.model.meetings.ScheduleComponentOptionUnavailable;
import com.dorvomex.sdk.internal.maps.model.meetings.ScheduleComponentOptionUnselected;
import com.dorvomex.sdk.internal.maps.view.BackStackItem;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.CustomerDidNotSetActivitySupplier;
import com.dorvomex.sdk.meetingreservations.MeetingReservationHandler;
import com.dorvomex.sdk.meetingreservations.MeetingReservationScheduleLookupHandler;
import com.dorvomex.sdk.meetingreservations.model.MeetingDuration;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;

public class MeetingReservationViewController implements BackStackItem {
    private static final String TAG = "MeetingResVC";
    private static final String EMAIL_DELIMITER = ",";
    /**
     * Shared by all instances and reassigned each time the input screen is reset, to the instant
     * Calendar.getInstance returns in the zone of the venue's earliest start. It seeds
     * meetingDateTimeAsCalendar and stands in as the date for start-time options until a date is
     * picked.
     */
    private static Calendar BEGINNING_OF_TIME;
    private static final int MEETING_TITLE_MAX_LEN = 50;
    /**
     * Sentinel held by the duration fields and returned by effectiveMeetingDuration while
     * durationType is NO_DURATION. Each caller that computes an end time checks isDurationSet
     * first, or runs only after submit was enabled, and submit needs a duration.
     */
    private static final int NO_DURATION_VALUE = -9445; // random low number that should never be a real duration

    /**
     * Says which duration fields are in force. STANDARD_DURATION reads meetingDurationStandard,
     * CUSTOM_DURATION combines the hours and minutes fields, and NO_DURATION means nothing has
     * been picked since the input screen was last reset.
     */
    private enum DurationType { NO_DURATION, STANDARD_DURATION, CUSTOM_DURATION };
    private DurationType durationType;
    /**
     * Minutes of the chosen preset. It is only ever assigned a key of
     * Configuration.shared.getDefaultMeetingDurations(), or the sentinel on reset.
     */
    private int meetingDurationStandard;
    /**
     * Hours and minutes read from the two scroll pickers when Set is tapped. Their total, hours
     * times 60 plus minutes, is the custom duration, so 1 and 30 give 90.
     */
    private int meetingDurationCustomHours;
    private int meetingDurationCustomMinutes;
    /**
     * Custom-duration bounds and minute step, all in minutes, read from Configuration once in the
     * constructor. The picker items are built from the step and the max, and
     * clampCustomDurationOptionsToValidRange keeps the picked total between min and max.
     */
    private int customMeetingDurationMin;
    private int customMeetingDurationMax;
    private int customMeetingDurationInterval;
    private final ViewGroup meetingReservationCoordinator;
    private final ViewGroup meetingReservationCustomDurationLayout;
    private BottomSheetBehavior meetingReservationBottomSheetBehavior;
    private final MapViewController mapViewController;
    private Venue venue;
    private POI poi;
    private BottomSheetHeaderViewController bottomSheetHeaderViewController;
    private final ViewGroup meetingReservationBottomSheetLayout;
    private final ViewGroup meetingReservationContentScrollView;
    private final ViewGroup meetingReservationContentScrollViewContentLayout;
    private final ViewGroup meetingReservationInputLayout;
    private final TextView meetingReservationReserveAMeetingTextView;
    private final ViewGroup meetingReservationDateLayout;
    private final ViewGroup meetingReservationDurationLayout;
    private final ViewGroup meetingReservationStartTimeLayout;
    private ScheduleComponentViewController meetingReservationDateViewController;
    private ScheduleComponentViewController meetingReservationDurationViewController;
    private ScheduleComponentViewController meetingReservationStartTimeViewController;
    private View.OnClickListener onMeetingDurationCustomOptionClickListener;
    private final TextView meetingReservationScheduleSummaryTextView;
    private final EditText meetingReservationMeetingTitleEditText;
    private final View meetingReservationMeetingTitleUnderline;
    private final TextView meetingReservationMeetingTitleValidationTextView;
    private final TextView meetingReservationMeetingTitleLengthTextView;
    private final EditText meetingReservationMeetingParticipantsEditText;
    private final View meetingReservationMeetingParticipantsUnderline;
    private final TextView meetingReservationMeetingParticipantsValidationTextView;
    private final View meetingReservationMeetingParticipantsValidationImageView;
    private final ViewGroup meetingReservationCancelButtonLayout;
    private final ImageView meetingReservationCancelButtonImageView;
    private final TextView meetingReservationCancelButtonTextView;
    private final ViewGroup meetingReservationSubmitButtonLayout;
    private final ImageView meetingReservationSubmitButtonImageView;
    private final TextView meetingReservationSubmitButtonTextView;
    private final ViewGroup meetingReservationConfirmationLayout;
    private final ViewGroup meetingReservationConfirmButtonLayout;
    private final TextView meetingReservationConfirmButtonTextView;
    private final ViewGroup meetingReservationModifyButtonLayout;
    private final TextView meetingReservationModifyButtonTextView;
    private final TextView meetingConfirmationMeetingTitleTextView;
    private final TextView meetingConfirmationScheduleSummaryTextView;
    private final TextView meetingConfirmationMeetingParticipantsTextView;
    private final TextView confirmBookingLabelTextView;
    private final TextView pleaseReviewTheDetailsTextView;
    private final TextView meetingTitleLabelTextView;
    private final TextView dateAndTimeLabelTextView;
    private final TextView participantsEmailLabelTextView;
    private final ViewGroup meetingReservationConfirmationInProgressLayout;
    private final ImageView meetingReservationConfirmingAnimationView;
    private AnimationDrawable loadingDirectionsAnimationDrawable;
    private final ViewGroup meetingReservationSuccessAlertLayout;
    private final TextView meetingReservationSuccessAlertTextView;
    private final TextView meetingReservationSuccessAlertYourBookingHasBeenConfirmedTextView;
    private final TextView meetingReservationSuccessAlertDateAndTimeTextView;
    private final ViewGroup meetingReservationSuccessAlertOkButtonLayout;
    private final TextView meetingReservationSuccessAlertOkButtonTextView;
    private final ViewGroup meetingReservationFailureAlertLayout;
    private final TextView meetingReservationFailureAlertTextView;
    private final TextView meetingReservationFailureAlertDetailsTextView;
    private final TextView meetingReservationFailureAlertInstructionsTextView;
    private final ViewGroup meetingReservationFailureAlertOkButtonLayout;
    private final TextView meetingReservationFailureAlertOkButtonTextView;
    private Theme theme;
    private final ViewGroup meetingReservationCustomDurationBottomSheetLayout;
    private final TextView customMeetingDurationHoursLabelTextView;
    private final TextView customMeetingDurationMinutesLabelTextView;
    private final ScrollPicker customMeetingDurationHoursScrollPicker;
    private final ScrollPicker customMeetingDurationMinutesScrollPicker;
    private final TextView customMeetingDurationSetTextView;
    private final TextView customMeetingDurationCancelTextView;
    private BottomSheetBehavior meetingReservationCustomDurationBottomSheetBehavior;

    // emulates a back stack for the views shown in the content scroll view
    private final Stack<ViewGroup> contentScrollViewBackStack = new Stack<ViewGroup>();
    /**
     * The three groups that live in the content scroll view. showContentViewGroupAndHideOthers
     * makes the requested one VISIBLE and sets every other entry here to GONE.
     */
    private final List<ViewGroup> contentScrollViewViewGroups = new ArrayList<ViewGroup>();

    /**
     * Daily window of offered start times, in the venue time zone, plus the step in minutes
     * between offered starts. All three are reloaded from Configuration on each
     * showMeetingReservationScreen.
     */
    private Calendar startTimeEarliest;
    private Calendar startTimeLatest;
    private int startTimeInterval;
    /**
     * Data delivered by a successful schedule lookup. Dates are offered from the start date up to,
     * but not including, the end date, and each booked meeting blocks any slot that overlaps it.
     */
    private Calendar availabilityStartDate;
    private Calendar availabilityEndDate;
    /**
     * Holds the picked date in YEAR, MONTH and DAY_OF_MONTH and the picked time in HOUR_OF_DAY
     * through MILLISECOND. setMeetingDateTimeAsCalendar writes the two halves separately, so the
     * value is a real start only once both dateIsSet and timeIsSet are true.
     */
    private Calendar meetingDateTimeAsCalendar = Calendar.getInstance();
    private List<MeetingDuration> scheduledMeetings;
    /**
     * Set by setMeetingDateTimeAsCalendar and cleared only when the input screen is reset.
     * Together with durationType they choose the summary template and gate the submit button.
     */
    private boolean dateIsSet;
    private boolean timeIsSet;

    private final List<Integer> customMeetingDurationHoursOptions = new ArrayList<>();
    private final List<Integer> customMeetingDurationMinutesOptions = new ArrayList<>();

    /**
     * The init calls run in a fixed order. initCustomDurationPicker must create the
     * custom-duration behavior before initScheduleComponents hides it, and the schedule component
     * controllers must exist before setTheme styles them. The TextWatcher fields used by
     * initMeetingTitle and initMeetingParticipants are instance field initializers, which Java
     * runs before this body, so they are already set.
     */
    MeetingReservationViewController(ViewGroup coordinator, ViewGroup customMeetingDurationLayout, MapViewController mapViewController) {
        this.meetingReservationCoordinator = coordinator;
        this.meetingReservationCustomDurationLayout = customMeetingDurationLayout;
        this.mapViewController = mapViewController;

        meetingReservationBottomSheetLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationBottomSheetLayout);
        meetingReservationContentScrollView = meetingReservationCoordinator.findViewById(R.id.meetingReservationContentScrollView);
        meetingReservationContentScrollViewContentLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationContentScrollViewContentLayout);
        meetingReservationInputLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationInputLayout);
        meetingReservationReserveAMeetingTextView = meetingReservationCoordinator.findViewById(R.id.meetingReservationReserveAMeetingTextView);
        meetingReservationDateLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationDateLayout);
        meetingReservationDurationLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationDurationLayout);
        meetingReservationStartTimeLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationStartTimeLayout);
        meetingReservationScheduleSummaryTextView = meetingReservationCoordinator.findViewById(R.id.meetingReservationScheduleSummaryTextView);
        meetingReservationMeetingTitleEditText = meetingReservationCoordinator.findViewById(R.id.meetingReservationMeetingTitleEditText);
        meetingReservationMeetingTitleUnderline = meetingReservationCoordinator.findViewById(R.id.meetingReservationMeetingTitleUnderline);
        meetingReservationMeetingTitleValidationTextView = meetingReservationCoordinator.findViewById(R.id.meetingReservationMeetingTitleValidationTextView);
        meetingReservationMeetingTitleLengthTextView = meetingReservationCoordinator.findViewById(R.id.meetingReservationMeetingTitleLengthTextView);
        meetingReservationMeetingParticipantsEditText = meetingReservationCoordinator.findViewById(R.id.meetingReservationMeetingParticipantsEditText);
        meetingReservationMeetingParticipantsUnderline = meetingReservationCoordinator.findViewById(R.id.meetingReservationMeetingParticipantsUnderline);
        meetingReservationMeetingParticipantsValidationTextView = meetingReservationCoordinator.findViewById(R.id.meetingReservationMeetingParticipantsValidationTextView);
        meetingReservationMeetingParticipantsValidationImageView = meetingReservationCoordinator.findViewById(R.id.meetingReservationMeetingParticipantsValidationImageView);
        meetingReservationCancelButtonLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationCancelButtonLayout);
        meetingReservationCancelButtonImageView = meetingReservationCancelButtonLayout.findViewById(R.id.meetingReservationCancelButtonImageView);
        meetingReservationCancelButtonTextView = meetingReservationCancelButtonLayout.findViewById(R.id.meetingReservationCancelButtonTextView);
        meetingReservationSubmitButtonLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationSubmitButtonLayout);
        meetingReservationSubmitButtonImageView = meetingReservationSubmitButtonLayout.findViewById(R.id.meetingReservationSubmitButtonImageView);
        meetingReservationSubmitButtonTextView = meetingReservationSubmitButtonLayout.findViewById(R.id.meetingReservationSubmitButtonTextView);
        meetingReservationConfirmationLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationConfirmationLayout);
        meetingReservationConfirmButtonLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationConfirmButtonLayout);
        meetingReservationConfirmButtonTextView = meetingReservationCoordinator.findViewById(R.id.meetingReservationConfirmButtonTextView);
        meetingReservationModifyButtonLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationModifyButtonLayout);
        meetingReservationModifyButtonTextView = meetingReservationCoordinator.findViewById(R.id.meetingReservationModifyButtonTextView);
        meetingConfirmationMeetingTitleTextView = meetingReservationCoordinator.findViewById(R.id.meetingConfirmationMeetingTitleTextView);
        meetingConfirmationScheduleSummaryTextView = meetingReservationCoordinator.findViewById(R.id.meetingConfirmationScheduleSummaryTextView);
        meetingConfirmationMeetingParticipantsTextView = meetingReservationCoordinator.findViewById(R.id.meetingConfirmationMeetingParticipantsTextView);

        confirmBookingLabelTextView = meetingReservationCoordinator.findViewById(R.id.confirmBookingLabelTextView);
        pleaseReviewTheDetailsTextView = meetingReservationCoordinator.findViewById(R.id.pleaseReviewTheDetailsTextView);
        meetingTitleLabelTextView = meetingReservationCoordinator.findViewById(R.id.meetingTitleLabelTextView);
        dateAndTimeLabelTextView = meetingReservationCoordinator.findViewById(R.id.dateAndTimeLabelTextView);
        participantsEmailLabelTextView = meetingReservationCoordinator.findViewById(R.id.participantsEmailLabelTextView);

        meetingReservationConfirmationInProgressLayout = meetingReservationCoordinator.findViewById(R.id.meetingReservationConfirmationInProgressLayout);
        meetingReservationConfirmingAnimationView = meetingReservationConfirmationInProgressLayout.findViewById(R.id.meetingReservationConfirmingAnimationView);

        // the success and failure alert layouts are inflated once and reused for every alert
        LayoutInflater inflater = LayoutInflater.from(meetingReservationCoordinator.getContext());

        meetingReservationSuccessAlertLayout = (ViewGroup) inflater.inflate(R.layout.ll_meeting_reservation_success_alert, null);
        meetingReservationSuccessAlertTextView = meetingReservationSuccessAlertLayout.findViewById(R.id.meetingReservationSuccessAlertTextView);
        meetingReservationSuccessAlertYourBookingHasBeenConfirmedTextView = meetingReservationSuccessAlertLayout.findViewById(R.id.meetingReservationSuccessAlertYourBookingHasBeenConfirmedTextView);
        meetingReservationSuccessAlertDateAndTimeTextView = meetingReservationSuccessAlertLayout.findViewById(R.id.meetingReservationSuccessAlertDateAndTimeTextView);
        meetingReservationSuccessAlertOkButtonLayout = meetingReservationSuccessAlertLayout.findViewById(R.id.meetingReservationSuccessAlertOkButtonLayout);
        meetingReservationSuccessAlertOkButtonTextView = meetingReservationSuccessAlertOkButtonLayout.findViewById(R.id.meetingReservationSuccessAlertOkButtonTextView);
        meetingReservationFailureAlertLayout = (ViewGroup) inflater.inflate(R.layout.ll_meeting_reservation_failure_alert, null);
        meetingReservationFailureAlertTextView = meetingReservationFailureAlertLayout.findViewById(R.id.meetingReservationFailureAlertTextView);
        meetingReservationFailureAlertDetailsTextView = meetingReservationFailureAlertLayout.findViewById(R.id.meetingReservationFailureAlertDetailsTextView);
        meetingReservationFailureAlertInstructionsTextView = meetingReservationFailureAlertLayout.findViewById(R.id.meetingReservationFailureAlertInstructionsTextView);
        meetingReservationFailureAlertOkButtonLayout = meetingReservationFailureAlertLayout.findViewById(R.id.meetingReservationFailureAlertOkButtonLayout);
        meetingReservationFailureAlertOkButtonTextView = meetingReservationFailureAlertOkButtonLayout.findViewById(R.id.meetingReservationFailureAlertOkButtonTextView);

        meetingReservationCustomDurationBottomSheetLayout = meetingReservationCustomDurationLayout.findViewById(R.id.meetingReservationCustomDurationBottomSheetLayout);
        customMeetingDurationHoursLabelTextView = meetingReservationCustomDurationLayout.findViewById(R.id.customMeetingDurationHoursLabelTextView);
        customMeetingDurationMinutesLabelTextView = meetingReservationCustomDurationLayout.findViewById(R.id.customMeetingDurationMinutesLabelTextView);
        customMeetingDurationHoursScrollPicker = meetingReservationCustomDurationLayout.findViewById(R.id.customMeetingDurationHoursScrollPicker);
        customMeetingDurationMinutesScrollPicker = meetingReservationCustomDurationLayout.findViewById(R.id.customMeetingDurationMinutesScrollPicker);
        customMeetingDurationSetTextView = meetingReservationCustomDurationLayout.findViewById(R.id.customMeetingDurationSetTextView);
        customMeetingDurationCancelTextView = meetingReservationCustomDurationLayout.findViewById(R.id.customMeetingDurationCancelTextView);

        contentScrollViewViewGroups.add(meetingReservationInputLayout);
        contentScrollViewViewGroups.add(meetingReservationConfirmationLayout);
        contentScrollViewViewGroups.add(meetingReservationConfirmationInProgressLayout);

        customMeetingDurationInterval = Configuration.shared.getCustomMeetingDurationInterval();
        customMeetingDurationMin = Configuration.shared.getCustomMeetingDurationMin();
        customMeetingDurationMax = Configuration.shared.getCustomMeetingDurationMax();

        initHeader();
        initBottomSheetBehavior();
        initCustomDurationPicker();
        initScheduleComponents();
        initMeetingTitle();
        initMeetingParticipants();
        initCancelButton();
        initConfirmButton();
        initModifyButton();
        initConfirmationInProgressAnimation();
    }

    /**
     * Entry point for one booking session. It stores the venue and POI, reloads the start-time
     * window for that venue's zone, and logs the config. It also empties the content stack so back
     * handling starts fresh, expands the sheet with swipe-to-hide disabled, and starts the
     * schedule lookup. The input fields and picks are reset only later, when the lookup succeeds.
     */
    void showMeetingReservationScreen(Venue venue, POI poi) {
        this.venue = venue;
        this.poi = poi;
        startTimeEarliest = Configuration.shared.getStartTimeEarliestInVenueTimeZone(venue);
        startTimeLatest = Configuration.shared.getStartTimeLatestInVenueTimeZone(venue);
        startTimeInterval = Configuration.shared.getStartTimeInterval();
        DateFormat timeFormat = Util.timeFormatWithLowerCaseAMPM();
        Log.d(TAG, "  config param startTimeEarliest=[" + Util.formatDateUsingDateFormatAndTimeZone(startTimeEarliest, timeFormat, getTimeZoneDevice()) + "]");
        Log.d(TAG, "  config param startTimeLatest=[" + Util.formatDateUsingDateFormatAndTimeZone(startTimeLatest, timeFormat, getTimeZoneDevice()) + "]");
        Log.d(TAG, "  config param startTimeInterval=[" + startTimeInterval + "]");
        Log.d(TAG, "  config param time zone device=[" + getTimeZoneDevice().getDisplayName() + "]");
        Log.d(TAG, "  config param time zone venue=[" + getTimeZoneVenue(this.venue).getDisplayName() + "]");
        Log.d(TAG, "  current device time=[" + Util.formatDateUsingDateFormatAndTimeZone(Configuration.shared.getDateAndTimeProvider().getCurrentDateAndTime(), timeFormat, getTimeZoneDevice() ) + "]");

        mapViewController.addToBackStackMaybe(this);
        contentScrollViewBackStack.clear();
        bottomSheetHeaderViewController.update(this.venue, this.poi);
        showBottomSheetButPreventHiding(meetingReservationBottomSheetBehavior);
        lookupMeetingReservationSchedule();
    }

    private static TimeZone getTimeZoneVenue(Venue venue) {
        return Configuration.shared.getTimeZoneVenueProvider().getTimeZoneVenue(venue);
    }

    private static TimeZone getTimeZoneDevice() {
        return Configuration.shared.getTimeZoneDeviceProvider().getTimeZoneDevice();
    }

    /**
     * Shows the in-progress layout, pushing it onto the content stack, then asks the configured
     * lookup handler for the schedule. The window runs from today at startTimeEarliest to the
     * range's last day at startTimeLatest, in the venue zone. On success the in-progress entry is
     * popped and the input screen is built, which leaves the stack as just the input layout. On
     * failure the sheet closes and a failure alert shows. With no handler configured, nothing is
     * requested and the in-progress layout stays up.
     */
    private void lookupMeetingReservationSchedule() {
        showContentViewGroupAndHideOthers(meetingReservationConfirmationInProgressLayout);
        scrollToTop();

        MeetingReservationScheduleLookupHandler meetingReservationScheduleLookupHandler = Configuration.shared.getMeetingReservationScheduleLookupHandler();
        if (meetingReservationScheduleLookupHandler != null) {
            Calendar currentDateAndTime = Configuration.shared.getDateAndTimeProvider().getCurrentDateAndTime();
            // With a date range of 7 and a current date of the 10th, the end day is the 16th, so
            // the window spans seven calendar days counting today.
            Calendar endDayExclusive = computeEndDayFromStartDayAndDateRangeExclusive(currentDateAndTime, Configuration.shared.getDateRange());
            Calendar startDateTime = Util.fuseCalendarComponents(startTimeEarliest, currentDateAndTime, getTimeZoneVenue(venue));
            Calendar endDateTimeExclusive = Util.fuseCalendarComponents(startTimeLatest, endDayExclusive, getTimeZoneVenue(venue));

            meetingReservationScheduleLookupHandler.getScheduleForResource(venue, poi, startDateTime, endDateTimeExclusive,
                    new MeetingReservationScheduleLookupHandler.MeetingReservationScheduleLookupListener() {
                        @Override
                        public void onMeetingReservationScheduleLookupSuccess(Calendar availabilityStartDate, Calendar availabilityEndDate, List<MeetingDuration> scheduledMeetings ) {
                            removeFromBackStackMaybe(meetingReservationConfirmationInProgressLayout);
                            showMeetingReservationInputScreen(availabilityStartDate, availabilityEndDate, scheduledMeetings);
                        }

                        @Override
                        public void onMeetingReservationScheduleLookupFailure(String errorURL, String errorCategory, String errorMessage) {
                            closeMeetingReservationBottomSheet();
                            try {
                                showFailureAlert(errorMessage);
                            } catch (CustomerDidNotSetActivitySupplier e) {
                                // Fallback when the dialog cannot get an activity: the map
                                // controller's plain alert shows the error category, URL, message
                                // and the exception text.
                                mapViewController.showAlertDialogBox("Meeting Reservation Success", "Attempted to show user a dialog box [" + errorCategory + "] [" + errorURL + "] [" + errorMessage + "] [" + e + "]");
                            }
                        }
                    }
            );
        }
    }

    /**
     * Adds dateRangeExclusive minus one days to a clone, so the caller's calendar is untouched and
     * its time of day carries over. A range of 1 returns the same day and a range of 0 returns the
     * day before.
     */
    private static Calendar computeEndDayFromStartDayAndDateRangeExclusive(Calendar startDateOnly, int dateRangeExclusive) {
        Calendar endDateOnly = (Calendar) startDateOnly.clone();
        endDateOnly.add(Calendar.DAY_OF_MONTH, dateRangeExclusive - 1);
        return endDateOnly;
    }

    /**
     * Runs on a successful lookup. It stores the availability data, shows the input layout, clears
     * both text fields without triggering their validators, restores the valid underline colors
     * and disables submit, then resets every pick. Duration options are built first because they
     * may select the configured default. Date options may then auto-select today, and start-time
     * options use both that date and the duration to compute each slot's end.
     */
    private void showMeetingReservationInputScreen(Calendar availabilityStartDate, Calendar availabilityEndDate, List<MeetingDuration> scheduledMeetings) {
        this.availabilityStartDate = availabilityStartDate;
        this.availabilityEndDate = availabilityEndDate;
        this.scheduledMeetings = scheduledMeetings;

        showContentViewGroupAndHideOthers(meetingReservationInputLayout);
        scrollToTop();

        setTitleTextWithoutFiringTextChangeListeners("");
        setParticipantsTextWithoutFiringTextChangeListeners("");
        meetingConfirmationMeetingTitleTextView.setText("");
        meetingConfirmationMeetingParticipantsTextView.setText("");

        // default underline colors
        meetingReservationMeetingTitleUnderline.setBackgroundColor(theme.getPropertyAsColor("view.poi.meeting_room.meeting_title_underline.valid_color"));
        meetingReservationMeetingParticipantsUnderline.setBackgroundColor(theme.getPropertyAsColor("view.poi.meeting_room.meeting_participants_underline.valid_color"));

        setSubmitButtonValidityState(false);

        // Reassigned on every reset; meetingDateTimeAsCalendar starts as a clone of it, so the
        // shared calendar always exists and carries the venue start time zone before any pick.
        BEGINNING_OF_TIME = Calendar.getInstance(Configuration.shared.getStartTimeEarliestInVenueTimeZone(venue).getTimeZone()); // beginning of time cal of sorts
        dateIsSet = false;
        timeIsSet = false;
        meetingDateTimeAsCalendar = (Calendar) BEGINNING_OF_TIME.clone();
        durationType = DurationType.NO_DURATION;
        meetingDurationStandard = NO_DURATION_VALUE;
        meetingDurationCustomHours = NO_DURATION_VALUE;
        meetingDurationCustomMinutes = NO_DURATION_VALUE;

        populateDurationOptions();
        populateDateOptions();
        populateStartTimeOptions();
    }

    /**
     * Builds one date option per day from availabilityStartDate up to, not including,
     * availabilityEndDate. Saturdays and Sundays produce no option at all unless getShowSatSun is
     * true. A day with no free slot of one startTimeInterval in its window is unavailable and has
     * no click listener. A day whose window contains the current time is shown selected and
     * written into the shared calendar as the picked date; every other day is unselected.
     */
    private void populateDateOptions() {
        DateFormat dateFormat = Util.dateFormatWithAbbreviatedMonthAndDayNames();
        List<ScheduleComponentOption> options = new ArrayList<>();
        Calendar currentScheduleComponent = (Calendar)availabilityStartDate.clone();

        while (Util.calLT(currentScheduleComponent, availabilityEndDate)) {
            Calendar startTimeEarliestScheduleComponent = Util.fuseCalendarComponents(startTimeEarliest, currentScheduleComponent, getTimeZoneVenue(venue));
            Calendar startTimeLatestScheduleComponent = Util.fuseCalendarComponents(startTimeLatest, currentScheduleComponent, getTimeZoneVenue(venue));
            boolean freeSlotsAvailableForDate = freeSlotsAvailableBetweenStartAndEnd(startTimeEarliestScheduleComponent, startTimeLatestScheduleComponent, startTimeInterval, scheduledMeetings, venue);
            String formattedDate = Util.formatDateUsingDateFormatAndTimeZone(currentScheduleComponent, dateFormat, getTimeZoneDevice());
            // Each listener captures its own clone because currentScheduleComponent is advanced
            // one day at the end of every pass; a captured reference would end up at
            // availabilityEndDate.
            Calendar dateAsCalendar = (Calendar)currentScheduleComponent.clone();

            ScheduleComponentOption option;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a date rebuilds the start times for that day against the booked
                    // meetings before submit validity is recomputed. The rebuild may auto-select
                    // the first free slot.
                    setMeetingDateTimeAsCalendar(dateAsCalendar, true);
                    repopulateTimeOptionsGivenUnavailableTimes(dateAsCalendar, scheduledMeetings);
                    validateAllInput();
                }
            };

            if (isWorkday(currentScheduleComponent, Configuration.shared.getShowSatSun())) {
                if (freeSlotsAvailableForDate) {
                    // Both comparisons are strict, so a current time exactly at the day's earliest
                    // or latest start does not auto-select it. With a window of 08:00 to 18:00, a
                    // current time of 12:15 selects today, while 19:00 leaves today unselected.
                    if (Util.calGT(Configuration.shared.getDateAndTimeProvider().getCurrentDateAndTime(), startTimeEarliestScheduleComponent) && Util.calLT(Configuration.shared.getDateAndTimeProvider().getCurrentDateAndTime(), startTimeLatestScheduleComponent)) {
                        option = new ScheduleComponentOptionSelected(formattedDate, onClickListener);
                        // auto-select today's date
                        setMeetingDateTimeAsCalendar(currentScheduleComponent, true);
                    } else {
                        option = new ScheduleComponentOptionUnselected(formattedDate, onClickListener);
                    }
                } else {
                    // date grayed out and not available
                    option = new ScheduleComponentOptionUnavailable(formattedDate, null);
                }
                // Only weekdays, or every day when weekends are shown, are added, so the list can
                // hold fewer entries than there are days in range.
                options.add(option);
            }
            currentScheduleComponent.add(Calendar.DAY_OF_MONTH, 1);
        }
        meetingReservationDateViewController.setScheduleComponentOptions(options);
        meetingReservationDateViewController.scrollToFirstNotUnavailable();
    }

    /**
     * Returns true for every day when showSatSun is set. Otherwise it returns false only for
     * Calendar.SATURDAY and Calendar.SUNDAY, read in the calendar's own time zone.
     */
    private static boolean isWorkday(Calendar calendar, boolean showSatSun) {
        boolean isWorkday = true;
        if (showSatSun) {
            return true;
        } else {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            isWorkday = Calendar.SATURDAY == dayOfWeek || Calendar.SUNDAY == dayOfWeek ? false : true;
        }
        return isWorkday;
    }

    /**
     * Walks the slots from startCal to endCal inclusive and tests each as a block of exactly
     * startTimeInterval minutes, whatever duration is picked later. An empty scheduledMeetings
     * list makes the first slot free. An endCal before startCal yields no slots, so the result is
     * false.
     */
    private static boolean freeSlotsAvailableBetweenStartAndEnd(Calendar startCal, Calendar endCal, int startTimeInterval, List<MeetingDuration> scheduledMeetings, Venue venue) {
        // true as soon as one slot of length startTimeInterval is free
        List<Calendar> timeSlots = timeSlotsBetweenStartTimeEarliestAndStartTimeLatest(startCal, endCal, startTimeInterval);
        for (Calendar slot: timeSlots) {
            Calendar startDateTime = Util.fuseCalendarComponents(slot, startCal, getTimeZoneVenue(venue));
            Calendar endDateTime = Util.computeEndDateTimeFromStartDateTimeAndTimeLength(startDateTime, startTimeInterval);
            boolean cleared = isTimeSlotAvailable(startDateTime, endDateTime, scheduledMeetings);
            if (cleared) {
                return true;
            }
        }

        return false;
    }

    /**
     * Before a date is chosen, start times are laid out on the BEGINNING_OF_TIME date against an
     * empty meeting list, so only slots whose end has already passed come out unavailable. Once
     * dateIsSet is true, a clone of the shared calendar and the real booked meetings are used.
     */
    private void populateStartTimeOptions() {
        Calendar meetingDate;
        List<MeetingDuration> retrievedScheduledMeetings;

        if (dateIsSet) {
            meetingDate = (Calendar) meetingDateTimeAsCalendar.clone();
            retrievedScheduledMeetings = scheduledMeetings;
        } else {
            meetingDate = BEGINNING_OF_TIME;
            retrievedScheduledMeetings = new ArrayList<>();
        }

        repopulateTimeOptionsGivenUnavailableTimes(meetingDate, retrievedScheduledMeetings);
    }

    /**
     * Builds one option per key of getDefaultMeetingDurations, in that map's key order, then
     * always appends the custom option last. With no duration set, the key equal to
     * getDefaultMeetingDuration is chosen through setMeetingDurationStandard, which calls this
     * method again. The nested call sees a duration set and publishes a complete list; the outer
     * loop then finishes and publishes again. If the default is not among the keys, nothing is
     * selected and durationType stays NO_DURATION.
     */
    private void populateDurationOptions() {
        List<ScheduleComponentOption> options = new ArrayList<>();

        for (Integer oneOfTheDefaultMeetingDurations : Configuration.shared.getDefaultMeetingDurations().keySet()) {
            // The label is the key in minutes, a space, then the localized minutes word; a key of
            // 30 shows as 30 followed by that word.
            String meetingDurationSummary = oneOfTheDefaultMeetingDurations + " " + meetingReservationCoordinator.getResources().getString(R.string.ll_minutes);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMeetingDurationStandard(oneOfTheDefaultMeetingDurations);
                    validateAllInput();
                }
            };

            ScheduleComponentOption option;
            if (isDurationSet()) {
                // The Integer key is unboxed for the comparison with the int result, so values
                // compare by number, not by reference.
                if (DurationType.STANDARD_DURATION == durationType && effectiveMeetingDuration() == oneOfTheDefaultMeetingDurations) {
                    option = new ScheduleComponentOptionSelected(meetingDurationSummary, onClickListener);
                } else {
                    option = new ScheduleComponentOptionUnselected(meetingDurationSummary, onClickListener);
                }
            } else {
                if (Configuration.shared.getDefaultMeetingDuration() == oneOfTheDefaultMeetingDurations) {
                    setMeetingDurationStandard(oneOfTheDefaultMeetingDurations);
                    option = new ScheduleComponentOptionSelected(meetingDurationSummary, onClickListener);
                } else {
                    option = new ScheduleComponentOptionUnselected(meetingDurationSummary, onClickListener);
                }
            }
            options.add(option);
        }

        // Note that the meeting duration option needs to always exist due to its odd behavior of raising a scroll picker view as its onSelected behavior.
        ScheduleComponentOption option;
        // A selected custom option shows its total in minutes, so 1 hour 15 gives 75; otherwise it
        // shows the generic custom label. Both variants share the listener that opens the picker
        // sheet.
        if (isDurationSet() && DurationType.CUSTOM_DURATION == durationType) {
            String durationSummary = effectiveMeetingDuration() + " " + meetingReservationCoordinator.getResources().getString(R.string.ll_minutes);
            option = new ScheduleComponentOptionSelected(durationSummary, onMeetingDurationCustomOptionClickListener);
        } else {
            String durationSummary = meetingReservationCoordinator.getResources().getString(R.string.ll_poi_meeting_reservation_custom_meeting_duration);
            option = new ScheduleComponentOptionUnselected(durationSummary, onMeetingDurationCustomOptionClickListener);
        }
        options.add(option);

        meetingReservationDurationViewController.setScheduleComponentOptions(options);
        meetingReservationDurationViewController.scrollToFirstNotUnavailable();
    }

    /**
     * Switches to the preset, refreshes the summary and rebuilds the duration list so the selected
     * marker moves to this preset. The custom hours and minutes keep their values but are ignored
     * while durationType is STANDARD_DURATION.
     */
    private void setMeetingDurationStandard(int meetingDurationStandard) {
        durationType = DurationType.STANDARD_DURATION;
        this.meetingDurationStandard = meetingDurationStandard;
        updateReservationScheduleSummary();
        populateDurationOptions();
    }

    /**
     * Records the custom pair, so effectiveMeetingDuration returns hours times 60 plus minutes. In
     * the rebuilt list the custom option shows that total, and every preset is unselected.
     */
    private void setMeetingDurationCustom(int meetingDurationCustomHours, int meetingDurationCustomMinutes) {
        durationType = DurationType.CUSTOM_DURATION;
        this.meetingDurationCustomHours = meetingDurationCustomHours;
        this.meetingDurationCustomMinutes = meetingDurationCustomMinutes;
        updateReservationScheduleSummary();
        populateDurationOptions();
    }

    /**
     * Copies only one half into the shared calendar: the date fields when isDate is true,
     * otherwise hour, minute, second and millisecond. Each call marks that half as set and
     * refreshes the summary, so picking a new date keeps the previously picked time of day.
     */
    private void setMeetingDateTimeAsCalendar(Calendar cal, boolean isDate) {
        List<Integer> components;
        if (isDate) {
            dateIsSet = true;
            components = Arrays.asList(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH);
        } else {
            timeIsSet = true;
            components = Arrays.asList(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        }
        for (Integer component: components) Util.copyCalendarField(meetingDateTimeAsCalendar, cal, component);
        updateReservationScheduleSummary();
    }

    /**
     * Rebuilds the start-time list for forDate. Each slot is fused with forDate and ends after the
     * current duration, or after one startTimeInterval when none is set. A slot is available only
     * if it overlaps no booked meeting and its end is after the current time. The first available
     * slot is shown selected and written into the shared calendar as the time. If none is
     * available, the earlier time and timeIsSet stay as they were.
     */
    private void repopulateTimeOptionsGivenUnavailableTimes(Calendar forDate, List<MeetingDuration> scheduledMeetings) {
        DateFormat timeFormat = Util.timeFormatWithLowerCaseAMPM();
        List<ScheduleComponentOption> options = new ArrayList<>();
        boolean firstSelectableOption = true;
        for (Calendar slot: timeSlotsBetweenStartTimeEarliestAndStartTimeLatest(startTimeEarliest, startTimeLatest, startTimeInterval)) {
            Calendar startDateTime = Util.fuseCalendarComponents(slot, forDate, getTimeZoneVenue(venue));
            // With a window of 09:00 to 10:00, an interval of 30, a duration of 60 and a booking
            // from 09:30 to 10:00, the slots 09:00–10:00 and 09:30–10:30 overlap it. The slot
            // 10:00–11:00 is free, so it becomes the selected slot.
            Calendar endDateTime = Util.computeEndDateTimeFromStartDateTimeAndTimeLength(startDateTime, isDurationSet() ? effectiveMeetingDuration() : startTimeInterval);

            // filter out any meeting times in the past
            boolean endDateTimeGreaterThanCurrentTime = Util.calGT(endDateTime, Configuration.shared.getDateAndTimeProvider().getCurrentDateAndTime());

            boolean isSlotAvailable = isTimeSlotAvailable(startDateTime, endDateTime, scheduledMeetings) && endDateTimeGreaterThanCurrentTime;
            ScheduleComponentOption option;
            String formattedTime = Util.formatDateUsingDateFormatAndTimeZone(startDateTime, timeFormat, getTimeZoneDevice());
            // The click listener captures a clone taken in this pass, so tapping an option writes
            // that option's own start time.
            Calendar startDateTimeForClosure = (Calendar)startDateTime.clone();
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMeetingDateTimeAsCalendar(startDateTimeForClosure, false);
                    validateAllInput();
                }
            };

            if (isSlotAvailable) {
                if (!firstSelectableOption) {
                    option = new ScheduleComponentOptionUnselected(formattedTime, onClickListener);
                } else {
                    option = new ScheduleComponentOptionSelected(formattedTime, onClickListener);
                    setMeetingDateTimeAsCalendar(startDateTime, false);
                    firstSelectableOption = false;
                }
            } else {
                // time slot grayed out and not available
                option = new ScheduleComponentOptionUnavailable(formattedTime, null);
            }
            options.add(option);
        }

        meetingReservationStartTimeViewController.setScheduleComponentOptions(options);
        meetingReservationStartTimeViewController.scrollToFirstNotUnavailable();
    }

    /**
     * Returns clones from startTimeCal up to and including endTimeCal, stepping by
     * startTimeInterval minutes; 08:00 to 09:00 at 30 gives 08:00, 08:30 and 09:00. When the span
     * is not a multiple of the step, the last slot is the final step before the end. The loop
     * needs a positive startTimeInterval to move toward endTimeCal.
     */
    private static List<Calendar> timeSlotsBetweenStartTimeEarliestAndStartTimeLatest(Calendar startTimeCal, Calendar endTimeCal, int startTimeInterval) {
        List<Calendar> timeSlots = new ArrayList<Calendar>();
        Calendar current = (Calendar)startTimeCal.clone();
        while (Util.calEQ(current, endTimeCal) || Util.calLT(current, endTimeCal)) {
            timeSlots.add((Calendar) current.clone());
            current.add(Calendar.MINUTE, startTimeInterval);
        }
        return timeSlots;
    }

    /**
     * Returns false at the first booked meeting that conflicts, and true for an empty list. The
     * bounds let meetings touch: a slot may start at a meeting's end or end at a meeting's start.
     * With a booking from 10:00 to 10:30, the slots 10:30–11:00 and 09:30–10:00 are free. The slot
     * 09:00–10:30 conflicts through case2, and 09:00–11:00 conflicts through case3 and case4.
     */
    public static boolean isTimeSlotAvailable(Calendar startDateTime, Calendar endDateTime, List<MeetingDuration> scheduledMeetings) {
        for (MeetingDuration scheduledMeeting : scheduledMeetings) {
            Calendar meetingStart = scheduledMeeting.getStartDateTime();
            Calendar meetingEnd = scheduledMeeting.getEndDateTime();
            // the slot is unavailable if it overlaps a scheduled meeting or fully contains one
            boolean case1 = dateTimeIsInRange(startDateTime, meetingStart, true, meetingEnd, false);
            // case1 places the slot start in [meetingStart, meetingEnd), case2 the slot end in
            // (meetingStart, meetingEnd], and case3 with case4 place both ends of the booking in
            // [slotStart, slotEnd).
            boolean case2 = dateTimeIsInRange(endDateTime, meetingStart, false, meetingEnd, true);
            boolean case3 = dateTimeIsInRange(meetingStart, startDateTime, true, endDateTime, false);
            boolean case4 = dateTimeIsInRange(meetingEnd, startDateTime, true, endDateTime, false);
            if (case1 || case2 || (case3 && case4)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Since && binds tighter than ||, each side reads as closed-and-equal or strictly beyond. A
     * closed bound therefore includes the equal instant and an open bound excludes it. For
     * example, a dateTime of 10:00 against a start of 10:00 is in range only when
     * startDateTimeIsClosedSet is true.
     */
    private static boolean dateTimeIsInRange(Calendar dateTime, Calendar startDateTime, boolean startDateTimeIsClosedSet, Calendar endDateTime, boolean endDateTimeIsClosedSet) {
        return (startDateTimeIsClosedSet && Util.calEQ(dateTime, startDateTime) || Util.calGT(dateTime, startDateTime)) &&
                (endDateTimeIsClosedSet && Util.calEQ(dateTime, endDateTime) || Util.calLT(dateTime, endDateTime));
    }

    /**
     * The header gets two click handlers: the first re-expands the sheet with hiding disabled, and
     * the second calls scrollToBottom on the content view.
     */
    private void initHeader() {
        bottomSheetHeaderViewController = new BottomSheetHeaderViewController(meetingReservationCoordinator,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBottomSheetButPreventHiding(meetingReservationBottomSheetBehavior);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scrollToBottom();
                    }
                }
        );
    }

    /**
     * The sheet starts hidden with hiding enabled, and its peek height is the coordinator's height
     * at construction. The callback ignores both state changes and slides.
     */
    private void initBottomSheetBehavior() {
        meetingReservationBottomSheetBehavior = BottomSheetBehavior.from(meetingReservationBottomSheetLayout);
        meetingReservationBottomSheetBehavior.setPeekHeight(meetingReservationCoordinator.getHeight());
        hideBottomSheetAfterEnablingHiding(meetingReservationBottomSheetBehavior);
        meetingReservationBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    private void initScheduleComponents() {
        initMeetingDurationCustomOptionClickListener();
        meetingReservationDateViewController = initScheduleComponent(meetingReservationDateLayout, R.string.ll_poi_meeting_date);
        meetingReservationDurationViewController = initScheduleComponent(meetingReservationDurationLayout, R.string.ll_poi_meeting_duration);
        meetingReservationStartTimeViewController = initScheduleComponent(meetingReservationStartTimeLayout, R.string.ll_poi_meeting_start_time);
    }

    /**
     * Stores one listener that every rebuilt custom option shares. A click makes the custom layout
     * visible, then 100 ms later, through a Handler on the clicking thread's looper, expands the
     * custom sheet and seeds the pickers. The custom sheet behavior must already exist, which
     * initCustomDurationPicker ensures by running first in the constructor.
     */
    private void initMeetingDurationCustomOptionClickListener() {
        hideBottomSheetAfterEnablingHiding(meetingReservationCustomDurationBottomSheetBehavior);
        onMeetingDurationCustomOptionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meetingReservationCustomDurationLayout.setVisibility(View.VISIBLE);
                final Handler handler  = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        showBottomSheetButPreventHiding(meetingReservationCustomDurationBottomSheetBehavior);
                        // Seeds the pickers with the current custom total when a custom duration
                        // is active, so 1 hour 45 seeds 105. Otherwise, including while a preset
                        // is active, it seeds customMeetingDurationMin.
                        int durationInMinutes = DurationType.CUSTOM_DURATION == durationType ? meetingDurationCustomHours * 60 + meetingDurationCustomMinutes : customMeetingDurationMin;
                        setCustomDurationOptionScrollPicker(durationInMinutes);
                    }
                };
                handler.postDelayed(runnable, 100);
            }
        };
    }

    /**
     * Always passes effectiveMeetingDuration, which is the sentinel when nothing is picked; the
     * formatter reads it only when isDurationSet is true.
     */
    private void updateReservationScheduleSummary() {
        int durationInMinutes = effectiveMeetingDuration();
        String reservationScheduleSummary = formatReservationScheduleSummary(meetingReservationCoordinator.getContext(),
                meetingDateTimeAsCalendar, dateIsSet, timeIsSet,
                isDurationSet(),
                durationInMinutes);
        meetingReservationScheduleSummaryTextView.setText(reservationScheduleSummary);
    }

    private boolean isDurationSet() {
        return DurationType.NO_DURATION != durationType;
    }

    /**
     * A custom total is hours times 60 plus minutes, so 2 and 15 give 135.
     */
    private int effectiveMeetingDuration() {
        switch (durationType) {
            case NO_DURATION:
                return NO_DURATION_VALUE;
            case STANDARD_DURATION:
                return meetingDurationStandard;
            case CUSTOM_DURATION:
                return meetingDurationCustomHours * 60 + meetingDurationCustomMinutes;
        }
        return NO_DURATION_VALUE;
    }

    /**
     * Picks one of five localized templates from which parts are set: date alone, date and start,
     * date with start and end, start alone, or start with end. The end is the start plus
     * durationInMinutes, so 09:00 with 45 gives 09:45. With neither date nor time set, the result
     * is empty even if a duration is set. Dates and times are formatted in the device zone, with
     * the zone label from Util.displayTimeZone for that calendar.
     */
    private static String formatReservationScheduleSummary(Context context, Calendar dateTimeCal, boolean isDateSet, boolean isTimeSet, boolean isDurationSet, int durationInMinutes) {
        DateFormat dateFormat = Util.dateFormatWithAbbreviatedMonthAndDayNames();
        DateFormat timeFormat = Util.timeFormatWithLowerCaseAMPM();
        TimeZone timeZoneDevice = getTimeZoneDevice();
        String displayTimeZoneName = Util.displayTimeZone(dateTimeCal, timeZoneDevice);

        String summaryText = "";
        if (isDateSet) {
            String formattedDate = Util.formatDateUsingDateFormatAndTimeZone(dateTimeCal, dateFormat, timeZoneDevice);
            if (isTimeSet) {
                String formattedTime = Util.formatDateUsingDateFormatAndTimeZone(dateTimeCal, timeFormat, timeZoneDevice);
                if (isDurationSet) {
                    String formattedEndTime = Util.formatDateUsingDateFormatAndTimeZone(Util.computeEndDateTimeFromStartDateTimeAndTimeLength(dateTimeCal, durationInMinutes), timeFormat, timeZoneDevice);
                    summaryText = context.getString(R.string.ll_poi_meeting_reservation_summary_with_date_start_duration, formattedDate, formattedTime, formattedEndTime, displayTimeZoneName);
                } else {
                    summaryText = context.getString(R.string.ll_poi_meeting_reservation_summary_with_date_start, formattedDate, formattedTime, displayTimeZoneName);
                }
            } else {
                summaryText = context.getString(R.string.ll_poi_meeting_reservation_summary_with_date, formattedDate);
            }
        }
        else if (isTimeSet) {
            String formattedTime = Util.formatDateUsingDateFormatAndTimeZone(dateTimeCal, timeFormat, timeZoneDevice);
            if (isDurationSet) {
                String formattedEndTime = Util.formatDateUsingDateFormatAndTimeZone(Util.computeEndDateTimeFromStartDateTimeAndTimeLength(dateTimeCal, durationInMinutes), timeFormat, timeZoneDevice);
                summaryText = context.getString(R.string.ll_poi_meeting_reservation_summary_with_state_duration, formattedTime, formattedEndTime, displayTimeZoneName);
            } else {
                summaryText = context.getString(R.string.ll_poi_meeting_reservation_summary_with_start, formattedTime, displayTimeZoneName);
            }
        }
        return summaryText;
    }

    /**
     * The watcher is detached around setText, so a programmatic reset does not run
     * validateMeetingTitle and does not mark the now empty title invalid. For the same reason the
     * length counter is not refreshed by this call.
     */
    private void setTitleTextWithoutFiringTextChangeListeners(String titleText) {
        meetingReservationMeetingTitleEditText.removeTextChangedListener(meetingReservationMeetingTitleEditTextWatcher);
        meetingReservationMeetingTitleEditText.setText(titleText);
        meetingReservationMeetingTitleEditText.addTextChangedListener(meetingReservationMeetingTitleEditTextWatcher);
    }

    /**
     * Same detach, set and reattach pattern, so clearing the field does not run
     * validateMeetingParticipants or change the participants error widgets.
     */
    private void setParticipantsTextWithoutFiringTextChangeListeners(String participantsText) {
        meetingReservationMeetingParticipantsEditText.removeTextChangedListener(meetingReservationMeetingParticipantsEditTextWatcher);
        meetingReservationMeetingParticipantsEditText.setText(participantsText);
        meetingReservationMeetingParticipantsEditText.addTextChangedListener(meetingReservationMeetingParticipantsEditTextWatcher);
    }

    private void initMeetingTitle() {
        meetingReservationMeetingTitleEditText.addTextChangedListener(meetingReservationMeetingTitleEditTextWatcher);
        ensureThatValidationWidgetsAreOnScreen(meetingReservationMeetingTitleEditText, meetingReservationMeetingTitleLengthTextView, meetingReservationMeetingTitleUnderline);
    }

    private void initMeetingParticipants() {
        meetingReservationMeetingParticipantsEditText.addTextChangedListener(meetingReservationMeetingParticipantsEditTextWatcher);
        ensureThatValidationWidgetsAreOnScreen(meetingReservationMeetingParticipantsEditText, meetingReservationMeetingParticipantsValidationTextView, meetingReservationMeetingParticipantsUnderline);
    }

    /**
     * When editText gains focus, waits 500 ms and then scrolls the content view down by the lowest
     * view's height plus its top margin plus the underline's height. The cast needs
     * lowestHeightView to sit inside a ConstraintLayout. Losing focus does nothing. The scroll is
     * relative, so each focus gain scrolls again from wherever the view is.
     */
    private void ensureThatValidationWidgetsAreOnScreen(EditText editText, final View lowestHeightView, final View underlineView) {
        //
        // once the soft keyboard is on screen, autoscroll to bring the lowest view with data into view
        //
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    final Handler handler  = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) lowestHeightView.getLayoutParams();
                            int hackedAmountToScrollY = lowestHeightView.getHeight() + lp.topMargin + underlineView.getHeight();
                            meetingReservationContentScrollView.scrollBy(0, hackedAmountToScrollY);
                        }
                    };

                    handler.postDelayed(runnable, 500);
                }
            }
        });
    }

    /**
     * Splits the text on EMAIL_DELIMITER with Util.parseEmailAddresses and fails at the first
     * address that Util.emailAddressIsValid rejects. An empty parsed list passes.
     */
    private boolean emailAddressesAreValid(String emailAddresssesText) {
        List<String> emailAddresses = Util.parseEmailAddresses(emailAddresssesText, EMAIL_DELIMITER);
        for (String emailAddress: emailAddresses) {
            if (!Util.emailAddressIsValid(emailAddress)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A title is valid with 1 to MEETING_TITLE_MAX_LEN characters, so 50 passes while 0 or 51
     * fail. Validity is recorded only through the validation label's visibility, which
     * validateAllInput reads. That is why the call at the end comes after the label is updated.
     */
    private void validateMeetingTitle(String submittedTitle) {
        if (submittedTitle.length() > 0 && submittedTitle.length() <= MEETING_TITLE_MAX_LEN) {
            // hide error label
            meetingReservationMeetingTitleValidationTextView.setVisibility(View.INVISIBLE);
            DefaultTheme.textView(meetingReservationMeetingTitleLengthTextView, theme, "view.poi.meeting_room.meeting_title_length.valid");
            meetingReservationMeetingTitleUnderline.setBackgroundColor(theme.getPropertyAsColor("view.poi.meeting_room.meeting_title_underline.valid_color"));
        } else {
            // show error label
            meetingReservationMeetingTitleValidationTextView.setVisibility(View.VISIBLE);
            DefaultTheme.textView(meetingReservationMeetingTitleLengthTextView, theme, "view.poi.meeting_room.meeting_title_length.invalid");
            meetingReservationMeetingTitleUnderline.setBackgroundColor(theme.getPropertyAsColor("view.poi.meeting_room.meeting_title_underline.invalid_color"));
        }
        validateAllInput();
    }

    private TextWatcher meetingReservationMeetingTitleEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The counter comes from a format resource given the current length and the maximum,
            // so it updates on every edit, including edits past the limit.
            String meetingTitleLengthText = meetingReservationMeetingTitleLengthTextView.getResources().getString(R.string.ll_poi_meeting_reservation_meeting_title_length,
                    editable.length(), MEETING_TITLE_MAX_LEN);
            meetingReservationMeetingTitleLengthTextView.setText(meetingTitleLengthText);
            validateMeetingTitle(editable.toString());
        }
    };

    /**
     * Shows or hides the message and its icon together; validateAllInput reads only the message
     * label's visibility.
     */
    private void validateMeetingParticipants(String submittedParticipants) {
        if (emailAddressesAreValid(submittedParticipants)) {
            meetingReservationMeetingParticipantsValidationTextView.setVisibility(View.INVISIBLE);
            meetingReservationMeetingParticipantsValidationImageView.setVisibility(View.INVISIBLE);
            meetingReservationMeetingParticipantsUnderline.setBackgroundColor(theme.getPropertyAsColor("view.poi.meeting_room.meeting_participants_underline.valid_color"));
        } else {
            meetingReservationMeetingParticipantsValidationTextView.setVisibility(View.VISIBLE);
            meetingReservationMeetingParticipantsValidationImageView.setVisibility(View.VISIBLE);
            meetingReservationMeetingParticipantsUnderline.setBackgroundColor(theme.getPropertyAsColor("view.poi.meeting_room.meeting_participants_underline.invalid_color"));
        }
        validateAllInput();
    }

    private TextWatcher meetingReservationMeetingParticipantsEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            validateMeetingParticipants(editable.toString());
        }
    };

    /**
     * The visibility of the two validation labels serves as the validity state of the text fields,
     * so only the validators should change it. This method is called from those validators and
     * from the date, start time and duration pickers, so the submit state is recomputed on each
     * edit of either field and on each pick.
     */
    private void validateAllInput() {
        // The title length is also checked directly, because a reset empties the field without
        // running validateMeetingTitle. The label's visibility alone therefore does not reflect an
        // empty title. The participants field passes whenever its parsed address list is empty.
        setSubmitButtonValidityState(isDurationSet() && dateIsSet && timeIsSet &&
                meetingReservationMeetingTitleEditText.length() > 0 &&
                meetingReservationMeetingParticipantsValidationTextView.getVisibility() != View.VISIBLE &&
                meetingReservationMeetingTitleValidationTextView.getVisibility() != View.VISIBLE);
    }

    /**
     * Builds the theme keys from the state. For example,
     * view.poi.meeting_room.submit_button.valid.color.background colors the button, passed as both
     * of its color arguments, and the .color.text suffix tints the icon. The click listeners
     * change in the same call, so styling and clickability always switch together.
     */
    private void setSubmitButtonValidityState(boolean valid) {
        String submitButtonValidKeyPrefixY = "view.poi.meeting_room.submit_button";
        String submitButtonValidityState = valid ? submitButtonValidKeyPrefixY + ".valid" : submitButtonValidKeyPrefixY + ".invalid";
        String submitButtonThemeKeyPrefixX = submitButtonValidityState + ".color.background";
        DefaultTheme.roundedButtonWithBorder(theme, meetingReservationSubmitButtonLayout,
                submitButtonThemeKeyPrefixX, submitButtonThemeKeyPrefixX);
        meetingReservationSubmitButtonImageView.setImageTintList(ColorStateList.valueOf(theme.getPropertyAsColor(submitButtonValidityState + ".color.text")));
        DefaultTheme.textView(meetingReservationSubmitButtonTextView, theme, submitButtonValidityState);
        setSubmitButtonClickListeners(valid);
    }

    /**
     * When validationSucceeded is false, a null listener goes on the layout, the icon and the
     * text, so taps on an invalid button do nothing. When it is true, each of the three opens the
     * confirmation page.
     */
    private void setSubmitButtonClickListeners(boolean validationSucceeded) {
        View.OnClickListener onClickListener = null;
        if (validationSucceeded) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMeetingReservationConfirmation();
                }
            };
        }
        meetingReservationSubmitButtonLayout.setOnClickListener(onClickListener);
        meetingReservationSubmitButtonImageView.setOnClickListener(onClickListener);
        meetingReservationSubmitButtonTextView.setOnClickListener(onClickListener);
    }

    private ScheduleComponentViewController initScheduleComponent(ViewGroup parent, int callToActionResourceId) {
        ScheduleComponentViewController scheduleComponentViewController = new ScheduleComponentViewController(parent, callToActionResourceId);
        return scheduleComponentViewController;
    }

    /**
     * Cancel closes the sheet at once, without the discard dialog that back shows on the
     * confirmation page.
     */
    private void initCancelButton() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeMeetingReservationBottomSheet();
            }
        };
        meetingReservationCancelButtonLayout.setOnClickListener(onClickListener);
        meetingReservationCancelButtonImageView.setOnClickListener(onClickListener);
        meetingReservationCancelButtonTextView.setOnClickListener(onClickListener);
    }

    /**
     * Confirm on the confirmation page sends the booking; it is wired to both the button layout
     * and its text.
     */
    private void initConfirmButton() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmMeetingReservation();
            }
        };

        meetingReservationConfirmButtonLayout.setOnClickListener(onClickListener);
        meetingReservationConfirmButtonTextView.setOnClickListener(onClickListener);
    }

    /**
     * Modify takes the user from the confirmation page back to the input page with all entries
     * kept.
     */
    private void initModifyButton() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMeetingReservationInput();
            }
        };

        meetingReservationModifyButtonLayout.setOnClickListener(onClickListener);
        meetingReservationModifyButtonTextView.setOnClickListener(onClickListener);
    }


    /**
     * Makes the in-progress layout as tall as the coordinator was at construction, then loads and
     * starts the loading frame animation that close later stops.
     */
    private void initConfirmationInProgressAnimation() {
        ViewGroup.LayoutParams layoutParams = meetingReservationConfirmationInProgressLayout.getLayoutParams();
        layoutParams.height = meetingReservationCoordinator.getHeight();
        meetingReservationConfirmationInProgressLayout.setLayoutParams(layoutParams);
        meetingReservationConfirmingAnimationView.setBackgroundResource(R.drawable.navigation_loading_animation);
        loadingDirectionsAnimationDrawable = (AnimationDrawable)meetingReservationConfirmingAnimationView.getBackground();
        loadingDirectionsAnimationDrawable.start();
        loadingDirectionsAnimationDrawable.setVisible(false, false);
    }

    /**
     * Sets up the custom-duration sheet: it starts hidden, skips the collapsed state, and sets the
     * whole custom layout to GONE once the sheet reaches STATE_HIDDEN. Set reads both pickers into
     * a custom duration and revalidates before hiding. Cancel hides the sheet and changes nothing.
     * Picker items and clamping listeners are installed last.
     */
    private void initCustomDurationPicker() {
        meetingReservationCustomDurationBottomSheetBehavior = BottomSheetBehavior.from(meetingReservationCustomDurationBottomSheetLayout);
        hideBottomSheetAfterEnablingHiding(meetingReservationCustomDurationBottomSheetBehavior);
        meetingReservationCustomDurationBottomSheetBehavior.setSkipCollapsed(true);
        meetingReservationCustomDurationBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    meetingReservationCustomDurationLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        customMeetingDurationSetTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setMeetingDurationCustom(customMeetingDurationHoursScrollPicker.getValue(), customMeetingDurationMinutesScrollPicker.getValue());
                        validateAllInput();
                        hideBottomSheetAfterEnablingHiding(meetingReservationCustomDurationBottomSheetBehavior);
                    }
        });
        customMeetingDurationCancelTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideBottomSheetAfterEnablingHiding(meetingReservationCustomDurationBottomSheetBehavior);
                    }
                });
        initializeCustomDurationOptions();
    }

    private void initializeCustomDurationOptions() {
        populateCustomDurationOptions();
        initializeCustomDurationOptionsValidators();
    }

    /**
     * Minute items run from 0 up to but excluding 60 in steps of customMeetingDurationInterval, so
     * a step of 15 gives 0, 15, 30 and 45. Hour items run from 0 through customMeetingDurationMax
     * divided by 60, so a max of 150 gives 0, 1 and 2. The clamp then keeps a choice like 2 hours
     * 45, which is 165, from going past 150.
     */
    private void populateCustomDurationOptions() {
        customMeetingDurationMinutesOptions.clear();
        for (int minutes = 0; minutes < 60; minutes += customMeetingDurationInterval) {
            customMeetingDurationMinutesOptions.add(minutes);
        }
        customMeetingDurationMinutesScrollPicker.setItems(customMeetingDurationMinutesOptions);
        customMeetingDurationHoursOptions.clear();
        for (int hours = 0; hours <= customMeetingDurationMax / 60; ++hours) {
            customMeetingDurationHoursOptions.add(hours);
        }
        customMeetingDurationHoursScrollPicker.setItems(customMeetingDurationHoursOptions);
    }

    /**
     * One listener is shared by both pickers, so scrolling either one re-checks the combined
     * total.
     */
    private void initializeCustomDurationOptionsValidators() {
        ScrollPicker.OnValueChangeListener onValueChangeListener = new ScrollPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(int value) {
                clampCustomDurationOptionsToValidRange();
            }
        };

        customMeetingDurationMinutesScrollPicker.addOnValueChangedListener(onValueChangeListener);
        customMeetingDurationHoursScrollPicker.addOnValueChangedListener(onValueChangeListener);
    }

    /**
     * Combines the two pickers into minutes and snaps an out-of-range total to the nearer bound.
     * With min 15 and max 180, 3 hours 30 is 210 and snaps to 3 hours 0, and 0 hours 0 snaps to 0
     * hours 15. Totals inside the range are left alone.
     */
    private void clampCustomDurationOptionsToValidRange() {
        int durationInMinutes = customMeetingDurationHoursScrollPicker.getValue() * 60 + customMeetingDurationMinutesScrollPicker.getValue();
        if (durationInMinutes > customMeetingDurationMax) {
            setCustomDurationOptionScrollPicker(customMeetingDurationMax);
        } else if (durationInMinutes < customMeetingDurationMin) {
            setCustomDurationOptionScrollPicker(customMeetingDurationMin);
        }
    }

    /**
     * Splits the minutes with integer division and remainder, so 135 sets 2 hours and 15 minutes.
     */
    private void setCustomDurationOptionScrollPicker(int durationInMinutes) {
        int hours = durationInMinutes / 60;
        customMeetingDurationHoursScrollPicker.setValue(hours);
        int minutes = durationInMinutes % 60;
        customMeetingDurationMinutesScrollPicker.setValue(minutes);
    }

    /**
     * Builds a new dialog around the shared success layout on each call and passes
     * CustomerDidNotSetActivitySupplier up to the caller. setCancelable(false) means back or an
     * outside tap does not dismiss it. Only OK does, and OK also closes the reservation sheet. The
     * OK listener is replaced each time, so it dismisses the dialog just created.
     */
    private void showSuccessAlert() throws CustomerDidNotSetActivitySupplier {
        AlertDialog.Builder builder = new AlertDialog.Builder(mapViewController.getActivity());
        Util.setAlertBuilderViewSafely(builder, meetingReservationSuccessAlertLayout);
        builder.setView(meetingReservationSuccessAlertLayout);
        builder.setCancelable(false);
        AlertDialog successAlert = builder.create();

        meetingReservationSuccessAlertOkButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                successAlert.dismiss();
                closeMeetingReservationBottomSheet();
            }
        });
        successAlert.show();
    }

    /**
     * This reuses the layout the same way as the success alert. The details text is overwritten
     * with each message, and OK only dismisses the dialog, leaving the sheet as it is.
     */
    private void showFailureAlert(String message) throws CustomerDidNotSetActivitySupplier {
        AlertDialog.Builder builder = new AlertDialog.Builder(mapViewController.getActivity());
        Util.setAlertBuilderViewSafely(builder, meetingReservationFailureAlertLayout);
        builder.setView(meetingReservationFailureAlertLayout);
        builder.setCancelable(false);
        AlertDialog failureAlert = builder.create();

        meetingReservationFailureAlertDetailsTextView.setText(message);
        // A fresh listener on each call binds OK to this dialog instance, not to one built by an
        // earlier failure.
        meetingReservationFailureAlertOkButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                failureAlert.dismiss();
            }
        });
        failureAlert.show();
    }

    private void scrollToTop() {
        meetingReservationContentScrollView.scrollTo(0, 0);
    }

    private void scrollToBottom() {
        meetingReservationContentScrollView.scrollTo(0, meetingReservationContentScrollView.getHeight());
    }

    /**
     * Every call pushes the requested group, even one already on top, so the stack gains one entry
     * per switch.
     */
    private void showContentViewGroupAndHideOthers(ViewGroup requestedViewGroup) {
        for (ViewGroup viewGroup : contentScrollViewViewGroups) {
            viewGroup.setVisibility(requestedViewGroup == viewGroup ? View.VISIBLE : View.GONE);
        }
        addToBackStack(requestedViewGroup);
    }

    /**
     * Copies the title, the already formatted summary and the raw participants text onto the
     * confirmation page, so it shows what the input page held at submit time. The stack becomes
     * input, then confirmation.
     */
    private void showMeetingReservationConfirmation() {
        Util.hideKeyboard(meetingReservationCoordinator);

        meetingConfirmationMeetingTitleTextView.setText(meetingReservationMeetingTitleEditText.getText());
        meetingConfirmationScheduleSummaryTextView.setText(meetingReservationScheduleSummaryTextView.getText());
        meetingConfirmationMeetingParticipantsTextView.setText(meetingReservationMeetingParticipantsEditText.getText());

        showContentViewGroupAndHideOthers(meetingReservationConfirmationLayout);
        scrollToTop();
    }

    /**
     * Sends the booking: the start is the shared calendar, the end is the start plus the effective
     * duration, and participants are the comma-split addresses. On both success and failure, the
     * in-progress, confirmation and input entries are popped and input is shown again with the
     * user's entries intact. The matching alert then appears. With no reservation handler
     * configured, the in-progress layout stays shown.
     */
    private void confirmMeetingReservation() {
        showContentViewGroupAndHideOthers(meetingReservationConfirmationInProgressLayout);
        scrollToTop();

        Calendar startDateTime = meetingDateTimeAsCalendar;
        int meetingDuration = effectiveMeetingDuration();
        Calendar endDateTime = Util.computeEndDateTimeFromStartDateTimeAndTimeLength(startDateTime, meetingDuration);
        String meetingName = meetingReservationMeetingTitleEditText.getText().toString();
        List<String> participantEmails = Util.parseEmailAddresses(meetingReservationMeetingParticipantsEditText.getText().toString(), EMAIL_DELIMITER);

        MeetingReservationHandler meetingReservationHandler = Configuration.shared.getMeetingReservationHandler();
        if (meetingReservationHandler != null) {
            meetingReservationHandler.scheduleResource(venue, poi, startDateTime, endDateTime, meetingName, participantEmails,
                    new MeetingReservationHandler.MeetingReservationListener() {
                        @Override
                        public void onMeetingReservationSuccess() {
                            returnToMeetingReservationInputLayout();
                            try {
                                showSuccessAlert();
                            } catch (CustomerDidNotSetActivitySupplier e) {
                                mapViewController.showAlertDialogBox("Meeting Reservation Success", "Attempted to show user a dialog box indicating their meeting was successfully scheduled but got [" + e + "]");
                            }
                        }

                        @Override
                        public void onMeetingReservationFailure(String errorURL, String errorCategory, String errorMessage) {
                            returnToMeetingReservationInputLayout();

                            try {
                                showFailureAlert(errorMessage);
                            } catch (CustomerDidNotSetActivitySupplier e) {
                                mapViewController.showAlertDialogBox("Meeting Reservation Success", "Attempted to show user a dialog box [" + errorCategory + "] [" + errorURL + "] [" + errorMessage + "] [" + e + "]");
                            }
                        }

                        // Each remove pops only when that group is on top, so the three calls
                        // unwind in-progress, confirmation and input in that order. After the push
                        // that follows, the stack holds only the input entry.
                        private void returnToMeetingReservationInputLayout() {
                            removeFromBackStackMaybe(meetingReservationConfirmationInProgressLayout);
                            removeFromBackStackMaybe(meetingReservationConfirmationLayout);
                            removeFromBackStackMaybe(meetingReservationInputLayout);
                            showContentViewGroupAndHideOthers(meetingReservationInputLayout);
                            scrollToTop();
                        }
                    }
            );
        }
    }

    /**
     * From the confirmation page, popping confirmation leaves input on top, and showing input
     * pushes a second input entry. The last call pops that entry, so the stack returns to a single
     * input entry and back will close the sheet.
     */
    private void returnToMeetingReservationInput() {
        removeFromBackStackMaybe(meetingReservationConfirmationLayout);
        showContentViewGroupAndHideOthers(meetingReservationInputLayout);
        removeFromBackStackMaybe(meetingReservationInputLayout);
    }

    /**
     * Discard closes the sheet. The other button registers this controller with the map back stack
     * again and leaves the confirmation page in place.
     */
    private void showDiscardBookingDialogBox() {
        String message = meetingReservationCoordinator.getResources().getString(R.string.ll_poi_meeting_reservation_discard_booking_confirmation);
        String positiveButtonLabel = meetingReservationCoordinator.getResources().getString(R.string.ll_poi_meeting_reservation_discard);
        String negativeButtonLabel = meetingReservationCoordinator.getResources().getString(R.string.ll_poi_meeting_reservation_cancel_capitalized);
        mapViewController.showConfirmationDialogBox(message,
                positiveButtonLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        closeMeetingReservationBottomSheet();
                    }
                },
                negativeButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mapViewController.addToBackStackMaybe(MeetingReservationViewController.this);
                    }
                });
    }

    /**
     * Hiding is disabled before expanding, so the user cannot swipe the sheet away while it is
     * shown.
     */
    private void showBottomSheetButPreventHiding(BottomSheetBehavior bottomSheetBehavior) {
        bottomSheetBehavior.setHideable(false); // disable hiding
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Hiding is enabled first, because a behavior that is not hideable does not accept
     * STATE_HIDDEN.
     */
    private void hideBottomSheetAfterEnablingHiding(BottomSheetBehavior bottomSheetBehavior) {
        bottomSheetBehavior.setHideable(true); // enable hiding
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Hides the keyboard, then the sheet. The content stack is left as is and is cleared by the
     * next showMeetingReservationScreen.
     */
    private void closeMeetingReservationBottomSheet() {
        Util.hideKeyboard(meetingReservationCoordinator);
        hideBottomSheetAfterEnablingHiding(meetingReservationBottomSheetBehavior);
    }

    private void addToBackStack(ViewGroup newViewGroup) {
        contentScrollViewBackStack.push(newViewGroup);
    }

    /**
     * Pops only when the top is this exact group by reference. An empty stack or a different top
     * leaves the stack unchanged.
     */
    private void removeFromBackStackMaybe(ViewGroup removeVMaybe) {
        if (!contentScrollViewBackStack.empty()) {
            ViewGroup maybeTop = contentScrollViewBackStack.peek();
            if (maybeTop == removeVMaybe) {
                contentScrollViewBackStack.pop();
            }
        }
    }

    /**
     * Handles back only while the reservation sheet is not hidden, returning true; otherwise it
     * returns false. An open custom-duration sheet is closed first. With exactly one stack entry,
     * normally the input page, the sheet closes. With more entries, a confirmation page on top
     * brings up the discard dialog, and any other top is popped and passed to
     * showContentViewGroupAndHideOthers. Branches that keep the sheet open register this
     * controller with the map back stack again.
     */
    @Override
    public boolean onBackPressed() {
        if (BottomSheetBehavior.STATE_HIDDEN != meetingReservationBottomSheetBehavior.getState()) {
            if (BottomSheetBehavior.STATE_HIDDEN != meetingReservationCustomDurationBottomSheetBehavior.getState()) {
                hideBottomSheetAfterEnablingHiding(meetingReservationCustomDurationBottomSheetBehavior);
                mapViewController.addToBackStackMaybe(this);
            } else if (1 != contentScrollViewBackStack.size()) {
                ViewGroup topOfStack = contentScrollViewBackStack.peek();
                if (meetingReservationConfirmationLayout == topOfStack) {
                    showDiscardBookingDialogBox();
                } else {
                    contentScrollViewBackStack.pop();
                    showContentViewGroupAndHideOthers(topOfStack);
                    mapViewController.addToBackStackMaybe(this);
                }
            } else {
                closeMeetingReservationBottomSheet();
            }
            return true;
        }
        return false;
    }


    /**
     * Stops the loading animation and drops it. The field is null afterward, so this runs once,
     * when the controller is done.
     */
    public void close() {
        loadingDirectionsAnimationDrawable.stop();
        loadingDirectionsAnimationDrawable = null;
    }

    /**
     * Stores the theme and restyles every view, including the success and failure alert layouts.
     * Those are inflated once in the constructor, so the styling carries to every dialog. It must
     * run after construction and before the input screen opens, since that screen reads colors
     * from the theme.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        theme();
    }

    /**
     * Text views are styled from keys under view.poi.meeting_room. Each rounded button receives
     * its same .color.background key for both color arguments.
     */
    private void theme() {
        bottomSheetHeaderViewController.setTheme(theme);
        meetingReservationContentScrollViewContentLayout.setBackgroundColor(theme.getPropertyAsColor("view.poi.color.background"));
        meetingReservationInputLayout.setBackgroundColor(theme.getPropertyAsColor("view.poi.color.background"));
        meetingReservationConfirmationLayout.setBackgroundColor(theme.getPropertyAsColor("view.poi.color.background"));

        DefaultTheme.textView(meetingReservationReserveAMeetingTextView, theme, "view.poi.meeting_room.title");
        meetingReservationDateViewController.setTheme(theme);
        meetingReservationDurationViewController.setTheme(theme);
        meetingReservationStartTimeViewController.setTheme(theme);
        DefaultTheme.textView(meetingReservationScheduleSummaryTextView, theme, "view.poi.meeting_room.schedule_summary");
        DefaultTheme.textView(meetingReservationMeetingTitleEditText, theme, "view.poi.meeting_room.meeting_title");
        DefaultTheme.textView(meetingReservationMeetingTitleValidationTextView, theme, "view.poi.meeting_room.meeting_title_validation");

        DefaultTheme.textView(meetingReservationMeetingParticipantsEditText, theme, "view.poi.meeting_room.meeting_participants");
        DefaultTheme.textView(meetingReservationMeetingParticipantsValidationTextView, theme, "view.poi.meeting_room.meeting_participants_validation");
        DefaultTheme.roundedButtonWithBorder(theme, meetingReservationCancelButtonLayout,
                "view.poi.meeting_room.cancel_button.color.background",
                "view.poi.meeting_room.cancel_button.color.background");
        meetingReservationCancelButtonImageView.setImageTintList(ColorStateList.valueOf(theme.getPropertyAsColor("view.poi.meeting_room.cancel_button.color.text")));
        DefaultTheme.textView(meetingReservationCancelButtonTextView, theme, "view.poi.meeting_room.cancel_button");
        DefaultTheme.textView(meetingConfirmationMeetingTitleTextView, theme, "view.poi.meeting_room.confirm_meeting_title");
        DefaultTheme.textView(meetingConfirmationScheduleSummaryTextView, theme, "view.poi.meeting_room.confirm_date_and_time");
        DefaultTheme.textView(meetingConfirmationMeetingParticipantsTextView, theme, "view.poi.meeting_room.confirm_participants_email");
        DefaultTheme.textView(confirmBookingLabelTextView, theme, "view.poi.meeting_room.confirm_confirm_booking_label");
        DefaultTheme.textView(pleaseReviewTheDetailsTextView, theme, "view.poi.meeting_room.confirm_please_review_the_details_label");
        DefaultTheme.textView(meetingTitleLabelTextView, theme, "view.poi.meeting_room.confirm_meeting_title_label");
        DefaultTheme.textView(dateAndTimeLabelTextView, theme, "view.poi.meeting_room.confirm_date_and_time_label");
        DefaultTheme.textView(participantsEmailLabelTextView, theme, "view.poi.meeting_room.confirm_participants_email_label");
        DefaultTheme.roundedButtonWithBorder(theme, meetingReservationConfirmButtonLayout,
                "view.poi.meeting_room.confirm_button.color.background",
                "view.poi.meeting_room.confirm_button.color.background");
        DefaultTheme.textView(meetingReservationConfirmButtonTextView, theme, "view.poi.meeting_room.confirm_button");
        DefaultTheme.roundedButtonWithBorder(theme, meetingReservationModifyButtonLayout,
                "view.poi.meeting_room.modify_button.color.background",
                "view.poi.meeting_room.modify_button.color.background");
        DefaultTheme.textView(meetingReservationModifyButtonTextView, theme, "view.poi.meeting_room.modify_button");
        DefaultTheme.textView(meetingReservationSuccessAlertTextView, theme, "view.poi.meeting_room.success_label");
        DefaultTheme.textView(meetingReservationSuccessAlertYourBookingHasBeenConfirmedTextView, theme, "view.poi.meeting_room.success_your_booking_has_been_confirmed");
        DefaultTheme.textView(meetingReservationSuccessAlertDateAndTimeTextView, theme, "view.poi.meeting_room.success_date_and_time");
        DefaultTheme.roundedButtonWithBorder(theme, meetingReservationSuccessAlertOkButtonLayout,
                "view.poi.meeting_room.success_ok_button.color.background",
                "view.poi.meeting_room.success_ok_button.color.background");
        DefaultTheme.textView(meetingReservationSuccessAlertOkButtonTextView, theme, "view.poi.meeting_room.success_ok_button");
        DefaultTheme.textView(meetingReservationFailureAlertTextView, theme, "view.poi.meeting_room.failure_label");
        DefaultTheme.textView(meetingReservationFailureAlertDetailsTextView, theme, "view.poi.meeting_room.failure_details");
        DefaultTheme.textView(meetingReservationFailureAlertInstructionsTextView, theme, "view.poi.meeting_room.failure_instructions");
        DefaultTheme.roundedButtonWithBorder(theme, meetingReservationFailureAlertOkButtonLayout,
                "view.poi.meeting_room.failure_ok_button.color.background",
                "view.poi.meeting_room.failure_ok_button.color.background");
        DefaultTheme.textView(meetingReservationFailureAlertOkButtonTextView, theme, "view.poi.meeting_room.failure_ok_button");
        DefaultTheme.textView(customMeetingDurationHoursLabelTextView, theme, "view.poi.meeting_room.custom_duration_hours_label");
        DefaultTheme.textView(customMeetingDurationMinutesLabelTextView, theme, "view.poi.meeting_room.custom_duration_minutes_label");
        DefaultTheme.textView(customMeetingDurationSetTextView, theme, "view.poi.meeting_room.custom_duration_set");
        DefaultTheme.textView(customMeetingDurationCancelTextView, theme, "view.poi.meeting_room.custom_duration_cancel");
        customMeetingDurationHoursScrollPicker.setSelectorColor(theme.getPropertyAsColor("view.poi.meeting_room.custom_duration_hours.divider_color"));
        customMeetingDurationHoursScrollPicker.setTextColor(theme.getPropertyAsColor("view.poi.meeting_room.custom_duration_hours.color.text"));
        customMeetingDurationHoursScrollPicker.setTextSize(theme.getPropertyAsFloat("view.poi.meeting_room.custom_duration_hours.font.size"));
        customMeetingDurationMinutesScrollPicker.setSelectorColor(theme.getPropertyAsColor("view.poi.meeting_room.custom_duration_minutes.divider_color"));
        customMeetingDurationMinutesScrollPicker.setTextColor(theme.getPropertyAsColor("view.poi.meeting_room.custom_duration_minutes.color.text"));
        customMeetingDurationMinutesScrollPicker.setTextSize(theme.getPropertyAsFloat("view.poi.meeting_room.custom_duration_minutes.font.size"));
    }
}
