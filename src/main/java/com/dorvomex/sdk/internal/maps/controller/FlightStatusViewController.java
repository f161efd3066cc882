/*
 * Puts a plane pin on the map at the gate of each given flight that lies in the displayed venue,
 * and opens a bottom-sheet flight card when a pin is clicked. For every flight the constructor
 * builds gate search queries. A venue search turns each query into a POI id, the POI database
 * loads that POI, and a CoordinatingMarker is placed at its position with a landing or takeoff
 * icon. Clicking a marker switches the map controller into FlightStatus mode, fills the card from
 * the flight and POI, zooms and recenters the map, then expands the sheet after a short delay.
 * Hiding the sheet returns the controller to Normal mode and restores the other widgets, while
 * view references bound once in the constructor are shared by the filling, showing and theming
 * steps.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.maps.implementation.DefaultMap;
import com.dorvomex.sdk.maps.implementation.DefaultPOI;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.implementation.overlay.CoordinatingMarker;
import com.dorvomex.sdk.maps.model.Flight;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POIDatabase;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Search;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.SearchResults;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.MapView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

final class FlightStatusViewController {

    /**
     * Used for the venue, search, mode changes, widget visibility and the context that string
     * lookups resolve against.
     */
    private final MapViewController mapViewController;
    private final DefaultMap map;
    private final MapView mapView;
    /**
     * Null until setTheme is called, and theme() reads it without a check, so theming can only run
     * after a theme has been supplied.
     */
    private Theme theme;
    /**
     * Root of the flight card inside the MapView layout; set VISIBLE on a marker click and GONE
     * when the sheet hides or Directions is pressed.
     */
    private View flightStatusView;
    private View bottomSheet;
    /**
     * Assigned on each marker click in showFlightStatusView and null before the first one; the
     * delayed runnable in showBottomSheet reads it.
     */
    private BottomSheetBehavior levelsBottomSheetBehavior;
    private ImageView icon_image_view;
    /**
     * Held as a plain View but cast to Button when themed, so the layout must supply a Button
     * under this id.
     */
    private View directionsButton;
    private TextView gate_text_view;
    private TextView section_text_view;
    private TextView floor_text_view;
    private TextView security_text_view;
    private TextView gate_type_text_view;
    /**
     * Card rows for the near and far ends of the trip; whether the near end shows arrival or
     * departure data depends on which gate the clicked POI name matched.
     */
    private TextView flight_status_view_flight_number_text;
    private TextView flight_status_view_starting_venue_text;
    private TextView flight_status_view_starting_time;
    private TextView flight_status_view_starting_time_estimated;
    private TextView current_gate_baggage_claim_text_view;
    private TextView ending_venue_text_view;
    private TextView ending_time_text_view;
    private TextView estimated_ending_time_text_view;
    private TextView next_gate_baggage_claim_text_view;
    private TextView updated_information_text_view;


    /**
     * Gate lookups start before initWidgets, but widgets are only touched after a marker is
     * clicked, so the lookups need no views yet. An empty collection creates no markers but still
     * binds the widgets.
     */
    public FlightStatusViewController(Venue iVenue,
                                      DefaultMap iMap,
                                      MapView iMapView,
                                      MapViewController iMapViewController,
                                      Collection<Flight> iFlightCollection) {

        map = iMap;
        mapView = iMapView;
        mapViewController = iMapViewController;

        for (Flight flight : iFlightCollection) {
            getFlightGates(flight);
        }

        initWidgets();
    }

    /**
     * Binds every view once: the card through the MapView, its rows through the bottom sheet. A
     * missing id yields null from findViewById, and the later setText or theming calls on that
     * field then fail.
     */
    private void initWidgets() {
        flightStatusView = mapView.findViewById(R.id.ll_flight_view);
        bottomSheet = flightStatusView.findViewById(R.id.flight_status_view_bottom_sheet);
        directionsButton = flightStatusView.findViewById(R.id.ll_flight_button_directions);
        icon_image_view = bottomSheet.findViewById(R.id.ll_flight_view_plane_pin);
        gate_text_view = bottomSheet.findViewById(R.id.ll_flight_view_gate_text);
        section_text_view = bottomSheet.findViewById(R.id.ll_flight_view_section_text);
        floor_text_view = bottomSheet.findViewById(R.id.ll_flight_view_floor_text);
        security_text_view = bottomSheet.findViewById(R.id.ll_flight_view_security_text);
        gate_type_text_view = bottomSheet.findViewById(R.id.ll_flight_view_gate_type_text);
        flight_status_view_flight_number_text = bottomSheet.findViewById(R.id.flight_status_view_flight_number_text);
        flight_status_view_starting_venue_text = bottomSheet.findViewById(R.id.flight_status_view_starting_venue_text);
        flight_status_view_starting_time = bottomSheet.findViewById(R.id.flight_status_view_starting_time);
        flight_status_view_starting_time_estimated = bottomSheet.findViewById(R.id.flight_status_view_starting_time_estimated);
        current_gate_baggage_claim_text_view = bottomSheet.findViewById(R.id.flight_status_view_current_gate_baggage_claim);
        ending_venue_text_view = bottomSheet.findViewById(R.id.flight_status_view_ending_venue_text);
        ending_time_text_view = bottomSheet.findViewById(R.id.flight_status_view_ending_time);
        estimated_ending_time_text_view = bottomSheet.findViewById(R.id.flight_status_view_ending_time_estimated);
        next_gate_baggage_claim_text_view = bottomSheet.findViewById(R.id.flight_status_view_next_gate_baggage_claim);
        updated_information_text_view = bottomSheet.findViewById(R.id.flight_status_view_updated_information);
    }

    /**
     * A gate counts only when its code is non-empty and its airport code equals the venue id,
     * ignoring case. For example, departure gate B12 at airport abc in venue ABC yields one
     * lookup. A flight with both gates in this venue gets two lookups and so two markers; a flight
     * with neither gets none.
     */
    private void getFlightGates(final Flight iFlight) {
        //The Flight can have an Arrival Gate, a Departure Gate, or Both.
        //If there is a Gate and if that Gate is located in the same venue displaying, add a custom Marker.

        //Check if there is an Arrival Gate and / or Departure Gate, then setup a marker.
        boolean hasArrivalGate = false;
        // getArrivalGate() and its gate code must be non-null here, since isEmpty is called on
        // them directly; the same holds for the departure side below.
        if (!iFlight.getArrivalGate().getGate().isEmpty()) {
            //Only use the Arrival Gate if it is within the displayed airport.
            if (iFlight.getArrivalGate().getAirportCode().equalsIgnoreCase(mapViewController.getVenue().getId())) {
                hasArrivalGate = true;
            }
        }

        boolean hasDepartureGate = false;
        if (!iFlight.getDepartureGate().getGate().isEmpty()) {
            //Only use the Departure Gate if it is within the displayed airport.
            if (iFlight.getDepartureGate().getAirportCode().equalsIgnoreCase(mapViewController.getVenue().getId())) {
                hasDepartureGate = true;
            }
        }

        //Get the POI Id for the Gate, then set the custom pin.
        if (hasArrivalGate) {
            // The query is the prefix gate: plus the gate code, e.g. gate:B12; the true flag marks
            // the arrival side and later picks the landing icon.
            getPoiGateIds("gate:" + iFlight.getArrivalGate().getGate(), iFlight, true);
        }

        if (hasDepartureGate) {
            getPoiGateIds("gate:" + iFlight.getDepartureGate().getGate(), iFlight, false);
        }
    }

    /**
     * First asynchronous step of the marker chain: the venue search calls back with results, and
     * only the first result's POI id moves on to createFlightMarker. A search with no results
     * makes no marker and reports nothing.
     */
    private void getPoiGateIds(final String iGateId, final Flight iFlight, final boolean isArrivalGate) {
        //Search for the Airport Gate id, and add a Flight marker for the first result.
        mapViewController.getVenue().search().search(iGateId, new Search.OnSearchResultsListener() {
            @Override
            public void onSearchResults(SearchResults iSearchResults, String iQuery) {
                // Proceeds only when Util.iIsInRangeIE accepts index 0 against the result count;
                // the cast below requires the result list to hold SearchResult objects.
                if (Util.iIsInRangeIE(0L, 0L, iSearchResults.getResults().size())) {
                    SearchResult searchResult = (SearchResult) iSearchResults.getResults().get(0);
                    createFlightMarker(searchResult.getPoiId(), iFlight, isArrivalGate);
                }
            }
        });
    }

    /**
     * Loads the POI by id, then builds a marker at its position. The POI and flight are captured
     * by the click listener, so each later click on this marker reopens the card for this same
     * gate.
     */
    private void createFlightMarker(String poiId, final Flight iFlight, final boolean isArrivalGate) {
        mapViewController.getVenue().poiDatabase().loadPOI(poiId, new POIDatabase.OnLoadPoiListener() {
            @Override
            public void onLoadPoi(POI poi) {
                // The icon follows the flag passed down from getFlightGates, not the POI name:
                // landing pin for an arrival gate, takeoff pin for a departure gate. zIndex 300
                // sets the marker's stacking order against other overlays.
                Marker.Options gateMarkerOptions = new Marker.Options()
                        .icon(isArrivalGate ? "images/pin-plane-landing.svg" : "images/pin-plane-takeoff.svg")
                        .position(poi.getPosition())
                        .visible(true)
                        .zIndex(300);

                // The marker is built with a one-element list holding only this map controller.
                new CoordinatingMarker(gateMarkerOptions, new ArrayList<>(Collections.singletonList(mapViewController)))
                        .setOnCoordinatingMarkerClickedListener(new CoordinatingMarker.OnCoordinatingMarkerClickedListener() {
                            @Override
                            public void onClick(MapView iMapView) {
                                // Mode is switched before the card is filled and shown, so the
                                // controller is already in FlightStatus mode when the sheet opens.
                                mapViewController.onModeChangedNotification(MapView.Mode.FlightStatus);
                                showFlightStatusView(poi, iFlight);
                            }
                        });
            }
        });
    }

    /**
     * Text is filled first so the sheet's content has its final size before showBottomSheet
     * measures it 100 ms later; zooming, recentering, showing the card and attaching the behavior
     * follow.
     */
    private void showFlightStatusView(POI poi, Flight iFlight) {

        //Update the Flight Status View with the information.
        setFlightStatusViewText(poi, iFlight);

        // For a DefaultPOI the radius is the larger of the POI's own radius and 20, otherwise 20.
        // For example, a radius of 35 stays 35 and a radius of 12 becomes 20; exactly 20 takes the
        // else branch with the same value.
        final double flightLessIntrusiveZoomLevel = 20;
        double newZoomLevel;
        if (poi instanceof DefaultPOI) {
            double poiZoomLevel = poi.getRadius();
            if (poiZoomLevel > flightLessIntrusiveZoomLevel) {
                newZoomLevel = poiZoomLevel;
            } else {
                newZoomLevel = flightLessIntrusiveZoomLevel;
            }
        } else {
            newZoomLevel = flightLessIntrusiveZoomLevel;
        }

        map.setRadius(newZoomLevel);

        final Position poiPosition = poi.getPosition();
        final LatLng latLng = poiPosition.getLatLng();
        //Offset the map position above so we can have flight information below.
        double yOffset = -0.0002;
        // Lowering the latitude by 0.0002 degrees puts the center south of the gate, e.g. 40.0000
        // becomes 39.9998, so with north up the pin sits above the center.
        Position newPosition = new Position.Builder(poiPosition)
                .latLng(new LatLng(latLng.getLat() + yOffset, latLng.getLng()))
                .createPosition();

        map.setCenterPosition(newPosition);

        flightStatusView.setVisibility(View.VISIBLE);
        // showBottomSheet only schedules its work, and levelsBottomSheetBehavior is assigned in
        // the next lines, before that delayed runnable reads it.
        showBottomSheet(poi);

        // Runs on every marker click, so the callback set below replaces any earlier one rather
        // than stacking. With skipCollapsed, a hideable sheet dragged down from expanded goes
        // straight to hidden, which triggers the teardown below.
        levelsBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        levelsBottomSheetBehavior.setSkipCollapsed(true);

        //Show the widgets again once the sheet is hidden, and turn the arrow with the sheet state.
        levelsBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            // Looked up once, when this callback object is created.
            ImageView directional_arrow__image_view = bottomSheet.findViewById(R.id.ll_flight_view_directional_arrow);

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Hidden is the only state that leaves FlightStatus mode; the expanded and
                // dragging states only turn the arrow, and any other state does nothing.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {

                    // After 100 ms on the main thread, the mode returns to Normal, the card goes
                    // away and the widgets come back, in that order.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Stop the Flight Mode if we go into a Hidden State.
                            mapViewController.onModeChangedNotification(MapView.Mode.Normal);
                            //Hide the Flight Search View.
                            flightStatusView.setVisibility(View.GONE);
                            //Show all widgets again.
                            mapViewController.showAllWidgets();
                        }
                    }, 100);

                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Turned to 180 degrees when fully open and back to 0 as soon as a
                            // drag starts.
                            directional_arrow__image_view.setRotation(180f);
                        }
                    }, 100);

                } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            directional_arrow__image_view.setRotation(0f);
                        }
                    }, 100);

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * All work is posted 100 ms later on the sheet's own queue, giving the text set just before a
     * chance to lay out. A child that has not been laid out reports a height of 0, which would
     * give the sheet zero height.
     */
    private void showBottomSheet(final POI poi) {
        bottomSheet.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Hide the Search field. In case the TextEdit has triggered to hide it.
                mapViewController.hideSearchFieldOnMapScreen();

                //Set the Max size of the Bottom sheet.
                int child_view_height = ((NestedScrollView)bottomSheet).getChildAt(0).getHeight();
                // The sheet takes its content's height capped at the MapView height: content of
                // 1400 px in a 1200 px map gives 1200, while 600 px stays 600. The
                // NestedScrollView cast above requires the sheet view to be one.
                int parent_view_height = mapView.getHeight();
                if (child_view_height > parent_view_height) {
                    child_view_height = parent_view_height;
                }

                // The height goes into the existing layout params, and the peek height gets the
                // same value, so collapsed and expanded sizes match before the sheet is expanded.
                bottomSheet.getLayoutParams().height = child_view_height;

                levelsBottomSheetBehavior.setPeekHeight(child_view_height);
                levelsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                /**
                 * Setup the Click Listener for the "Directions" Button
                 */
                Button directions_button = flightStatusView.findViewById(R.id.ll_flight_button_directions);
                // Set again each time the sheet opens, replacing the previous listener, so
                // Directions always routes to the POI of the most recently clicked gate.
                directions_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Hide the Search Popup view.
                        flightStatusView.setVisibility(View.GONE);

                        //Show the Navigation View.
                        mapViewController.getSearchViewController().showNavigationView(poi);

                    }
                });

            }
        }, 100);
    }

    /**
     * Finds which side of the trip the clicked POI is on by comparing its name, ignoring case,
     * with the gate word resource plus a space plus each gate code. If both codes match the same
     * name, both flags are true and the arriving branch below wins.
     */
    private void setFlightStatusViewText(POI poi, Flight iFlight) {

        //Check if we are Arriving at this Gate.
        boolean isArriving = false;
        //Check if this is indeed the Arrival Gate for this Flight.
        if ((getString(R.string.ll_common_gate) + " " + iFlight.getArrivalGate().getGate()).equalsIgnoreCase(poi.getName())) {
            isArriving = true;
        }

        //Check if we are departing from this Gate.
        boolean isDeparting = false;
        //Check if this is indeed the Departure Gate for this Flight.
        if ((getString(R.string.ll_common_gate) + " " + iFlight.getDepartureGate().getGate()).equalsIgnoreCase(poi.getName())) {
            isDeparting = true;
        }

        //Get Airline Logo
        File airlineLogo = new File(iFlight.getOperatingFlightCode().getAirline().getSmallIconUrl());


        /**
         * Fill the Gate Text_View with text and the corresponding Images
         */
        String buildingId = poi.getPosition().getBuildingId();
        // The position's building and floor ids must resolve in this venue, since the returned
        // building and floor are used without checks.
        String floorId = poi.getPosition().getFloorId();
        Floor floor = mapViewController.getVenue().getBuilding(buildingId).getFloor(floorId);

        // Header rows come straight from the POI: its name as gate, its building as section, the
        // floor name with details, and a before or after security label from the position.
        String flightStatusGate = poi.getName();
        String flightStatusSection = poi.getBuilding();
        String flightStatusFloor = floor.getNameWithOptionalDetails(floor_text_view.getResources());
        String flightStatusSecurity = getString(poi.getPosition().isAfterSecurity() ? R.string.security_after : R.string.security_before);
        // Venue labels read as the airport name followed by the upper-cased code in spaced
        // parentheses, e.g. code abc shows as ( ABC ).
        String startingVenueText = iFlight.getArrivalGate().getAirportName() + " ( " + iFlight.getArrivalGate().getAirportCode().toUpperCase() + " )";
        String endingVenueText = iFlight.getDepartureGate().getAirportName() + " ( " + iFlight.getDepartureGate().getAirportCode().toUpperCase() + " )";
        String flight_number_text = iFlight.getOperatingFlightCode().getAirline().getName() + " " + getString(R.string.ll_common_flight) + " " + iFlight.getOperatingFlightCode().getNumber();
        // A null baggage claim falls back to the unavailable string; an empty one is shown as is.
        String current_gate_baggage_claim = iFlight.getArrivalGate().getBaggageClaim() != null ? iFlight.getArrivalGate().getBaggageClaim() : getString(R.string.ll_common_unavailable);
        String next_gate_baggage_claim = iFlight.getDepartureGate().getBaggageClaim() != null ? iFlight.getDepartureGate().getBaggageClaim() : getString(R.string.ll_common_unavailable);

        String arrival_scheduled_text = "";
        String arrival_estimated_text = "";
        String departure_scheduled_text = "";
        String departure_estimated_text = "";
        String updated_on_text = "";

        // The pattern hh:mma gives 12-hour time with a marker, e.g. 14:05 formats as 02:05PM and
        // the replaces shorten it to 02:05p. In a locale whose markers are not AM or PM, the
        // replaces leave the text unchanged.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mma", Locale.getDefault());
        //Set the Arrival and Departure times for this particular Flight.
        if (iFlight.getArrivalTimes() != null && iFlight.getArrivalTimes().getScheduled() != null) {
            arrival_scheduled_text = getString(R.string.arrival_sched) + " - " + formatter.format(iFlight.getArrivalTimes().getScheduled()).replace("AM", "a").replace("PM", "p");
            // Each block shows or collapses one row by setting its visibility and its height to
            // WRAP_CONTENT or 0, then re-applying the params with setLayoutParams so the change is
            // laid out. Arrival times drive the starting rows when arriving and the ending rows
            // otherwise.
            if(isArriving) {
                flight_status_view_starting_time.setVisibility(View.VISIBLE);
                flight_status_view_starting_time.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                flight_status_view_starting_time.setLayoutParams(flight_status_view_starting_time.getLayoutParams());
            } else {
                ending_time_text_view.setVisibility(View.VISIBLE);
                ending_time_text_view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                ending_time_text_view.setLayoutParams(ending_time_text_view.getLayoutParams());
            }
        } else {
            if(isArriving) {
                flight_status_view_starting_time.setVisibility(View.GONE);
                flight_status_view_starting_time.getLayoutParams().height = 0;
                flight_status_view_starting_time.setLayoutParams(flight_status_view_starting_time.getLayoutParams());
            } else {
                ending_time_text_view.setVisibility(View.GONE);
                ending_time_text_view.getLayoutParams().height = 0;
                ending_time_text_view.setLayoutParams(ending_time_text_view.getLayoutParams());
            }
        }
        if (iFlight.getArrivalTimes() != null && iFlight.getArrivalTimes().getEstimated() != null) {
            arrival_estimated_text = getString(R.string.arrival_est) + " - " + formatter.format(iFlight.getArrivalTimes().getEstimated()).replace("AM", "a").replace("PM", "p");
            if(isArriving) {
                flight_status_view_starting_time_estimated.setVisibility(View.VISIBLE);
                flight_status_view_starting_time_estimated.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                flight_status_view_starting_time_estimated.setLayoutParams(flight_status_view_starting_time_estimated.getLayoutParams());
            } else {
                estimated_ending_time_text_view.setVisibility(View.VISIBLE);
                estimated_ending_time_text_view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                estimated_ending_time_text_view.setLayoutParams(estimated_ending_time_text_view.getLayoutParams());
            }
        } else {
            if(isArriving) {
                flight_status_view_starting_time_estimated.setVisibility(View.GONE);
                flight_status_view_starting_time_estimated.getLayoutParams().height = 0;
                flight_status_view_starting_time_estimated.setLayoutParams(flight_status_view_starting_time_estimated.getLayoutParams());
            } else {
                estimated_ending_time_text_view.setVisibility(View.GONE);
                estimated_ending_time_text_view.getLayoutParams().height = 0;
                estimated_ending_time_text_view.setLayoutParams(estimated_ending_time_text_view.getLayoutParams());
            }
        }
        // The departure blocks run after the arrival ones and can write the same rows, so their
        // result stands. When neither flag is set, both arrival and departure blocks write the
        // ending rows, the departure outcome wins, and the starting rows keep their state from the
        // previous display.
        if (iFlight.getDepartureTimes() != null && iFlight.getDepartureTimes().getScheduled() != null) {
            departure_scheduled_text = getString(R.string.departure_sched) + " - " + formatter.format(iFlight.getDepartureTimes().getScheduled()).replace("AM", "a").replace("PM", "p");
            if(isDeparting) {
                flight_status_view_starting_time.setVisibility(View.VISIBLE);
                flight_status_view_starting_time.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                flight_status_view_starting_time.setLayoutParams(flight_status_view_starting_time.getLayoutParams());
            } else {
                ending_time_text_view.setVisibility(View.VISIBLE);
                ending_time_text_view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                ending_time_text_view.setLayoutParams(ending_time_text_view.getLayoutParams());
            }
        } else {
            if(isDeparting) {
                flight_status_view_starting_time.setVisibility(View.GONE);
                flight_status_view_starting_time.getLayoutParams().height = 0;
                flight_status_view_starting_time.setLayoutParams(flight_status_view_starting_time.getLayoutParams());
            } else {
                ending_time_text_view.setVisibility(View.GONE);
                ending_time_text_view.getLayoutParams().height = 0;
                ending_time_text_view.setLayoutParams(ending_time_text_view.getLayoutParams());
            }
        }
        if (iFlight.getDepartureTimes() != null && iFlight.getDepartureTimes().getEstimated() != null) {
            departure_estimated_text = getString(R.string.departure_est) + " - " + formatter.format(iFlight.getDepartureTimes().getEstimated()).replace("AM", "a").replace("PM", "p");
            if (isDeparting) {
                flight_status_view_starting_time_estimated.setVisibility(View.VISIBLE);
                flight_status_view_starting_time_estimated.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                flight_status_view_starting_time_estimated.setLayoutParams(flight_status_view_starting_time_estimated.getLayoutParams());
            } else {
                estimated_ending_time_text_view.setVisibility(View.VISIBLE);
                estimated_ending_time_text_view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                estimated_ending_time_text_view.setLayoutParams(estimated_ending_time_text_view.getLayoutParams());
            }
        } else {
            if (isDeparting) {
                flight_status_view_starting_time_estimated.setVisibility(View.GONE);
                flight_status_view_starting_time_estimated.getLayoutParams().height = 0;
                flight_status_view_starting_time_estimated.setLayoutParams(flight_status_view_starting_time_estimated.getLayoutParams());
            } else {
                estimated_ending_time_text_view.setVisibility(View.GONE);
                estimated_ending_time_text_view.getLayoutParams().height = 0;
                estimated_ending_time_text_view.setLayoutParams(estimated_ending_time_text_view.getLayoutParams());
            }
        }

        //Now check if we're arriving at this gate or departing at this gate.
        if (isArriving) {
            // Arriving: the starting rows show the arrival airport, times and baggage claim, and
            // the ending rows show the departure side.
            icon_image_view.setImageResource(R.drawable.pin_plane_landing);
            //Show the text accordingly.
            gate_text_view.setText(flightStatusGate);
            section_text_view.setText(flightStatusSection);
            floor_text_view.setText(flightStatusFloor);
            security_text_view.setText(flightStatusSecurity);
            //Set the Airline logo on the left corner.
            if (airlineLogo.canRead()) {
                // The logo path is the airline's small icon URL taken as a local file; when it
                // can't be read, the image view keeps whatever it showed before.
                Uri uri = Uri.fromFile(airlineLogo);
                ImageView airline_logo_imageview = bottomSheet.findViewById(R.id.ll_flight_view_airline_logo);
                airline_logo_imageview.setImageURI(uri);
            }

            gate_type_text_view.setText(getString(R.string.arrival_gate));
            flight_status_view_flight_number_text.setText(flight_number_text);
            flight_status_view_starting_venue_text.setText(startingVenueText);
            flight_status_view_starting_time.setText(arrival_scheduled_text);
            flight_status_view_starting_time_estimated.setText(arrival_estimated_text);
            current_gate_baggage_claim_text_view.setText(current_gate_baggage_claim);
            ending_venue_text_view.setText(endingVenueText);
            ending_time_text_view.setText(departure_scheduled_text);
            estimated_ending_time_text_view.setText(departure_estimated_text);
            next_gate_baggage_claim_text_view.setText(next_gate_baggage_claim);
            updated_information_text_view.setText(updated_on_text);

        } else if (isDeparting) {
            // Departing: the two sides swap, so the starting rows carry the departure airport,
            // times and baggage claim and the ending rows the arrival side.
            icon_image_view.setImageResource(R.drawable.pin_plane_takeoff);
            //Show the text accordingly.
            gate_text_view.setText(flightStatusGate);
            section_text_view.setText(flightStatusSection);
            floor_text_view.setText(flightStatusFloor);
            security_text_view.setText(flightStatusSecurity);
            //Set the Airline logo on the left corner.
            if (airlineLogo.canRead()) {
                Uri uri = Uri.fromFile(airlineLogo);
                ImageView airline_logo_imageview = bottomSheet.findViewById(R.id.ll_flight_view_airline_logo);
                airline_logo_imageview.setImageURI(uri);
            }

            gate_type_text_view.setText(getString(R.string.departure_gate));
            flight_status_view_flight_number_text.setText(flight_number_text);
            flight_status_view_starting_venue_text.setText(endingVenueText);
            flight_status_view_starting_time.setText(departure_scheduled_text);
            flight_status_view_starting_time_estimated.setText(departure_estimated_text);
            current_gate_baggage_claim_text_view.setText(next_gate_baggage_claim);
            ending_venue_text_view.setText(startingVenueText);
            ending_time_text_view.setText(arrival_scheduled_text);
            estimated_ending_time_text_view.setText(arrival_estimated_text);
            next_gate_baggage_claim_text_view.setText(current_gate_baggage_claim);
            updated_information_text_view.setText(updated_on_text);

        } else {
            //Neither gate matched by name: show the arrival information first, without a gate type.
            icon_image_view.setImageResource(R.drawable.pin_plane_takeoff);
            gate_text_view.setText(flightStatusGate);
            section_text_view.setText(flightStatusSection);
            floor_text_view.setText(flightStatusFloor);
            security_text_view.setText(flightStatusSecurity);
            //Set the Airline logo on the left corner.
            if (airlineLogo.canRead()) {
                Uri uri = Uri.fromFile(airlineLogo);
                ImageView airline_logo_imageview = bottomSheet.findViewById(R.id.ll_flight_view_airline_logo);
                airline_logo_imageview.setImageURI(uri);
            }

            // The gate type row is blank because the POI name matched neither gate code.
            gate_type_text_view.setText("");
            flight_status_view_flight_number_text.setText(flight_number_text);
            flight_status_view_starting_venue_text.setText(startingVenueText);
            flight_status_view_starting_time.setText(arrival_scheduled_text);
            flight_status_view_starting_time_estimated.setText(arrival_estimated_text);
            current_gate_baggage_claim_text_view.setText(current_gate_baggage_claim);
            ending_venue_text_view.setText(endingVenueText);
            ending_time_text_view.setText(departure_scheduled_text);
            estimated_ending_time_text_view.setText(departure_estimated_text);
            next_gate_baggage_claim_text_view.setText(next_gate_baggage_claim);
            updated_information_text_view.setText(updated_on_text);
        }

    }

    /**
     * Resolves through the map controller's context, so every string lookup in the card depends on
     * that controller.
     */
    private String getString(@StringRes int resId) {
        return mapViewController.getContext().getString(resId);
    }

    public void close() {
        //Do nothing for now.
    }

    /**
     * Applies the theme at once to the views bound in the constructor; calling it again re-applies
     * every property from the new theme.
     */
    public void setTheme(Theme iTheme) {
        theme = iTheme;
        theme();
    }

    private void theme() {
        // The icon gets a plain background color, and each text row is styled through
        // DefaultTheme.textView under its own key prefix.
        icon_image_view.setBackgroundColor(theme.getPropertyAsColor("view.flight.icon.color.background"));
        DefaultTheme.textView(gate_text_view, theme, "view.flight.header.gate");
        DefaultTheme.textView(section_text_view, theme, "view.flight.header.section");
        DefaultTheme.textView(floor_text_view, theme, "view.flight.header.floor");
        DefaultTheme.textView(security_text_view, theme, "view.flight.header.security");
        DefaultTheme.textView(gate_type_text_view, theme, "view.flight.detail.type");
        DefaultTheme.textView(flight_status_view_flight_number_text, theme, "view.flight.detail.number");
        DefaultTheme.textView(flight_status_view_starting_venue_text, theme, "view.flight.detail.start.venue");
        DefaultTheme.textView(flight_status_view_starting_time, theme, "view.flight.detail.start.time.actual");
        DefaultTheme.textView(flight_status_view_starting_time_estimated, theme, "view.flight.detail.start.time.estimated");
        DefaultTheme.textView(current_gate_baggage_claim_text_view, theme, "view.flight.detail.start.baggage");
        DefaultTheme.textView(ending_venue_text_view, theme, "view.flight.detail.end.venue");
        DefaultTheme.textView(ending_time_text_view, theme, "view.flight.detail.end.time.actual");
        DefaultTheme.textView(estimated_ending_time_text_view, theme, "view.flight.detail.end.time.estimated");
        DefaultTheme.textView(next_gate_baggage_claim_text_view, theme, "view.flight.detail.end.baggage");
        DefaultTheme.textView(updated_information_text_view, theme, "view.flight.detail.updated");

        // The directions view is cast to Button to set its text color, so the layout must provide
        // a Button under that id.
        directionsButton.setBackgroundColor(theme.getPropertyAsColor("view.flight.button.color.background"));
        ((Button) directionsButton).setTextColor(theme.getPropertyAsColor("view.flight.button.color.text"));
    }
}
