/*
 * Runs the map screen. It puts the shared JavaScript map WebView into the inflated layout and
 * creates one sub-controller per panel, such as search, navigation, level selector, POI popup,
 * compass and grab. Those sub-controllers call back into this class as their common hub. Map taps
 * come in through listeners set up in init and open or close the POI popup. Floor changes and user
 * position updates arrive through registered callbacks, which keep the level selector, follow-me
 * mode and any active route in step. A theme loaded from a JSON asset is passed to the panel
 * controllers, and a stack of BackStackItem objects sends back presses to the panel pushed most
 * recently. Instances come from Builder, which inflates the layout, builds the controller,
 * attaches it to the MapView and calls setup.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.internal.maps.view.BackStackItem;
import com.dorvomex.sdk.internal.maps.view.MapContext;
import com.dorvomex.sdk.internal.maps.view.TypedViewController;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.maps.implementation.ConcreteThemeBuilder;
import com.dorvomex.sdk.maps.implementation.DefaultMap;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.implementation.JavaScriptMap;
import com.dorvomex.sdk.maps.implementation.JavaScriptMapView;
import com.dorvomex.sdk.maps.model.Airport;
import com.dorvomex.sdk.maps.model.Circle;
import com.dorvomex.sdk.maps.model.Flight;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.Map;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POIDatabase;
import com.dorvomex.sdk.maps.model.Polyline;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.SecurityCategory;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.ThemeBuilder;
import com.dorvomex.sdk.maps.model.UserPositionManager;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.CustomerDidNotSetActivitySupplier;
import com.dorvomex.sdk.maps.view.MapView;
import com.dorvomex.sdk.utility.InputStreamUtilities;
import com.dorvomex.sdk.utility.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

public final class MapViewController extends TypedViewController<MapView> {

    private static final String TAG = "MapViewController";
    /**
     * Zoom radius bounds for POI popups, used by constrainPOIRadiusToRange. They are only set in
     * configureConstantsBasedOnVenueCategory, which the constructor calls as its last step.
     */
    private double minimumRadiusForPOIZoom;
    private double maximumRadiusForPOIZoom;
    /**
     * Panels that the back button can dismiss. addToBackStackMaybe avoids pushing the same
     * instance twice in a row, and onBackPressed pops one item per press.
     */
    private final Stack<BackStackItem> backStack = new Stack<>();
    /**
     * Host-supplied source of the current Activity. While it is null, getActivity throws and the
     * dialog methods only log their message.
     */
    private MapView.OnSupplyCurrentActivityListener currentActivitySupplier;

    private final JavaScriptEnvironment javaScriptEnvironment;
    private final DefaultMap map;
    private final JavaScriptMap javaScriptMap;
    private final JavaScriptMapView javaScriptMapView;
    /**
     * Not final because overrideVenue can replace it. The position listener and the recent-search
     * data set up in the constructor stay tied to the venue passed in at construction.
     */
    private Venue venue;

    /**
     * Builder created from the last theme asset that setTheme(String) read successfully. It stays
     * null if the default asset fails to load.
     */
    private ThemeBuilder mThemeBuilder;
    private Theme theme;

    private final ViewGroup ll_map_view;

    private TextView searchTextView;

    private ViewGroup bottomBar;
    private View ll_map_view_bottom;

    private View ll_map_view_search_field;
    private View mapScreenClearTextButton;

    private final CoordinatorLayout poiView;

    /**
     * Created in the constructor and loaded with the recent search results stored under this
     * venue's id.
     */
    public  RecentlyViewedSearchResultsController recentlyViewedSearchResultsController;
    private final SearchViewController searchViewController;
    /**
     * Checked by showPoiPopup before anything is loaded. init switches it on.
     */
    private boolean showingPOIPopupEnabled;

    private final SecurityLaneSelectionViewController securityLaneSelectionViewController;
    private final NavigationViewController navigationViewController;
    private final NavigationInputViewController navigationInputViewController;
    private final NavigationPathAnimationController navigationPathAnimationController;
    private final DirectionsSummaryViewController directionsSummaryViewController;
    private final ViewGroup navigationLayout;
    private final LevelViewController levelViewController;
    private final POIViewController poiViewController;
    private final POICheckinViewController poiCheckinViewController;
    private final CompassViewController compassViewController;
    private final GrabViewController grabViewController;
    private final MyLocationButtonViewController myLocationButtonViewController;
    private final MeetingReservationViewController meetingReservationViewController;

    private final MapView mapView;

    private UserPositionManager userPositionManager;
    /**
     * Last value passed to setShouldUpdateMapViewOnUserPositionChange, kept here so
     * hideNavigationCleanup can send it to the JavaScript map view again.
     */
    private boolean shouldUpdateMapViewOnUserPositionChange;

    /**
     * Latest user position from the venue's position listener. It is null until the first update
     * arrives and again whenever an update carries null.
     */
    private Position currentPosition;
    /**
     * Stored as given by setHighlightedPOIIds and replayed by rehighlightPois. It starts as an
     * empty list.
     */
    private List<String> highlightedPOIIds = new ArrayList<>();

    /**
     * Null until setFlights runs, and set back to null by close.
     */
    private FlightStatusViewController flightStatusViewController;

    /**
     * Offset applied to a POI's coordinates, after rotation for the current heading, before the
     * map is centred on it. Its value is set in configureConstantsBasedOnVenueCategory.
     */
    private LatLng poiWindowOffset;
    /**
     * Package-visible offsets set together with poiWindowOffset: 0.0004 on each axis, plus an
     * all-zero offset that leaves a centre unchanged when passed through
     * offsetLatLngAccountingForRotation.
     */
    LatLng mapCenterOffsetForLevelSelector;
    LatLng mapCenterOffsetNone;

    /**
     * Host listeners. While a listener is null, phone and URL taps do nothing and POI taps fall
     * back to opening the built-in popup.
     */
    private MapView.OnPoiUrlClickedListener onPoiUrlClickedListener;
    private MapView.OnPoiPhoneClickedListener onPoiPhoneClickedListener;
    private MapView.OnClickPoiListener onClickPoiListener;
    private MapView.OnModeChangedListener onModeChangedListener;

    /**
     * Only stored here and read back through the package-level getter.
     */
    private boolean preferWheelchairAccessibleNavigation = false;

    /**
     * The order of construction matters. navigationLayout must be found before the navigation
     * controllers that use it as their root. The search and navigation controllers must exist
     * before the level controller, and the POI, check-in and search-field views must exist before
     * init wires them. setTheme runs only after every controller and view it touches is assigned.
     * venue must be non-null and a DefaultVenue, because its id is read and it is cast to register
     * the position listener.
     */
    MapViewController(MapView mapView,
                      JavaScriptEnvironment javaScriptEnvironment,
                      DefaultMap map,
                      JavaScriptMap javaScriptMap,
                      JavaScriptMapView javaScriptMapView,
                      Venue venue) {
        super(mapView);
        this.mapView = mapView;

        this.venue = venue;
        this.javaScriptEnvironment = javaScriptEnvironment;
        this.map = map;
        this.javaScriptMap = javaScriptMap;
        this.javaScriptMapView = javaScriptMapView;

        currentPosition = null;

        // The navigation panel starts hidden; showNavigation makes it visible.
        navigationLayout = (ViewGroup) find(R.id.ll_navigation);
        navigationLayout.setVisibility(View.GONE);

        recentlyViewedSearchResultsController = new RecentlyViewedSearchResultsController(DorvoMex.shared.applicationContext);
        recentlyViewedSearchResultsController.loadSearchResults_RecentSearchResults_Data(venue.getId());
        // The navigation input, security lane, directions summary and navigation controllers all
        // share navigationLayout as their parent view.
        navigationInputViewController = new NavigationInputViewController(navigationLayout, this);
        securityLaneSelectionViewController = new SecurityLaneSelectionViewController(navigationLayout, this);
        navigationPathAnimationController = new NavigationPathAnimationController();
        directionsSummaryViewController = new DirectionsSummaryViewController(navigationLayout, this);
        navigationViewController = new NavigationViewController(navigationLayout, this);
        ll_map_view = (ViewGroup) find(R.id.ll_map_view);
        searchViewController = new SearchViewController(ll_map_view, this);
        compassViewController = new CompassViewController((ViewGroup) find(R.id.ll_map_view), this);
        myLocationButtonViewController = new MyLocationButtonViewController((ViewGroup) find(R.id.ll_map_view), this);
        // Built after the search and navigation controllers because it receives the level status
        // text views that those two controllers expose.
        levelViewController = new LevelViewController((ViewGroup) find(R.id.ll_map_view_levels),
                this,
                Arrays.asList(searchViewController.getLevelStatusTextView(), navigationViewController.getLevelStatusTextView()));
        grabViewController = new GrabViewController((ViewGroup) find(R.id.ll_map_view), this);
        // Must exist before init, which takes its check-in click listener and hands it to the POI
        // popup controller.
        poiCheckinViewController = new POICheckinViewController(this);
        poiView = (CoordinatorLayout) find(R.id.ll_poi_view);
        poiViewController = new POIViewController(poiView, this);
        meetingReservationViewController = new MeetingReservationViewController((ViewGroup) find(R.id.ll_meeting_reservation_coordinator),
                (ViewGroup) find(R.id.meetingReservationCustomDurationLayout), this);

        // These views are looked up before init and setTheme, which set listeners on them, set
        // their hint and apply colours to them.
        ll_map_view_search_field = find(R.id.ll_map_view_search_field);
        searchTextView = ll_map_view_search_field.findViewById(R.id.mapScreenSearchTextView);
        mapScreenClearTextButton = ll_map_view_search_field.findViewById(R.id.mapScreenClearTextButton);

        ll_map_view_bottom = ll_map_view.findViewById(R.id.ll_map_view_bottom);
        bottomBar = ll_map_view.findViewById(R.id.bottomBar);


        // Called only after every view and controller it touches is assigned.
        init((ViewGroup) find(R.id.ll_map_view_content));

        javaScriptMap.setMapView(javaScriptMapView);

        // Positioning is requested on from the start. It only takes effect when Bluetooth is
        // permitted; see setPositioningEnabled.
        setPositioningEnabled(true);

        ((DefaultVenue) venue).internalRegisterOnPositionChangedListener(new UserPositionManager.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(Position newPosition) {
                currentPosition = newPosition;
                if (currentPosition != null) {
                    currentPosition.setIsCurrentLocation(true);
                    myLocationButtonViewController.showMyLocationButton();
                }
                else {
                    myLocationButtonViewController.setMyLocationUnavailable();
                }
                updateNavigationInputBasedOnCurrentPosition();
                updateDirectionsSummaryBasedOnCurrentPosition();
                updateNavigationBasedOnCurrentPosition();
            }
        });

        // The handler is given by name as a string, so this argument must be kept in step with the
        // name of floorIdChanged.
        javaScriptMap.addChangeEventListener("floorId_changed", this, "floorIdChanged");

        // Initialize Theme on MapView rendering
        setTheme("themes/default.json");

        // When first loading the levels selector, set it to the levels belonging to the default floorId
        javaScriptMap.getFloorId(new MapView.OnFloorIdListener() {
            @Override
            public void onFloorId(String floorId, String floorName) {
                // Makes the level selector match whatever floor the map shows when it first loads.
                levelViewController.changeFloor(floorId);
            }
        });

        // The map view starts out following user position updates.
        setShouldUpdateMapViewOnUserPositionChange(true);

        // Runs last, so poiWindowOffset and the zoom radius bounds stay unset until the
        // constructor finishes.
        configureConstantsBasedOnVenueCategory(venue.getCategory());

    }

    /**
     * Moves the environment's WebView into the given container, then installs the tap, click and
     * search handlers. The container is emptied first, so only the WebView remains inside it.
     */
    private void init(ViewGroup viewGroupToAddTo) {
        viewGroupToAddTo.removeAllViews();
        final WebView webView = javaScriptEnvironment.getWebView();
        // Returning false lets the WebView still receive the gesture; the tap only hides the
        // tooltip as a side effect.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                getSearchViewController().hideLevelsButtonMoreResultsTooltip();
                return false;
            }
        });
        // Android allows a view only one parent, and addView throws if the WebView is still
        // attached elsewhere, so it is detached first.
        if (webView.getParent()!=null) {
            ((ViewGroup)webView.getParent()).removeView(webView);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        viewGroupToAddTo.addView(webView, layoutParams);

        // Taps on a POI go to OnMapViewPoiClickListener, and taps elsewhere close the popup.
        javaScriptMapView.setOnClickPoiListener(new OnMapViewPoiClickListener());
        javaScriptMapView.setOnClickAtPositionListener(new OnMapViewClickAtPositionListener());
        poiViewController.setOnPhoneClickListener(new OnPoiPhoneClickListener());
        poiViewController.setOnWebsiteClickListener(new OnPoiWebsiteClickListener());
        poiViewController.setOnPoiCheckinClickListener(
                poiCheckinViewController.getPoiCheckinClickListener()
        );

        enableShowingPOIPopup(true);
        showSearchFieldOnMapScreen();
        setSearchTextViewHint(searchTextView);

        // The text view and the field that contains it share one listener, so a tap on either
        // opens the search interface.
        View.OnClickListener onSearchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySearchInterface();
            }
        };

        searchTextView.setOnClickListener(onSearchClickListener);
        ll_map_view_search_field.setOnClickListener(onSearchClickListener);

        // Clears the query, restores the default result lists and brings the grab markers back.
        mapScreenClearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchViewController.clearSearchTextFieldAndShowDefaultSearchResultLists();
                grabViewController.showGrabMarkers();
            }
        });

        showAllWidgets();

    }

    /**
     * Closes any open POI popup and hides the map-screen search field before SearchViewController
     * takes over.
     */
    void displaySearchInterface() {
        closePoiPopupMaybe();
        hideSearchFieldOnMapScreen();
        searchViewController.displaySearchInterface();
    }

    void showSearchFieldOnMapScreen() {
        ll_map_view_search_field.setVisibility(View.VISIBLE);
    }

    public void showCompassMaybe() {
        compassViewController.showMaybe();
    }

    public void hideSearchFieldOnMapScreen() {
        ll_map_view_search_field.setVisibility(View.GONE);
    }

    public void hideCompass() {
        compassViewController.hide();
    }

    void setSearchFieldTextView(final String textStringForTextView) {
        searchTextView.setText(textStringForTextView);
    }

    void clearSearchFieldTextView() {
        setSearchFieldTextView("");
    }

    JavaScriptMap getJavaScriptMap() {
        return javaScriptMap;
    }

    NavigationInputViewController getNavigationInputViewController() {
        return navigationInputViewController;
    }

    NavigationViewController getNavigationViewController() {
        return navigationViewController;
    }

    protected SearchViewController getSearchViewController() {
        return searchViewController;
    }

    POIViewController getPOIViewController() {
        return poiViewController;
    }

    LevelViewController getLevelViewController() {
        return levelViewController;
    }

    GrabViewController getGrabViewController() {
        return grabViewController;
    }

    /**
     * Gives the host listener the first say. If it returns true, no popup opens; otherwise the
     * popup for poiId is requested. The method always returns true, so the tap counts as consumed
     * either way.
     */
    private class OnMapViewPoiClickListener implements MapView.OnClickPoiListener  {
        @Override
        public boolean onClickPoi(Position croppedTappedPosition, String poiId) {
            boolean treatClickAsPOIClickIfCustomerDoesNotHandle = true;
            boolean customerListenerHandlesClick = false;
            if (null != onClickPoiListener) {
                customerListenerHandlesClick = onClickPoiListener.onClickPoi(croppedTappedPosition, poiId);
            }
            // With the flag fixed at true, the early return happens only when the host listener
            // consumed the tap.
            if (!treatClickAsPOIClickIfCustomerDoesNotHandle || customerListenerHandlesClick) {
                return true;
            }
            showPoiPopup(poiId);

            return true;
        }
    }

    /**
     * A tap anywhere that is not a POI closes an open popup.
     */
    private class OnMapViewClickAtPositionListener implements MapView.OnClickAtPositionListener {
        @Override
        public void onClickAtPosition(Position croppedTappedPosition) {
            closePoiPopupMaybe();
        }
    }


    public Venue getVenue() {
        return venue;
    }

    public Position getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Called through the floorId_changed event. It keeps the level selector in sync, and then acts
     * only if a user position is known. On a different floor, follow-me is turned off and the
     * button is marked as panned away. On the same floor, the button is marked available, and
     * follow-me turns on when the map centre lies less than 5.0 from the user by LatLng.distance.
     * Example: a distance of 3.0 turns follow-me on, while 7.0 leaves it as it was.
     */
    public void floorIdChanged(String newFloorId) {
        levelViewController.changeFloor(newFloorId);

        if (currentPosition != null) {
            String currentPositionFloorId = currentPosition.getFloorId();
            int cmpFloorId = currentPositionFloorId.compareTo(newFloorId);
            if (cmpFloorId != 0) {
                // Turn off follow-me-mode so that we don't keep jumping back to currentPosition's floor.
                turnFollowMeModeOff();
                myLocationButtonViewController.setMyLocationUserPannedAwayFromCurrentLocation();
            } else {
                if (currentPosition.getLatLng() != null && mapView.getCenterPosition() != null && mapView.getCenterPosition().getLatLng() != null) {
                    Double distanceFromCurrentLocationToCenterPosition = currentPosition.getLatLng().distance(mapView.getCenterPosition().getLatLng());
                    Double distanceForVenueEntrance = 5.0;
                    if (distanceFromCurrentLocationToCenterPosition < distanceForVenueEntrance) {
                        // Turn on follow-me-mode so that user location updates are smoothed for jitter and gentle zoom to pulse is performed.
                        turnFollowMeModeOn();
                    }
                }
                myLocationButtonViewController.setMyLocationAvailable();
            }
        }
    }

    /**
     * Turning follow-me on also re-centres the map through the same path as a tap on the
     * my-location button.
     */
    public void turnFollowMeModeOn() {
        javaScriptMapView.turnFollowMeModeOn();
        centerMapOnMyLocation();
    }
    public void turnFollowMeModeOff() {
        javaScriptMapView.turnFollowMeModeOff();
    }

    /**
     * One position serves as both current location and default origin, and null is passed through
     * as is.
     */
    private void updateNavigationInputBasedOnCurrentPosition() {
        navigationInputViewController.setCurrentLocation(currentPosition);
        navigationInputViewController.setDefaultOrigin(currentPosition);
    }

    /**
     * Reroutes only while a directions summary is active.
     */
    private void updateDirectionsSummaryBasedOnCurrentPosition() {
        if (directionsSummaryViewController.getDirectionsSummaryActive()) {
            directionsSummaryViewController.rerouteFromNewCurrentLocationIfNavigatingFromCurrentLocation(currentPosition);
        }
    }

    /**
     * Reroutes only while turn-by-turn navigation is active.
     */
    private void updateNavigationBasedOnCurrentPosition() {
        if (navigationViewController.getNavigationActive()) {
            navigationViewController.rerouteFromNewCurrentLocationIfNavigatingFromCurrentLocation(currentPosition);
        }
    }

    /**
     * Wraps the single term in a one-element list for SearchViewController.
     */
    public void searchAndDisplayResultsOnMap(
            String searchTerm,
            boolean searchCurrentFloorOnly) {
        List<String> searchTerms = Arrays.asList(searchTerm);
        searchViewController.searchAndDisplayResultsOnMap(
                searchTerms,
                searchCurrentFloorOnly);
    }

    /**
     * Shorthand that searches every floor, not just the current one.
     */
    public void showSearchResults(String searchTerm) {
        boolean searchCurrentFloorOnly = false;
        searchAndDisplayResultsOnMap(searchTerm, searchCurrentFloorOnly);
    }

    /**
     * Throws CustomerDidNotSetActivitySupplier when no supplier was registered. Otherwise it
     * returns the supplier's result without checking it.
     */
    public Activity getActivity() throws CustomerDidNotSetActivitySupplier {
        if (null == currentActivitySupplier) {
            Logger.error(TAG, "Cannot retrieve Activity, did you forget to call MapView.setOnSupplyCurrentActivityListener()?");
            throw new CustomerDidNotSetActivitySupplier();
        }
        Activity currentActivity = null;
        currentActivity = currentActivitySupplier.onSupplyCurrentActivity();
        return currentActivity;
    }

    /**
     * Only replaces the field. Positioning registration and the recent-search data are not redone
     * for the new venue.
     */
    public void overrideVenue(Venue venue) {
        this.venue = venue;
    }

    public void appendLocationlogMessage(String message) {
        searchViewController.appendLocationLogMessage(message);
    }

    public DirectionsSummaryViewController getDirectionsSummaryViewController() {
        return directionsSummaryViewController;
    }

    /**
     * Closes the base controller first, then each sub-controller, and finally unregisters the
     * venue from the position manager. The manager field is then null, so a later
     * setPositioningEnabled call would create a new manager.
     */
    @Override
    public void close() {
        super.close();
        searchViewController.close();
        navigationViewController.close();
        navigationInputViewController.close();
        securityLaneSelectionViewController.close();
        directionsSummaryViewController.close();

        if (flightStatusViewController != null) {
            flightStatusViewController.close();
            flightStatusViewController = null;
        }

        levelViewController.close();
        grabViewController.close();
        compassViewController.close();
        myLocationButtonViewController.close();
        meetingReservationViewController.close();
        poiCheckinViewController.close();

        if (null != userPositionManager) {

            if (null != venue) {
                userPositionManager.removeVenue(venue);
            }

            userPositionManager = null;
        }
    }

    /**
     * Every setter must be called before build, because the constructor uses the venue and the
     * JavaScript objects straight away.
     */
    public static class Builder {

        private JavaScriptEnvironment javaScriptEnvironment;
        private Venue venue;
        private DefaultMap map;
        private JavaScriptMap javaScriptMap;
        private JavaScriptMapView javaScriptMapView;

        private MapView mapView;

        public Builder() {
            // The layout is inflated as soon as a Builder is created, so getMapView works before
            // build.
            LayoutInflater inflater = MapContext.layoutInflater();

            // Inflate against a throwaway parent so the root view's layout params are resolved.
            ViewGroup mapViewParent = new LinearLayout(MapContext.mapContext());

            // Passing false resolves the root's layout params against the parent without attaching
            // the view to it.
            this.mapView = (MapView) inflater.inflate(R.layout.ll_map_view, mapViewParent, false);
        }

        public MapView getMapView() {
            return mapView;
        }

        public Builder setJavaScriptEnvironment(JavaScriptEnvironment value) {
            this.javaScriptEnvironment = value; return this;
        }

        public Builder setMap(DefaultMap value) {
            this.map = value; return this;
        }
        public Builder setJavaScriptMap(JavaScriptMap value) {
            this.javaScriptMap = value; return this;
        }
        public Builder setJavaScriptMapView(JavaScriptMapView value) {
            this.javaScriptMapView = value; return this;
        }

        public Builder setVenue(Venue value) {
            this.venue = value; return this;
        }

        /**
         * Creates the controller, attaches it to the MapView and then calls setup, so setup runs
         * with the controller already set.
         */
        public MapViewController build() {
            MapViewController mapViewController = new MapViewController(
                    this.mapView,
                    javaScriptEnvironment,
                    map, javaScriptMap,
                    javaScriptMapView,
                    venue
            );

            mapView.setController(mapViewController);

            mapView.setup();

            return mapViewController;
        }
    }

    /**
     * Identifier of the JavaScript map view, attached to markers added through addMarker.
     */
    public String getUuid() {
        return javaScriptMapView.getUuid();
    }

    public Circle addCircle(Circle.Options options, String customerSpecifiedId) {
        return javaScriptMap.addCircle(options, customerSpecifiedId);
    }

    public Polyline addPolyline(Polyline.Options options, String customerSpecifiedId) {
        return javaScriptMap.addPolyline(options, customerSpecifiedId);
    }


    public void showLevelView(MapView.Mode currentMode) {
        levelViewController.showLevelSelector(currentMode);
    }

    public Marker addMarker(Marker.Options markerOptions,
                            String customerSpecifiedId) {
        // Unlike circles and polylines, markers are tagged with this view's uuid.
        return javaScriptMap.addMarker(markerOptions, customerSpecifiedId, getUuid());
    }

    // Given the view's heading, shift latLng by the offset rotated to match that heading.
    private LatLng offsetLatLngAccountingForRotation(LatLng latLng, LatLng offsetLatLng) {
        double heading = mapView.getHeading();
        // Java's % keeps the sign, so a heading of -90 stays -90; cos and sin accept negative
        // angles, so no normalisation into 0–360 is needed.
        double headingModulo = heading % 360.0;
        double cosTheta = Math.cos(Math.toRadians(headingModulo));
        double sinTheta = Math.sin(Math.toRadians(headingModulo));
        double offsetLatLngXCoord = offsetLatLng.getLat();
        double offsetLatLngYCoord = offsetLatLng.getLng();
        // The lat offset is scaled by the cosine and the lng offset by the sine of the heading.
        // Example with 0.0002 on both axes: a heading of 0 gives cos 1 and sin 0, moving only the
        // lat by -0.0002; a heading of 90 gives cos ≈ 0 and sin 1, moving only the lng by -0.0002.
        double offset2XCoord = cosTheta*offsetLatLngXCoord;
        double offset2YCoord = sinTheta*offsetLatLngYCoord;
        // The scaled offsets are subtracted from the input, not added.
        double newLatLngXCoord = latLng.getLat() - offset2XCoord;
        double newLatLngYCoord = latLng.getLng() - offset2YCoord;
        return new LatLng(newLatLngXCoord, newLatLngYCoord);
    }

    /**
     * Each call builds a fresh flight status controller for the given flights and hands it the
     * current theme, because setTheme(Theme) does not reach this controller.
     */
    public void setFlights(Collection<Flight> flights) {
        flightStatusViewController = new FlightStatusViewController(venue, map, mapView, this, flights);
        flightStatusViewController.setTheme(theme);
    }

    /**
     * When Configuration hides alerts, the title and message are only logged. Otherwise a
     * non-cancelable dialog is shown, and its OK button is the only way to close it. Without an
     * Activity supplier, a warning is logged and nothing is thrown to the caller.
     */
    public void showAlertDialogBox(String title, String message) {
        try {
            if (!Configuration.shared.getHideAlerts()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            } else {
                Logger.error(TAG, "Logging error message instead of showing a alert title=[" + title + "] message=[" + message + "]");
            }
        } catch (CustomerDidNotSetActivitySupplier customerDidNotSetActivitySupplier) {
            Logger.warning(TAG, "Attempt to show alert but could not because customer did not supply " +
                    "Activity.  Alert message was: " + message);
        }
    }

    /**
     * A negative button is added only when both its label is non-empty and its listener is
     * non-null. The dialog can be cancelled. Without an Activity, neither listener is ever called.
     */
    public void showConfirmationDialogBox(String message, String positiveButtonString, DialogInterface.OnClickListener positiveButtonOnClickListener, String negativeButtonString, DialogInterface.OnClickListener negativeButtonOnClickListener) {

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(positiveButtonString,positiveButtonOnClickListener);
            if (!StringUtilities.nullOrEmptyString(negativeButtonString) && null != negativeButtonOnClickListener) {
                alertDialogBuilder.setNegativeButton(negativeButtonString, negativeButtonOnClickListener);
            }
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.show();
        } catch (CustomerDidNotSetActivitySupplier customerDidNotSetActivitySupplier) {
            Logger.warning(TAG, "Attempt to show confirmation but could not because customer did not supply " +
                    "Activity.  Confirmation message was: " + message);
            // Since there is no activity in which to show a confirmation, don't proceed to process,
            // for example, a flight selection for a flight the customer isn't sure they want to
            // select.
        }
    }

    /**
     * Shows a confirmation with a positive button only.
     */
    public void showConfirmationDialogBox(String message, String positiveButtonString, DialogInterface.OnClickListener positiveButtonOnClickListener) {
        showConfirmationDialogBox(message, positiveButtonString, positiveButtonOnClickListener, null, null);
    }

    public void getSessionId(MapView.OnSessionIdListener onSessionIdListener) {
        javaScriptMapView.getSessionId(onSessionIdListener);
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up in
     * rehighlightPois.
     */
    public void setHighlightedPOIIds(List<String> highlightedPOIIds) {
        this.highlightedPOIIds = highlightedPOIIds;
    }

    public boolean isGrabAvailableAtPOI(POI poi) {
        return grabViewController.isGrabAvailableAtPOI(poi);
    }

    public void showGrabForPOI(POI poi) {
        grabViewController.showGrabForPOI(poi);
    }

    /**
     * Defaults: no navigation usage stats are sent, and earlier POI and route markers are cleared.
     */
    public void showNavigation(Position srcPosition,
                               Position dstPosition) {
        boolean sendUserNavigationActionStatsToLL = false;
        boolean clearPreviousPOIAndRouteMarkers = true;
        showNavigation(srcPosition, dstPosition, sendUserNavigationActionStatsToLL, clearPreviousPOIAndRouteMarkers);
    }

    /**
     * Uses the venue's own security categories for routing.
     */
    public void showNavigation(Position srcPosition,
                               Position dstPosition,
                               boolean sendUserNavigationActionStatsToLL,
                               boolean clearPreviousPOIAndRouteMarkers) {
        List<SecurityCategory> securityCategories = getVenue().getSecurityCategories();
        showNavigation(srcPosition, dstPosition, securityCategories, sendUserNavigationActionStatsToLL, clearPreviousPOIAndRouteMarkers);
    }

    /**
     * Shows the navigation panel, draws the route, hides the grab markers and turns on map updates
     * from position changes.
     */
    public void showNavigation(Position srcPosition,
                               Position dstPosition,
                               List<SecurityCategory> securityCategories,
                               boolean sendUserNavigationActionStatsToLL,
                               boolean clearPreviousPOIAndRouteMarkers) {
        navigationLayout.setVisibility(View.VISIBLE);
        navigationViewController.displayRoute(
                srcPosition,
                dstPosition,
                securityCategories,
                sendUserNavigationActionStatsToLL,
                clearPreviousPOIAndRouteMarkers);
        grabViewController.hideGrabMarkers();
        setShouldUpdateMapViewOnUserPositionChange(true);
    }

    public void showPreviousNavigationStep() {
        navigationViewController.showPreviousNavigationStep();
    }

    public void showNextNavigationStep() {
        navigationViewController.showNextNavigationStep();
    }

    /**
     * Shows the grab markers again and sends the stored follow flag back to the JavaScript map
     * view.
     */
    public void hideNavigationCleanup() {
        grabViewController.showGrabMarkers();
        setShouldUpdateMapViewOnUserPositionChange(shouldUpdateMapViewOnUserPositionChange);
    }

    public void sendMarkerTappedUserAction() {
        Session.submitUserAction("didTapMarker",
                new String[]{"venueId", venue.getId()});
    }

    /**
     * A mode change is dropped silently when no host listener is set.
     */
    public void onModeChangedNotification(MapView.Mode mode) {
        if (null != onModeChangedListener) {
            onModeChangedListener.onModeChanged(mode);
        }
    }

    /**
     * Prefers the map's current centre and falls back to the venue centre when the map reports
     * none.
     */
    Position getPositionForProximitySearch() {
        // If the map's center position is not null, then use that for proximity search
        // Otherwise, try to use the venue's venueCenter position for proximity search
        Position positionForProximitySearch = mapView().getCenterPosition();
        if (positionForProximitySearch == null) {
            positionForProximitySearch = venue.getVenueCenter();
        }
        return positionForProximitySearch;
    }

    /**
     * Records the back tap, then pops the top item and returns that item's result. The item is
     * popped whether or not it handles the press. An empty stack returns false.
     */
    public boolean onBackPressed() {

        Session.submitUserAction("backTapped",
                new String[]{"venueId", venue.getId()});
        boolean handled = false;
        if (!backStack.empty()) {
            BackStackItem backStackItem = backStack.pop();
            handled = backStackItem.onBackPressed();
        }
        return handled;
    }

    public Map map() {
        return map;
    }
    public MapView mapView() {
        return mapView;
    }

    public void setPreferWheelchairAccessibleNavigation(boolean preferWheelchairAccessibleNavigation) {
        this.preferWheelchairAccessibleNavigation = preferWheelchairAccessibleNavigation;
    }

    boolean getPreferWheelchairAccessibleNavigation() {
        return preferWheelchairAccessibleNavigation;
    }

    /**
     * Airport venues get a hint built from the venue label in upper case; every other category
     * gets the generic search hint.
     */
    public void setSearchTextViewHint(TextView searchTextView) {
        searchTextView.setHint("airport".equals(getVenue().getCategory()) ?  getContext().getString(R.string.ll_overlay_search_venue, getVenue().getLabel().toUpperCase())
                : getContext().getString(R.string.ll_search));
    }

    /**
     * Only a repeat of the top item, compared by identity, is skipped; the same item can still be
     * pushed again when it sits deeper in the stack. Example: pushing A, A, B, A leaves [A, B, A].
     */
    public void addToBackStackMaybe(BackStackItem backStackItem) {
        if (!backStack.empty()) {
            BackStackItem topBackStackItem = backStack.peek();
            if (topBackStackItem == backStackItem) {
                return;
            }
        }
        backStack.push(backStackItem);
    }

    /**
     * Pops only when the given item is on top. An item lower down is left where it is.
     */
    public void removeFromBackStackMaybe(BackStackItem backStackItemToRemove) {
        if (!backStack.empty()) {
            BackStackItem backStackItemAtTopOfStack = backStack.peek();
            if (backStackItemAtTopOfStack == backStackItemToRemove) {
                backStack.pop();
            }
        }
    }

    SecurityLaneSelectionViewController getSecurityLaneSelectionViewController() {
        return securityLaneSelectionViewController;
    }

    /**
     * Does nothing when the venue is null or popups are disabled. The POI is loaded asynchronously
     * from the venue's POI database. A POI that is found switches the mode to POI and is shown by
     * showPoiPopupHelper; an unknown id raises a warning alert.
     */
    public void showPoiPopup(final String poiId) {
        if ((null != venue) && showingPOIPopupEnabled) {
            venue.poiDatabase().loadPOI(poiId, new POIDatabase.OnLoadPoiListener() {
                @Override
                public void onLoadPoi(POI poi) {
                    if (null != poi) {
                        MapView.Mode mode = MapView.Mode.POI;
                        onModeChangedNotification(mode);
                        showPoiPopupHelper(poi);
                    } else {
                        showAlertDialogBox("Warning", "Could not display POI window for unknown POI [" + poiId + "]");
                    }
                }
            });
        }
    }

    /**
     * Opens the popup only when the level selector counts exactly one result on the floor, using
     * the first POI id it returns. With zero or several results, nothing happens.
     */
    public void showPoiPopupIfSingleResultOnFloor(Floor floor) {
        final int resultCountForFloor = levelViewController.resultCountForFloor(floor);
        final boolean onlySingleResultForFloor = (1 == resultCountForFloor);
        if (onlySingleResultForFloor) {
            final List<String> poiIdForFloor = levelViewController.getPOIIdsForFloor(floor);
            String firstAndOnlyPoiIdForFloor = poiIdForFloor.get(0);
            showPoiPopup(firstAndOnlyPoiIdForFloor);
        }
    }

    void showMeetingReservationInput(Venue venue, POI poi) {
        meetingReservationViewController.showMeetingReservationScreen(venue, poi);
    }

    /**
     * Sets the POI zoom radius range to 20–40, a popup offset of 0.0002 and a level-selector
     * offset of 0.0004. For the smartcampus category, the minimum radius and the popup offset are
     * divided by 7: 20/7 ≈ 2.857 and 0.0002/7 ≈ 0.0000286. The maximum stays at 40.
     */
    private void configureConstantsBasedOnVenueCategory(String venueCategory) {
        maximumRadiusForPOIZoom = 40d;
        minimumRadiusForPOIZoom = 20d;

        poiWindowOffset = new LatLng(0.0002, 0.0002);
        mapCenterOffsetForLevelSelector = new LatLng(0.0004, 0.0004);
        mapCenterOffsetNone = new LatLng(0d, 0d);

        boolean isCart = "smartcampus".equals(venueCategory);
        if (isCart) {
            // Smart campus venues zoom in closer and use a smaller POI popup offset.
            minimumRadiusForPOIZoom = minimumRadiusForPOIZoom * (1d / 7);

            poiWindowOffset = new LatLng(poiWindowOffset.getLat() * (1d / 7), poiWindowOffset.getLng() * (1d / 7));
        }

    }

    /**
     * Clamps radius to the range from minimum to maximum. Example with 20 and 40: 10 becomes 20,
     * 30 stays 30, and both 40 and 55 become 40. The parameters hide the fields of the same names,
     * so the values passed in are the ones used.
     */
    private double constrainPOIRadiusToRange(double radius, double minimumRadiusForPOIZoom, double maximumRadiusForPOIZoom) {
        double radiusValue = radius;
        if (radius < minimumRadiusForPOIZoom) {
            radiusValue = minimumRadiusForPOIZoom;
        }
        else if (radius < maximumRadiusForPOIZoom) {
            radiusValue = radius;
        }
        else {
            radiusValue = maximumRadiusForPOIZoom;
        }
        return radiusValue;
    }

    private void showPoiPopupHelper(POI poi) {

        // The POI's position decides both the floor and the centre. The floor is switched first
        // when it differs from the one the level selector shows.
        Position position = poi.getPosition();
        String floorIdOfPOI = position.getFloorId();
        String currentFloorId = levelViewController.getCurrentFloorId();
        if (!currentFloorId.equals(floorIdOfPOI)) {
            // Uses slight optimization to not setFloorId if the currentFloorId and the poi's floorId match
            setFloorId(floorIdOfPOI);
        }
        LatLng latLng = position.getLatLng();
        java.util.Map<String, Object> displayProperties = poi.getDisplayProperties();

        MapView.Mode newMode;
        double radius = poi.getRadius();

        // showWindow defaults to true. A showWindow entry in displayProperties overrides it and is
        // cast straight to boolean, so a non-Boolean value there throws ClassCastException.
        boolean showWindow = true;
        if ((null != displayProperties)) {
            Object showWindowObject = displayProperties.get("showWindow");
            if (null != showWindowObject) {
                showWindow = (boolean) showWindowObject;
                if (!showWindow) {
                    Logger.debug("MapView.showPoiPopup", "POI view hidden when the POI's displayProperties has key showWindow with value false.");
                }
            }
        }
        // With the popup shown, the radius is clamped and the POI highlighted. With it hidden, the
        // radius is used unchanged and the search field is reset.
        if (showWindow) {
            newMode = MapView.Mode.POI;
            // Keep the zoom radius within a range that frames the POI
            radius = constrainPOIRadiusToRange(radius, minimumRadiusForPOIZoom, maximumRadiusForPOIZoom);
            poiViewController.show(venue, poi);
            highlightPois(Arrays.asList(poi.getId()));
        }
        else {
            newMode = MapView.Mode.Normal;
            searchViewController.clearSearchTextFieldAndShowDefaultSearchResultLists();
            searchViewController.showDefaultSearchResultLists();
        }
        // showPoiPopup has already reported POI mode; this second report carries the final mode,
        // which is Normal when the window is hidden.
        onModeChangedNotification(newMode);
        // Starts from the POI's own position and replaces only its LatLng with the offset, rotated
        // one.
        final Position newCenterPosition = new Position.Builder(position)
                .latLng(offsetLatLngAccountingForRotation(latLng, poiWindowOffset))
                .createPosition();

        // Centre and radius are set through DefaultMap, centre first.
        zoomToPositionAndRadius(newCenterPosition, radius);
    }

    public void closePoiPopupMaybe() {
        poiViewController.closePoiPopupMaybe();
    }

    void enableShowingPOIPopup(boolean show) {
        showingPOIPopupEnabled = show;
    }

    public void setOnClickPoiListener(MapView.OnClickPoiListener onClickPoiListener) {
        this.onClickPoiListener = onClickPoiListener;
    }

    public void setOnPoiUrlClickedListener(MapView.OnPoiUrlClickedListener listener) {
        onPoiUrlClickedListener = listener;
    }

    public void setOnPoiPhoneClickedListener(MapView.OnPoiPhoneClickedListener listener) {
        onPoiPhoneClickedListener = listener;
    }

    public void setOnModeChangedListener(MapView.OnModeChangedListener listener) {
        onModeChangedListener = listener;
    }

    public void setExtraButtonsForPoiPopupHandler(MapView.ExtraButtonsForPoiPopupHandler extraButtonsForPoiPopupHandler) {
        poiViewController.setExtraButtonsForPoiPopupHandler(extraButtonsForPoiPopupHandler);
    }

    public void setOnExtraButtonForPoiPopupClickedListener(MapView.OnExtraButtonForPoiPopupClickedListener onExtraButtonForPoiPopupClickedListener) {
        poiViewController.setOnExtraButtonForPoiPopupClickedListener(onExtraButtonForPoiPopupClickedListener);
    }

    public void setMenuButtonHandler(MapView.MenuButtonHandler menuButtonHandler) {
        poiViewController.setMenuButtonHandler(menuButtonHandler);
    }

    public void setOnMenuButtonClickedListener(MapView.OnMenuButtonClickedListener onMenuButtonClickedListener) {
        poiViewController.setOnMenuButtonClickedListener(onMenuButtonClickedListener);
    }

    public void setOnSupplyCurrentActivityListener(MapView.OnSupplyCurrentActivityListener listener) {
        currentActivitySupplier = listener;
    }

    /**
     * The clicked view must be a TextView. Its shown text goes to the host listener unchanged, and
     * nothing happens when no listener is set.
     */
    private class OnPoiPhoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (null != onPoiPhoneClickedListener) {
                TextView textView = (TextView) view;
                String phoneNumberWithDashes = textView.getText().toString();
                onPoiPhoneClickedListener.onPoiPhoneClicked(phoneNumberWithDashes);
            }
        }
    }

    /**
     * Records the usage action on every click, even when no host listener is set. A non-empty url
     * set through setUrl takes priority; when url is empty, the text shown in the clicked TextView
     * is sent instead.
     */
    public class OnPoiWebsiteClickListener implements View.OnClickListener {

        private String url = "";

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {

            Session.submitUserAction("poiWebsiteTapped",
                    new String[]{"venueId", venue.getId()});

            if (null != onPoiUrlClickedListener) {
                if (url.length() == 0) {
                    TextView textView = (TextView) view;
                    String poiWebsiteString = textView.getText().toString();
                    onPoiUrlClickedListener.onPoiUrlClicked(poiWebsiteString);
                }
                else {
                    onPoiUrlClickedListener.onPoiUrlClicked(url);
                }
            }
        }
    }

    /**
     * Restores the search field and bottom bar, and lets the POI controller decide whether to show
     * itself again.
     */
    public void showAllWidgets() {
        showSearchFieldOnMapScreen();
        showBottomBar();
        poiViewController.showMaybe();
    }

    public void showMissingPOIInfo() {
        poiViewController.showMissingPOIInfo();
    }

    public void hideMissingPOIInfo() {
        poiViewController.hideMissingPOIInfo();
    }

    private void showBottomBar() {
        ll_map_view_bottom.setVisibility(View.VISIBLE);
    }
    public void hideBottomBar() {
        ll_map_view_bottom.setVisibility(View.GONE);
    }

    /**
     * Normal mode is reported before the navigation controller cancels the route.
     */
    public void cancelNavigation() {
        MapView.Mode mode = MapView.Mode.Normal;
        onModeChangedNotification(mode);
        navigationViewController.cancelNavigation();
    }

    /**
     * Re-centres through the same call the my-location button uses.
     */
    public void centerMapOnMyLocation() {
        javaScriptMapView.userClickedMyLocation();
    }

    NavigationPathAnimationController getNavigationPathAnimationController() {
        return navigationPathAnimationController;
    }

    public ThemeBuilder themeBuilder() {
        return mThemeBuilder;
    }

    /**
     * Reads the asset through the application's AssetManager, keeps the resulting builder for
     * themeBuilder(), and applies the theme it creates. An IOException is logged, and the previous
     * theme and builder stay in place.
     */
    public void setTheme(String themeAssetPath) {
        try {
            String themeJson = InputStreamUtilities.readAll(DorvoMex.shared.applicationContext.getAssets().open(themeAssetPath));
            mThemeBuilder = new ConcreteThemeBuilder(themeJson);
            setTheme(mThemeBuilder.createTheme());
        } catch (IOException e) {
            Logger.error(TAG, "Error setting theme using file [" + themeAssetPath + "] error [" + e.getMessage() + "]");
        }
    }

    /**
     * Stores the theme, passes it to the eleven panel controllers below and then styles the views
     * this class owns directly. The flight status controller gets the theme only when setFlights
     * creates it.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        searchViewController.setTheme(theme);
        navigationViewController.setTheme(theme);
        navigationInputViewController.setTheme(theme);
        securityLaneSelectionViewController.setTheme(theme);
        directionsSummaryViewController.setTheme(theme);
        levelViewController.setTheme(theme);
        grabViewController.setTheme(theme);
        compassViewController.setTheme(theme);
        poiCheckinViewController.setTheme(theme);
        poiViewController.setTheme(theme);
        meetingReservationViewController.setTheme(theme);
        theme();
    }

    public Theme getTheme() {
        return theme;
    }

    // Applies the current theme to the views owned directly by this controller.
    private void theme() {
        // Needs a non-null theme. The keys select the search bar text style, the hint colour and
        // the bottom bar background.
        DefaultTheme.textView(searchTextView, theme, "view.overlay.searchbar.input");
        searchTextView.setHintTextColor(theme.getPropertyAsColor("view.overlay.searchbar.placeholder.color.hint").intValue());
        searchTextView.invalidate();
        bottomBar.setBackgroundColor(theme.getPropertyAsColor("view.overlay.bottom.color.background"));
    }

    /**
     * Registering the ready listener also reports Normal mode to the host.
     */
    public void setOnReadyListener(MapView.OnReadyListener readyListener) {
        javaScriptMapView.setOnReadyListener(readyListener);
        onModeChangedNotification(MapView.Mode.Normal);
    }

    public void setOnClickAtPositionListener(MapView.OnClickAtPositionListener clickAtPositionListener) {
        javaScriptMapView.setOnClickAtPositionListener(clickAtPositionListener);
    }

    public void setOnRadiusChangedListener(MapView.OnRadiusChangedListener radiusChangedListener) {
        javaScriptMapView.setOnRadiusChangedListener(radiusChangedListener);
    }

    public void setOnCenterPositionChangedListener(MapView.OnCenterPositionChangedListener centerPositionChangedListener) {
        javaScriptMapView.setOnCenterPositionChangedListener(centerPositionChangedListener);
    }

    public void setOnHeadingChangedListener(MapView.OnHeadingChangedListener headingChangedListener) {
        javaScriptMapView.setOnHeadingChangedListener(headingChangedListener);
    }

    /**
     * Radius, centre, heading and floor setters go straight to the JavaScript map; floor changes
     * come back through floorIdChanged.
     */
    public void setRadius(double radius) {
        javaScriptMap.setRadius(radius);
    }

    public void setCenterPosition(Position position) {
        javaScriptMap.setCenterPosition(position);
    }

    public void setHeading(double heading) {
        javaScriptMap.setHeading(heading);
    }

    public void setFloorId(String floorId) {
        javaScriptMap.setFloorId(floorId);
    }

    public void setPositioningEnabled(Airport airport, boolean positioningEnabled) {
        setPositioningEnabled(positioningEnabled);
    }

    /**
     * Does nothing unless Bluetooth is permitted. The position manager is created on first use.
     * Enabling registers the venue when it is non-null; any other case removes the venue from the
     * manager.
     */
    public void setPositioningEnabled(boolean positioningEnabled) {
        if (DorvoMex.shared.isBluetoothPermitted()) {
            javaScriptMapView.setPositioningEnabled(positioningEnabled);

            if (null == userPositionManager) {
                userPositionManager = new UserPositionManager(getApplicationContext(), this);
            }

            if (positioningEnabled && (null != venue)) {
                userPositionManager.registerVenue(venue);
            } else {
                userPositionManager.removeVenue(venue);
            }
        }
    }

    /**
     * The flag is stored locally and mirrored to the JavaScript map view, so the two stay the
     * same.
     */
    public void setShouldUpdateMapViewOnUserPositionChange(boolean shouldUpdateMapViewOnUserPositionChange) {
        this.shouldUpdateMapViewOnUserPositionChange = shouldUpdateMapViewOnUserPositionChange;
        javaScriptMapView.setShouldUpdateMapViewOnUserPositionChange(shouldUpdateMapViewOnUserPositionChange);
    }

    public void highlightPois(List<String> poiIds) {
        javaScriptMapView.highlightPois(poiIds);
    }
    public void unhighlightPois() {
        javaScriptMapView.unhighlightPois();
    }

    /**
     * Replays the stored ids only when more than one is stored. With zero or one stored id, every
     * highlight is cleared instead. Example: [a, b] highlights both again, while [a] clears all.
     */
    public void rehighlightPois() {
        if (highlightedPOIIds.size() > 1) {
            highlightPois(highlightedPOIIds);
        }
        else {
            unhighlightPois();
        }
    }

    public void zoomToExtentOfPositions(List<Position> positions) {
        javaScriptMap.zoomToExtentOfPositions(positions);
    }

    /**
     * Centres on the floor's centre, shifted by latLngNorth after rotation for the heading, at the
     * floor's own radius. The new Position is built from the LatLng alone.
     */
    public void zoomToFloorCenterShiftedByOffsetForLevelSelector(Floor floor, LatLng latLngNorth) {
        LatLng centerLatLng = floor.getCenter();
        Position newCenterPosition =  new Position.Builder()
                .latLng(offsetLatLngAccountingForRotation(centerLatLng, latLngNorth))
                .createPosition();
        zoomToPositionAndRadius(newCenterPosition, floor.getRadius());
    }

    /**
     * Uses DefaultMap rather than javaScriptMap, and sets the centre before the radius.
     */
    private void zoomToPositionAndRadius(Position position, Double radius) {
        map.setCenterPosition(position);
        map.setRadius(radius);
    }

}
