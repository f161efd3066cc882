/*
 * Declares what a venue offers the map layer. This covers route requests between positions in
 * accessible or direct variants with optional security category lists, stepping through route
 * segments, position and beacon listener registration, and lookup of buildings, floors, beacons
 * and security categories. Route, estimate, geofence, building and version requests return void
 * and report through the nested listener interfaces. Route failures arrive as a reason string
 * through OnGetNavigationSegmentsFailureListener. Venue extends Location, so a venue can be passed
 * wherever a Location is expected.
 */
package com.dorvomex.sdk.maps.model;

import com.dorvomex.sdk.ibeacon.BeaconReading;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.List;

public interface Venue extends Location {

    /**
     * Each value equals its constant's name. As interface fields these are implicitly public
     * static final.
     */
    public static final String ACCESSIBILITY_OPTION_ACCESSIBLE = "ACCESSIBILITY_OPTION_ACCESSIBLE";
    public static final String ACCESSIBILITY_OPTION_DIRECT = "ACCESSIBILITY_OPTION_DIRECT";

    boolean isPositioningAvailable();

    boolean supportsStepwiseDirections();

    /**
     * Map here is a type in this package, not java.util.Map, which this file does not import.
     */
    Map addMap();

    /**
     * Segments arrive as an array through onGetNavigationSegments, and failures come through the
     * separate failure listener, so callers supply both.
     */
    void getNavigationSegments(MapView mapView, Position originPosition, Position destinationPosition, OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, OnGetNavigationSegmentsFailureListener onFailure);

    void getNavigationAccessibleSegments(MapView mapView, Position originPosition, Position destinationPosition, OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, OnGetNavigationSegmentsFailureListener onFailure);

    /**
     * The overloads that take a List<SecurityCategory> carry the caller's category selection, such
     * as lists built by SecurityCategoryPointerArray. The shorter overloads have no such
     * parameter.
     */
    void getNavigationAccessibleSegments(MapView mapView, Position originPosition, Position destinationPosition, List<SecurityCategory> securityCategories, OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, OnGetNavigationSegmentsFailureListener onFailure);

    void getNavigationDirectSegments(MapView mapView, Position originPosition, Position destinationPosition, OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, OnGetNavigationSegmentsFailureListener onFailure);

    void getNavigationDirectSegments(MapView mapView, Position originPosition, Position destinationPosition, List<SecurityCategory> securityCategories, OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, OnGetNavigationSegmentsFailureListener onFailure);

    /**
     * Reports a single category id string for the fastest route instead of segments.
     */
    void getNavigationSecurityCategoryIfExistsForFastestRoute(MapView mapView, Position originPosition, Position destinationPosition, List<SecurityCategory> securityCategories, OnGetSecurityCategoryForFastestRoute onGetSecurityCategoryForFastestRoute, OnGetNavigationSegmentsFailureListener onFailure);

    /**
     * The stepping methods take no route arguments, so an implementation has to keep the segments
     * and current position itself.
     */
    void showNextNavigationSegment();

    void showPreviousNavigationSegment();

    /**
     * index selects one entry of that held segment sequence.
     */
    void showNavigationSegmentAt(int index);

    void showNavigationAccessible(MapView mapView, Position originPosition, Position destinationPosition, List<SecurityCategory> securityCategories, OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, OnGetNavigationSegmentsFailureListener onFailure);

    void showNavigationDirect(MapView mapView, Position originPosition, Position destinationPosition, List<SecurityCategory> securityCategories, OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, OnGetNavigationSegmentsFailureListener onFailure);

    /**
     * These primary and secondary variants take only a failure listener, so no segments come back
     * to the caller.
     */
    void showNavigationAccessibleAsPrimaryAndDirectAsSecondary(MapView mapView, Position originPosition, Position destinationPosition, List<SecurityCategory> securityCategories, OnGetNavigationSegmentsFailureListener onFailure);

    void showNavigationDirectAsPrimaryAndAccessibleAsSecondary(MapView mapView, Position originPosition, Position destinationPosition, List<SecurityCategory> securityCategories, OnGetNavigationSegmentsFailureListener onFailure);

    /**
     * The ETA is given in seconds as a Double, together with the from and to positions, which lets
     * one listener tell several requests apart.
     */
    void timeEstimate(Position from, Position to, OnTimeEstimateListener onTimeEstimateListener);

    /**
     * Accepts several destinations at once. The listener receives the to array alongside the
     * resulting path.
     */
    void navigateFrom(Position from, Position[] to, OnNavigateFromListener onNavigateFromListener);

    void navigateUpdate(Position from, Position via, OnNavigateUpdateListener OnNavigateUpdateListener);

    Position getVenueCenter();

    double getVenueRadius();

    /**
     * The listener types come from UserPositionManager, so a venue and the manager share the same
     * callback contracts.
     */
    void registerOnPositionChangedListener(UserPositionManager.OnPositionChangedListener listener);

    void registerOnPositionStateChangedListener(UserPositionManager.OnPositionStateChangedListener listener);

    void removeNavigationLine();

    void removeOnPositionChangedListener(UserPositionManager.OnPositionChangedListener listener);

    void removeOnPositionStateChangedListener(UserPositionManager.OnPositionStateChangedListener listener);

    /**
     * Takes a boxed Integer, so null can be passed as a value.
     */
    void setPositioningSensorAlgorithmConstant(Integer positioningSensorAlgorithmConstant);

    void processBeaconReadings(BeaconReading[] beaconReadings);

    void registerOnClosestBeaconChangedListener(UserPositionManager.OnClosestBeaconChangedListener listener);

    void removeOnClosestBeaconChangedListener(UserPositionManager.OnClosestBeaconChangedListener listener);

    /**
     * altitude and nanoTimestamp are boxed Doubles, so null can be passed for either.
     */
    void recordPositionSensorReading(LatLng latLng, Double altitude, String position, Double nanoTimestamp);

    String getUberAccountId();

    String getDefaultBuildingId();

    String getFirstNonGlobalBuildingDefaultFloorId();

    Building getDefaultBuilding();

    Building getBuilding(String buildingId);

    Building getFirstNonGlobalBuilding();

    Building getGlobalBuildingIfExists();

    List<Building> getBuildings();

    List<Building> getDisplayableBuildingsInSelectorOrder();

    List<BeaconRegion> getBeaconRegions();

    List<Beacon> getBeacons();

    String getLabel();

    void getNavigationAccessibilityOptions(MapView mapView, Position originPosition, Position destinationPosition, OnGetAccessibilityOptions onGetAccessibilityOptions, OnGetNavigationSegmentsFailureListener onFailure);

    void getNavigationAccessibilityOptions(MapView mapView, Position originPosition, Position destinationPosition, List<SecurityCategory> securityCategories, OnGetAccessibilityOptions onGetAccessibilityOptions, OnGetNavigationSegmentsFailureListener onFailure);

    Integer getOrdinalForFloorId(String floorId);

    POIDatabase poiDatabase();

    VenueDatabase getVenueDatabase();

    Search search();

    void clearPosition();

    List<SecurityCategory> getSecurityCategories();

    /**
     * IllegalArgumentException is declared in the signature, so callers should be prepared for it
     * when an id pair may not match.
     */
    String getSecurityTypeDisplayText(String securityCategoryId, String securityTypeId) throws IllegalArgumentException;

    boolean getEnableGrab();

    List<Floor> getDefaultFloors();

    /**
     * The answer comes back as a boolean through the listener rather than a return value.
     */
    void isLatLngInGeofence(LatLng latLng, String geofenceId, OnIsLatLngInGeofenceListener onIsLatLngInGeofenceListener);

    void buildingForLatLng(LatLng latLng,OnBuildingForLatLngListener onBuildingForLatLngListener);

    List<Floor> getFirstNonGlobalBuildingFloors();

    public interface OnLoadMapListener {
        void onLoadMap(Map map);
    }

    public interface OnGetNavigationSegmentsFailureListener {
        void onGetNavigationSegmentsFailure(String navigationSegmentFailureReason);
    }

    public interface OnGetVersionsListener {
        void onGetVersions(Versions versions);
    }

    public interface OnGetNavigationSegmentsListener {
        void onGetNavigationSegments(NavigationSegment[] navigationSegments);
    }

    public interface OnGetSecurityCategoryForFastestRoute {
        void onGetSecurityCategoryForFastestRoute(String securityCategoryIdForFastestRoute);
    }

    public interface OnGetAccessibilityOptions {
        void onGetAccessibilityOptions(String[] accessibilityOptions);
    }

    public interface OnTimeEstimateListener {
        void onTimeEstimate(Double etaInSeconds, Position from, Position to);
    }

    public interface OnNavigateFromListener {
        void onNavigateFrom(NavigationPath navigationPath, Position from, Position[] to);
    }

    public interface OnNavigateUpdateListener {
        void onNavigateUpdate(NavigationPath navigationPath, Position from, Position to);
    }

    /**
     * Declared without public but still public, because every member of an interface is.
     */
    interface OnIsLatLngInGeofenceListener {
        void onIsLatLngInGeofence(boolean latLngInGeofence);
    }

    /**
     * Versions are delivered through the listener rather than returned.
     */
    public void getVersions(Venue.OnGetVersionsListener listener);

    interface OnBuildingForLatLngListener {
        /**
         * Receives a building id string rather than a Building, which callers can pass to
         * getBuilding.
         */
        void onBuildingForLatLngListener(String buildingId);
    }
}
