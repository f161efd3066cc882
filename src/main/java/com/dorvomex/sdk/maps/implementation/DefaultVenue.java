/*
 * Turns venue JSON into a live venue object and forwards venue requests to a JavaScript-side
 * counterpart. The nested deserializer walks the JSON object once: it offers each property to
 * DefaultLocation first, then fills the venue's own fields, and the "uuid" property creates the
 * proxy through which every JavaScript call later goes. Buildings, beacon regions, beacons and
 * security categories are kept as plain data and answered locally; geofence, navigation, versions
 * and positioning requests are sent as named JavaScript calls. Their results come back through
 * listener objects wrapped as JavaScript callbacks, never as return values. Position updates
 * arrive through one JavaScript "position_changed" registration that fans out to the listeners
 * held in this object.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.ibeacon.BeaconReading;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyInitializedOnJavaScriptSide;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.Beacon;
import com.dorvomex.sdk.maps.model.BeaconRegion;
import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.POIDatabase;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Search;
import com.dorvomex.sdk.maps.model.SecurityCategory;
import com.dorvomex.sdk.maps.model.SecurityType;
import com.dorvomex.sdk.maps.model.UserPositionManager;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.model.VenueDatabase;
import com.dorvomex.sdk.maps.view.MapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// Represents an Venue that is identified by a Airport Code
public class DefaultVenue extends DefaultLocation implements Venue, JavaScriptProxyInitializedOnJavaScriptSide {

    protected static Map<String, List<com.dorvomex.sdk.maps.model.Map>> maps = new HashMap<>();

    /**
     * Created only when the deserializer meets the "uuid" property; every method that calls into
     * JavaScript dereferences it, so such calls need a venue read from JSON that carried a uuid.
     * Being transient, it is skipped by Gson's reflective serialization and by Java serialization.
     */
    protected transient JavaScriptProxyObject javaScriptProxyObject;

    /**
     * Both come from the "venueCenter" and "venueRadius" JSON properties; if the radius is missing
     * it stays at the double default of 0.0, and if the centre is missing it stays null.
     */
    protected Position venueCenter;
    protected double venueRadius;

    /**
     * Filled from the JSON "airportCode" property, not from a property named "label".
     */
    protected String label;
    protected String defaultBuildingId;

    /**
     * Both are proxies to JavaScript objects, built from the "uuid" inside their JSON sub-objects;
     * each stays null if its property or that inner uuid is absent.
     */
    protected Search search;
    protected POIDatabase poiDatabase;
    /**
     * Never set by the deserializer; it holds only what setVenueDatabase stores.
     */
    private VenueDatabase venueDatabase;

    /**
     * Array read from "buildings"; getBuildings copies it on each call, and the global-building
     * logic treats index 0 as the global building whenever there is more than one entry.
     */
    protected Building[] buildings;
    /**
     * Holds the fixed-size list from Arrays.asList when read from JSON, so callers of getBeacons
     * can set elements but add or remove throws UnsupportedOperationException; it is null when the
     * JSON has no "beacons".
     */
    protected List<Beacon> beacons;
    /**
     * Null when the JSON has no "beaconRegions"; getBeaconRegions and isPositioningAvailable both
     * treat null like an empty array.
     */
    protected BeaconRegion[] beaconRegions;

    /**
     * Building ids in display order; when non-null it replaces name ordering in
     * getDisplayableBuildingsInSelectorOrder.
     */
    protected List<String> selectorOrder;
    /**
     * Keeps false unless the JSON carries an "enableGrab" boolean.
     */
    protected boolean enableGrab = false;

    /**
     * Built lazily by the first getOrdinalForFloorId call and never rebuilt, so later changes to
     * the buildings' floors are not reflected.
     */
    protected HashMap<String, Integer> floorToOrdinalMap;

    /**
     * Listeners added through the public API; they are only invoked from the callback installed by
     * internalRegisterOnPositionChangedListener, never directly by JavaScript.
     */
    private List<UserPositionManager.OnPositionChangedListener> onPositionChangedListeners = new ArrayList<>();
    /**
     * Only stored, removed and exposed as the live list through
     * getOnClosestBeaconChangedListeners; nothing in this class calls them.
     */
    private List<UserPositionManager.OnClosestBeaconChangedListener> onClosestBeaconChangedListeners = new ArrayList<>();

    /**
     * Starts empty so the no-category overloads and the display-text lookup work even if the JSON
     * has no "securityCategories"; after deserialization it becomes the fixed-size list from
     * Arrays.asList.
     */
    private List<SecurityCategory> securityCategories = new ArrayList<>();

    /**
     * Not part of the JSON read path; callers that need getVenueDatabase must set it explicitly.
     */
    public void setVenueDatabase(VenueDatabase venueDatabase){
        this.venueDatabase = venueDatabase;
    }

    @Override
    public VenueDatabase getVenueDatabase() {
        return venueDatabase;
    }

    @Override
    public com.dorvomex.sdk.maps.model.Map addMap() {
        return null;
    }

    @Override
    public String getUberAccountId() {
        return null;
    }

    /**
     * The listener is wrapped as a JavaScript function that calls back into Java, and the versions
     * are delivered to it rather than returned.
     */
    @Override
    public void getVersions(final com.dorvomex.sdk.maps.model.Venue.OnGetVersionsListener onGetVersionsListener) {
        javaScriptProxyObject.callJavaScriptMethod("getVersionsForNativeApp",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetVersionsListener, com.dorvomex.sdk.maps.model.Venue.OnGetVersionsListener.class));

    }

    /**
     * The LatLng is split into two numeric arguments before the call, so JavaScript receives lat,
     * lng, the geofence name and the callback in that order.
     */
    @Override
    public void isLatLngInGeofence(LatLng latLng, String geofenceName, OnIsLatLngInGeofenceListener onIsLatLngInGeofenceListener) {
        javaScriptProxyObject.callJavaScriptMethod("isLatLngInGeofenceForNativeApp",
                latLng.getLat(),
                latLng.getLng(),
                geofenceName,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onIsLatLngInGeofenceListener, com.dorvomex.sdk.maps.model.Venue.OnIsLatLngInGeofenceListener.class)
        );
    }

    /**
     * Same pattern as the geofence check: lat and lng go as separate numbers and the matching
     * building arrives through the listener.
     */
    @Override
    public void buildingForLatLng(LatLng latLng, com.dorvomex.sdk.maps.model.Venue.OnBuildingForLatLngListener onBuildingForLatLngListener) {
        javaScriptProxyObject.callJavaScriptMethod("buildingForLatLngForNativeApp",
                latLng.getLat(),
                latLng.getLng(),
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onBuildingForLatLngListener, com.dorvomex.sdk.maps.model.Venue.OnBuildingForLatLngListener.class)
        );
    }

    /**
     * Returns a new ArrayList on every call, so callers (including
     * getDisplayableBuildingsInSelectorOrder) may add or remove entries without touching the
     * buildings array; the Building objects themselves are shared.
     */
    @Override
    public List<Building> getBuildings() {
        List<Building> buildingList = new ArrayList<Building>();
        Collections.addAll(buildingList, buildings);
        return buildingList;
    }

    /**
     * Exposes the environment held by the proxy so other objects can talk to the same JavaScript
     * context.
     */
    public JavaScriptEnvironment getJavaScriptEnvironment() {
        return javaScriptProxyObject.getJavaScriptEnvironment();
    }

    /**
     * Linear scan in array order; the first building whose id equals buildingId wins, and null is
     * returned when none matches or when buildingId is null.
     */
    @Override
    public Building getBuilding(String buildingId) {
        for (Building building : buildings) {
            String currentBuildingId = building.getId();
            if (currentBuildingId.equals(buildingId)) {
                return building;
            }
        }
        return null;
    }

    /**
     * A null array yields an empty list rather than null, so callers can iterate without a check.
     */
    @Override
    public List<BeaconRegion> getBeaconRegions() {
        List<BeaconRegion> beaconRegionList = new ArrayList<BeaconRegion>();
        if (beaconRegions != null) {
            Collections.addAll(beaconRegionList, beaconRegions);
        }
        return beaconRegionList;
    }

    /**
     * Returns the stored list itself, not a copy, and may be null when no beacons were
     * deserialized.
     */
    @Override
    public List<Beacon> getBeacons() {
        return beacons;
    }

    /**
     * True only when at least one beacon region was read; a null or zero-length array both mean no
     * positioning.
     */
    @Override
    public boolean isPositioningAvailable() {
        boolean result = true;
        if (beaconRegions == null || beaconRegions.length == 0) {
            result = false;
        }
        return result;
    }

    /**
     * Two-argument shape the JavaScript "position_changed" callback is bound to;
     * internalRegisterOnPositionChangedListener adapts it to the one-argument public listener
     * type.
     */
    interface InternalOnPositionChangedListener {
        void onPositionChanged(Position oldPosition, Position newPosition);
    }

    // Get ordinal for a floor.  Caches in hash for performance.
    @Override
    public Integer getOrdinalForFloorId(String floorId) {
        // Lazy load into cache if not already there
        if (floorToOrdinalMap == null) {
            // The 30 is only an initial capacity; the map grows as needed for venues with more
            // floors.
            floorToOrdinalMap = new HashMap<String, Integer>(30);
            for (Building building : getBuildings()) {
                for (Floor floor : building.getFloors()) {
                    // Floor ids are assumed unique across buildings; if two floors share an id,
                    // the one in the later building overwrites the earlier ordinal.
                    floorToOrdinalMap.put(floor.getId(), floor.getOrdinal());
                }
            }
        }
        // Look up the one we need in the cache
        Integer ordinal = floorToOrdinalMap.get(floorId);
        // Null for a floor id that no building contains; with the boxed Integer result, callers
        // that unbox it must handle that case.
        return ordinal;
    }

    /**
     * Asks JavaScript to load the map named "map"; the load result comes back through the internal
     * listener.
     */
    public void loadMap(DefaultMap.InternalOnLoadMapListener internalOnLoadMapListener) {
        javaScriptProxyObject.callJavaScriptMethod("loadMapForNativeApp",
                "map",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(internalOnLoadMapListener, DefaultMap.InternalOnLoadMapListener.class));
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Gets POIDatabase object to use to search pois
     */
    @Override
    public POIDatabase poiDatabase() {
        return poiDatabase;
    }

    @Override
    public Search search() {
        return search;
    }

    @Override
    public Position getVenueCenter() {
        return venueCenter;
    }

    @Override
    public double getVenueRadius() {
        return venueRadius;
    }

    @Override
    public String getDefaultBuildingId() {
        return defaultBuildingId;
    }

    /**
     * Convenience function to get default / starting building.
     */
    @Override
    public Building getDefaultBuilding() {
        // Null when defaultBuildingId is null or matches no building, because getBuilding finds
        // nothing.
        return getBuilding(getDefaultBuildingId());
    }

    /**
     * Convenience function to get default / starting floors associated with default building.
     */
    @Override
    public List<Floor> getDefaultFloors() {
        // Assumes the default building exists; getDefaultBuilding returning null makes this
        // dereference fail.
        return getDefaultBuilding().getFloors();
    }

    // Optionally get a global building if exists: the first building when there is more than one.
    @Override
    public Building getGlobalBuildingIfExists() {
        int numberOfBuildings = getBuildings().size();
        Building globalBuildingIfExists = null;
        // A single building is never treated as global, so a venue with one building reports no
        // global building. With three buildings A, B, C, A is returned as global.
        if (1 == numberOfBuildings) {
            globalBuildingIfExists = null;
        } else {
            globalBuildingIfExists = getBuildings().get(0);
        }
        return globalBuildingIfExists;
    }

    // Get the first nonGlobal building since we may have a global building first.
    @Override
    public Building getFirstNonGlobalBuilding() {
        Building firstNonGlobalBuilding = null;
        Building globalBuildingIfExists = getGlobalBuildingIfExists();
        if (null == globalBuildingIfExists) {
            // No global building means the venue has exactly one building, and that building is
            // the answer regardless of shouldDisplay().
            Building firstBuilding = getBuildings().get(0);
            firstNonGlobalBuilding = firstBuilding;
        }
        else {
            // With a global building present, this scans past the global building for the first
            // building whose shouldDisplay() is true, and leaves null if none qualifies.
            for (int ii=1; ii<getBuildings().size() && firstNonGlobalBuilding == null; ++ii) {
                boolean shouldDisplayFirstNonGlobalBuilding = getBuildings().get(ii).shouldDisplay();
                if (shouldDisplayFirstNonGlobalBuilding) {
                    firstNonGlobalBuilding = getBuildings().get(ii);
                }
            }
        }
        return firstNonGlobalBuilding;
    }

    // Build the table of selectable buildings,
    // displaying only the buildings that have shouldDisplay() set to true,
    // ordering by selectorOrder if present, otherwise by name
    @Override
    public List<Building> getDisplayableBuildingsInSelectorOrder() {
        // getBuildings hands back a fresh copy, so removing the global building below leaves the
        // venue's own array intact.
        List<Building> buildings = getBuildings();
        List<Building> space = new ArrayList<Building>(buildings.size());
        Building globalBuildingIfExists = getGlobalBuildingIfExists();
        if (globalBuildingIfExists != null) {
            // Removes by equals(), which drops the same instance that getGlobalBuildingIfExists
            // returned from index 0.
            buildings.remove(globalBuildingIfExists);
        }

        List<Building> buildingsToSort = space;
        for (Building building : buildings) {
            if (building.shouldDisplay()) {
                buildingsToSort.add(building);
            }
        }
        // Collections.sort is stable, so buildings that compare equal keep their array order.
        Collections.sort(buildingsToSort, new Comparator<Building>() {

            @Override
            public int compare(Building buildingLeft, Building buildingRight) {
                int orderingComparison;
                if (selectorOrder != null) {
                    // indexOf returns -1 for ids not listed, so unlisted buildings sort ahead of
                    // listed ones. Example: selectorOrder [B, A] gives A index 1 and B index 0, so
                    // compare(A, B) is 1 - 0 = 1 and B comes first.
                    int selectorTableOrdinalBuildingLeft = selectorOrder.indexOf(buildingLeft.getId());
                    int selectorTableOrdinalBuildingRight = selectorOrder.indexOf(buildingRight.getId());
                    // Subtraction is safe from overflow here because both indexes are at least -1
                    // and bounded by the list size.
                    orderingComparison = selectorTableOrdinalBuildingLeft - selectorTableOrdinalBuildingRight;
                } else {
                    String buildingLeftName = buildingLeft.getName();
                    String buildingRightName = buildingRight.getName();
                    // Plain String.compareTo is case-sensitive: "Zeta" sorts before "alpha" since
                    // uppercase letters have lower code points.
                    int compare = buildingLeftName.compareTo(buildingRightName);
                    orderingComparison = compare;
                }
                return orderingComparison;
            }
        });
        return buildingsToSort;
    }

    @Override
    public void processBeaconReadings(BeaconReading[] beaconReadings) {
    }

    @Override
    public boolean getEnableGrab() {
        return enableGrab;
    }

    @Override
    public List<SecurityCategory> getSecurityCategories() {
        // Returns the live list, which getNavigation*, showNavigation* and the no-category
        // overloads also use; mutating it changes what those calls send.
        return securityCategories;
    }

    /**
     * Default floor id of the first non-global building.
     */
    @Override
    public String getFirstNonGlobalBuildingDefaultFloorId() {
        // Depends on getFirstNonGlobalBuilding finding a building; when every non-global building
        // has shouldDisplay() false, that result is null and this call fails.
        return getFirstNonGlobalBuilding().getDefaultFloorId();
    }

    /**
     * All floors of the first non-global building.
     */
    @Override
    public List<Floor> getFirstNonGlobalBuildingFloors() {
        // Same dependency as the default-floor lookup: a null first non-global building makes this
        // dereference fail.
        return getFirstNonGlobalBuilding().getFloors();
    }

    /**
     * Start and destinations are passed as objects for the JavaScript bridge to marshal, and the
     * route result is delivered to the listener.
     */
    @Override
    public void navigateFrom(Position startPosition, Position[] destinations, OnNavigateFromListener onNavigateFromListener) {
        javaScriptProxyObject.callJavaScriptMethod("navigateForNativeApp",
                startPosition,
                destinations,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onNavigateFromListener, OnNavigateFromListener.class));
    }

    /**
     * Recomputes navigation from the user's current position to the destination; the update
     * arrives through the listener.
     */
    @Override
    public void navigateUpdate(Position userPosition, Position destinationPosition, OnNavigateUpdateListener onNavigateUpdateListener) {
        javaScriptProxyObject.callJavaScriptMethod("navigateUpdateForNativeApp",
                userPosition,
                destinationPosition,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onNavigateUpdateListener, OnNavigateUpdateListener.class));
    }

    /**
     * The estimate is delivered asynchronously to the listener, since this method returns nothing.
     */
    @Override
    public void timeEstimate(Position userPosition, Position destinationPosition, OnTimeEstimateListener onTimeEstimateListener) {
        javaScriptProxyObject.callJavaScriptMethod("timeEstimateForNativeApp",
                userPosition,
                destinationPosition,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onTimeEstimateListener, OnTimeEstimateListener.class));
    }

    @Override
    public void removeNavigationLine() {
        // Sent with no arguments, so it applies to whatever navigation line the JavaScript side is
        // currently showing.
        javaScriptProxyObject.callJavaScriptMethod("removeNavigationLine");
    }

    @Override
    public void showNextNavigationSegment() {
    }

    /**
     * Show next navigation segment for a given map view.
     *
     * @param mapView
     *              The map view for which to move the navigation segment.
     */
    public void showNextNavigationSegment(MapView mapView) {
        // Unlike most methods here, this bypasses the venue proxy and drives the given map view's
        // controller directly.
        mapView.getController().showNextNavigationStep();
    }

    @Override
    public void showNavigationSegmentAt(int navSegmentIndex) {
        // The index is passed through unchecked; range handling is left to the JavaScript side.
        javaScriptProxyObject.callJavaScriptMethod("showNavigationSegmentAt",
                navSegmentIndex);
    }

    @Override
    public boolean supportsStepwiseDirections() {
        return true;
    }

    @Override
    public void showPreviousNavigationSegment() {
    }

    /**
     * Show previous navigation segment for a given map view.
     *
     * @param mapView
     *              The map view for which to move the navigation segment.
     */
    public void showPreviousNavigationSegment(MapView mapView) {
        mapView.getController().showPreviousNavigationStep();
    }

    @Override
    public void getNavigationSegments(MapView mapView, Position start, Position destination, final OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, final OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        // Success and failure each get their own wrapped callback so JavaScript can report either
        // outcome to the right listener.
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure successCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsListener, OnGetNavigationSegmentsListener.class);
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure failureCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsFailureListener, OnGetNavigationSegmentsFailureListener.class);
        // The map view is identified to JavaScript by its UUID with a "uuid:" prefix, so the
        // summary is computed for that specific map.
        javaScriptProxyObject.callJavaScriptMethod("getNavigationSummaryForNativeApp", "uuid:" + mapView.getUuid(), start, destination, successCallback, failureCallback);
    }

    /**
     * Same flow as the other summary requests, plus the given security categories serialized to a
     * JSON string before the call.
     */
    @Override
    public void getNavigationSecurityCategoryIfExistsForFastestRoute(MapView mapView, Position start, Position destination, List<SecurityCategory> securityCategories, OnGetSecurityCategoryForFastestRoute onGetSecurityCategoryForFastestRoute, OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure onGetSecurityCategoryForFastestRouteCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetSecurityCategoryForFastestRoute, OnGetSecurityCategoryForFastestRoute.class);
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure onGetNavigationSegmentsFailureCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsFailureListener, OnGetNavigationSegmentsFailureListener.class);
        String securityCategoriesJSONString = securityCategoriesAsJSONString(securityCategories);
        javaScriptProxyObject.callJavaScriptMethod("getNavigationSecurityCategoryIfExistsForFastestRouteNativeApp", "uuid:" + mapView.getUuid(), start, destination, securityCategoriesJSONString, onGetSecurityCategoryForFastestRouteCallback, onGetNavigationSegmentsFailureCallback);
    }

    @Override
    public void getNavigationAccessibilityOptions(MapView mapView, Position start, Position destination, OnGetAccessibilityOptions onGetAccessibilityOptions, final OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
         // Uses the venue's own deserialized security categories, so callers get the same options
         // as passing getSecurityCategories() explicitly.
         getNavigationAccessibilityOptions(mapView, start, destination, getSecurityCategories(), onGetAccessibilityOptions, onGetNavigationSegmentsFailureListener);
    }

    // Builds a JSON object mapping each security category id to the list of its type ids
    private String securityCategoriesAsJSONString(List<SecurityCategory> securityCategories) {
        // Hand-built JSON object: each category id becomes a key whose value is the array of its
        // type ids. Example: category "A" with types "x","y" and category "B" with none yields
        // {"A":["x","y"],"B":[]}.
        StringBuilder securityCategoriesJSONBuilder = new StringBuilder();
        securityCategoriesJSONBuilder.append("{");
        for(SecurityCategory securityCategory: securityCategories) {
            securityCategoriesJSONBuilder.append("\"");
            securityCategoriesJSONBuilder.append(securityCategory.getId());
            securityCategoriesJSONBuilder.append("\"");
            securityCategoriesJSONBuilder.append(":");
            securityCategoriesJSONBuilder.append("[");
            // Each type id is followed by a comma, and the check below removes the last one; a
            // category with no types leaves "[" as the last character, so nothing is removed
            // there.
            for(SecurityType securityType: securityCategory.getTypes()) {
                securityCategoriesJSONBuilder.append("\"");
                securityCategoriesJSONBuilder.append(securityType.getId());
                securityCategoriesJSONBuilder.append("\"");
                securityCategoriesJSONBuilder.append(",");
            }
            // Only drop a delimiter added for this category's types
            int lastIndexOfDelimiter = securityCategoriesJSONBuilder.length() - 1;
            if (securityCategoriesJSONBuilder.charAt(lastIndexOfDelimiter) == ',') {
                securityCategoriesJSONBuilder.deleteCharAt(lastIndexOfDelimiter);
            }
            securityCategoriesJSONBuilder.append("]");
            // Every category ends with "],", so the object always has one comma too many when the
            // list is non-empty.
            securityCategoriesJSONBuilder.append(",");
        }
        // lastIndexOf finds the comma after the final "]"; for an empty list the builder is just
        // "{", no comma is found, and the result is "{}".
        int lastIndexOfDelimiter = securityCategoriesJSONBuilder.lastIndexOf(",");
        if (-1 != lastIndexOfDelimiter) {
            securityCategoriesJSONBuilder.deleteCharAt(lastIndexOfDelimiter);
        }
        securityCategoriesJSONBuilder.append("}");
        String securityCategoriesJSON = securityCategoriesJSONBuilder.toString();
        return securityCategoriesJSON;
    }

    /**
     * Explicit-category variant that the shorter overload delegates to; the categories travel as
     * the JSON string built above.
     */
    @Override
    public void getNavigationAccessibilityOptions(MapView mapView, Position start, Position destination, List<SecurityCategory> securityCategories, OnGetAccessibilityOptions onGetAccessibilityOptions, final OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure successCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetAccessibilityOptions,  OnGetAccessibilityOptions.class);
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure failureCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsFailureListener,  OnGetNavigationSegmentsFailureListener.class);
        String securityCategoriesJSONString = securityCategoriesAsJSONString(securityCategories);
        javaScriptProxyObject.callJavaScriptMethod("getNavigationAccessibilityOptionsNativeApp", "uuid:" + mapView.getUuid(), start, destination, securityCategoriesJSONString, successCallback, failureCallback);

    }

    @Override
    public void getNavigationDirectSegments(MapView mapView, Position start, Position destination, final OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, final OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        // Delegates with the venue's own security categories, so the JSON string reflects whatever
        // the deserializer loaded.
        getNavigationDirectSegments(mapView, start, destination, getSecurityCategories(), onGetNavigationSegmentsListener, onGetNavigationSegmentsFailureListener);
    }

    @Override
    public void getNavigationAccessibleSegments(MapView mapView, Position start, Position destination, final OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, final OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        // Same delegation as the direct variant, differing only in which JavaScript summary is
        // requested.
        getNavigationAccessibleSegments(mapView, start, destination, getSecurityCategories(), onGetNavigationSegmentsListener, onGetNavigationSegmentsFailureListener);
    }

    /**
     * Requests the direct-route summary for the given map view; success and failure each reach
     * their own listener.
     */
    @Override
    public void getNavigationDirectSegments(MapView mapView, Position start, Position destination, List<SecurityCategory> securityCategories, final OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, final OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure successCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsListener, OnGetNavigationSegmentsListener.class);
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure failureCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsFailureListener, OnGetNavigationSegmentsFailureListener.class);
        String securityCategoriesJSONString = securityCategoriesAsJSONString(securityCategories);
        javaScriptProxyObject.callJavaScriptMethod("getNavigationDirectSummaryForNativeApp", "uuid:" + mapView.getUuid(), start, destination, securityCategoriesJSONString, successCallback, failureCallback);
    }

    /**
     * Requests the accessible-route summary, with the same arguments and callback pair as the
     * direct variant.
     */
    @Override
    public void getNavigationAccessibleSegments(MapView mapView, Position start, Position destination, List<SecurityCategory> securityCategories, final OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, final OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure successCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsListener, OnGetNavigationSegmentsListener.class);
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure failureCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsFailureListener, OnGetNavigationSegmentsFailureListener.class);
        String securityCategoriesJSONString = securityCategoriesAsJSONString(securityCategories);
        javaScriptProxyObject.callJavaScriptMethod("getNavigationAccessibleSummaryForNativeApp", "uuid:" + mapView.getUuid(), start, destination, securityCategoriesJSONString, successCallback, failureCallback);
    }

    @Override
    public void showNavigationDirect(MapView mapView, Position start, Position destination, List<SecurityCategory> securityCategories, OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        // Direct navigation is shown without add-ons; the accessible variant passes true here,
        // which is the only difference between the two controller calls.
        boolean showAddOns = false;
        mapView.getController().showNavigation(start, destination,securityCategories, showAddOns, true);
    }

    /**
     * Direct JavaScript path for showing a direct route; the success callback fires once the route
     * has been calculated.
     */
    public void showNavigationDirectInternal(MapView mapView, Position start, Position destination, List<SecurityCategory> securityCategories, final OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, final OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure routeHasBeenCalculatedCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsListener, OnGetNavigationSegmentsListener.class);
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure failureCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsFailureListener,  OnGetNavigationSegmentsFailureListener.class);

        String securityCategoriesJSONString = securityCategoriesAsJSONString(securityCategories);
        javaScriptProxyObject.callJavaScriptMethod("showNavigationDirectForNativeApp", "uuid:" + mapView.getUuid(), start, destination, securityCategoriesJSONString, routeHasBeenCalculatedCallback, failureCallback);
    }


    @Override
    public void showNavigationAccessible(MapView mapView, Position start, Position destination, List<SecurityCategory> securityCategories, OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        boolean showAddOns = true;
        mapView.getController().showNavigation(start, destination,securityCategories, showAddOns, true);
    }

    /**
     * Accessible counterpart of showNavigationDirectInternal, calling the matching JavaScript
     * function with the same argument layout.
     */
    public void showNavigationAccessibleInternal(MapView mapView, Position start, Position destination, List<SecurityCategory> securityCategories, final OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, final OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure routeHasBeenCalculatedCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsListener, OnGetNavigationSegmentsListener.class);
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure failureCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsFailureListener,  OnGetNavigationSegmentsFailureListener.class);
        String securityCategoriesJSONString = securityCategoriesAsJSONString(securityCategories);
        javaScriptProxyObject.callJavaScriptMethod("showNavigationAccessibleForNativeApp", "uuid:" + mapView.getUuid(), start, destination, securityCategoriesJSONString, routeHasBeenCalculatedCallback, failureCallback);
    }

    /**
     * Only a failure callback is registered; on success the JavaScript side draws both routes and
     * nothing is reported back to Java.
     */
    @Override
    public void showNavigationDirectAsPrimaryAndAccessibleAsSecondary(MapView mapView, Position start, Position destination, List<SecurityCategory> securityCategories, OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure failureCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsFailureListener, OnGetNavigationSegmentsFailureListener.class);
        String securityCategoriesJSONString = securityCategoriesAsJSONString(securityCategories);
        javaScriptProxyObject.callJavaScriptMethod("showNavigationDirectAsPrimaryAndAccessibleAsSecondaryForNativeApp", "uuid:" + mapView.getUuid(), start, destination, securityCategoriesJSONString, failureCallback);
    }

    /**
     * Mirror of the direct-primary call with the roles of the two routes swapped; again only
     * failure is reported.
     */
    @Override
    public void showNavigationAccessibleAsPrimaryAndDirectAsSecondary(MapView mapView, Position start, Position destination, List<SecurityCategory> securityCategories, OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
        JavaScriptProxyObject.JavaScriptCallbackToFakeClosure failureCallback = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onGetNavigationSegmentsFailureListener, OnGetNavigationSegmentsFailureListener.class);
        String securityCategoriesJSONString = securityCategoriesAsJSONString(securityCategories);
        javaScriptProxyObject.callJavaScriptMethod("showNavigationAccessibleAsPrimaryAndDirectAsSecondaryForNativeApp", "uuid:" + mapView.getUuid(), start, destination, securityCategoriesJSONString, failureCallback);
    }

    /**
     * The constant is forwarded as is; its meaning is defined by the JavaScript positioning code.
     */
    @Override
    public void setPositioningSensorAlgorithmConstant(Integer algconst) {
        javaScriptProxyObject.callJavaScriptMethod("setPositioningSensorAlgorithm", algconst);
    }

    /**
     * Unlike the geofence calls, the LatLng is passed whole rather than split into lat and lng.
     */
    @Override
    public void recordPositionSensorReading(LatLng latlng, Double accuracy, String source, Double mag) {
        javaScriptProxyObject.callJavaScriptMethod("recordPositionSensorReading", latlng, accuracy, source, mag);
    }

    @Override
    public void clearPosition() {
        // Clears the position held on the JavaScript side; nothing in the Java listener lists is
        // reset here.
        javaScriptProxyObject.callJavaScriptMethod("clearPosition");
    }

    @Override
    public void registerOnPositionStateChangedListener(final UserPositionManager.OnPositionStateChangedListener onPositionStateChangedListener) {
    }

    @Override
    public void removeOnPositionStateChangedListener(final UserPositionManager.OnPositionStateChangedListener onPositionStateChangedListener) {
    }

    /**
     * Only adds to the list; these listeners fire once internalRegisterOnPositionChangedListener
     * has installed the JavaScript callback. The same listener can be added twice and will then be
     * called twice.
     */
    @Override
    public void registerOnPositionChangedListener(final UserPositionManager.OnPositionChangedListener onPositionChangedListener) {
        onPositionChangedListeners.add(onPositionChangedListener);
    }

    /**
     * List.remove drops only the first matching entry, so a listener added twice must be removed
     * twice.
     */
    @Override
    public void removeOnPositionChangedListener(final UserPositionManager.OnPositionChangedListener onPositionChangedListener) {
        onPositionChangedListeners.remove(onPositionChangedListener);
    }

    /**
     * Installs one JavaScript "position_changed" listener whose callback drives both the listener
     * passed in and every API listener in onPositionChangedListeners; each call installs another,
     * so API listeners receive one call per installation.
     */
    public void internalRegisterOnPositionChangedListener(final UserPositionManager.OnPositionChangedListener onPositionChangedListener) {
        // A fresh UUID identifies this listener registration
        String randomUUID = UUID.randomUUID().toString();

        // The random UUID is sent as the last argument and labels this registration on the
        // JavaScript side.
        javaScriptProxyObject.callJavaScriptMethod("addListenerForNativeApp",
                "position_changed",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(new InternalOnPositionChangedListener() {
                    @Override
                    public void onPositionChanged(Position previousPosition, Position newPosition) {
                        // A null new position is passed on unchanged; only a real position is
                        // flagged as the current location before any listener sees it. The
                        // listener given at registration is called first, then the API listeners
                        // in the order they were added.
                        if (newPosition != null) {
                            newPosition.setIsCurrentLocation(true);
                        }

                        // The listener passed in here
                        onPositionChangedListener.onPositionChanged(newPosition);

                        // For any listeners attached through the API
                        for (UserPositionManager.OnPositionChangedListener currentOnPositionChangedListener : onPositionChangedListeners) {
                            // Iterates the live ArrayList, so a listener that registers or removes
                            // position listeners from inside this callback triggers
                            // ConcurrentModificationException.
                            currentOnPositionChangedListener.onPositionChanged(newPosition);
                        }
                    }
                }, InternalOnPositionChangedListener.class),
                randomUUID);
    }

    @Override
    public void registerOnClosestBeaconChangedListener(final UserPositionManager.OnClosestBeaconChangedListener onClosestBeaconChangedListener) {
        // Duplicates are allowed; the list keeps insertion order.
        onClosestBeaconChangedListeners.add(onClosestBeaconChangedListener);
    }

    @Override
    public void removeOnClosestBeaconChangedListener(UserPositionManager.OnClosestBeaconChangedListener onClosestBeaconChangedListener) {
        onClosestBeaconChangedListeners.remove(onClosestBeaconChangedListener);
    }

    public List<UserPositionManager.OnClosestBeaconChangedListener> getOnClosestBeaconChangedListeners() {
        // Returns the live list, so other code reading it sees registrations and removals as they
        // happen.
        return onClosestBeaconChangedListeners;
    }

    // Returns securityTypeDisplayText
    @Override
    public String getSecurityTypeDisplayText(String securityCategoryId, String securityTypeId) throws IllegalArgumentException {
        // Throws IllegalArgumentException through getSecurityCategoryForId when the category id is
        // unknown.
        SecurityCategory securityCategory = getSecurityCategoryForId(securityCategoryId);
        // Types are matched by id in list order, and the first match's display text is returned.
        for (SecurityType securityType : securityCategory.getTypes()) {
            if (securityType.getId().equals(securityTypeId)) {
                return securityType.getDisplayText();
            }
        }
        // Reached only when the category exists but none of its types has this id.
        throw new IllegalArgumentException("Unrecognized securityTypeId [" + securityTypeId + "]");
    }

    /**
     * First match by id wins; a null securityCategoryId matches nothing and so ends in the
     * exception rather than a null return.
     */
    private SecurityCategory getSecurityCategoryForId(String securityCategoryId) throws IllegalArgumentException {
        SecurityCategory securityCategory = null;
        for (SecurityCategory searchingSecurityCategory : securityCategories) {
            if (searchingSecurityCategory.getId().equals(securityCategoryId)) {
                securityCategory = searchingSecurityCategory;
                break;
            }
        }
        if (securityCategory == null) {
            throw new IllegalArgumentException("Unrecognized securityCategoryId [" + securityCategoryId + "]");
        }
        return securityCategory;
    }

    @Override
    public String toString() {
        // Uses the id inherited from DefaultLocation, for example "Venue: [ABC]".
        return String.format("Venue: [%s]", id);
    }

    /**
     * Gson adapter that builds a venue from the JavaScript side's JSON; it needs the JavaScript
     * environment so the proxies it creates can call back into that context.
     */
    public static class DefaultVenueDeserializer extends TypeAdapter<DefaultVenue> {

        /**
         * Shared by every proxy this deserializer creates: the venue's own proxy and the search
         * and POI database objects.
         */
        private JavaScriptEnvironment javaScriptEnvironment;

        public DefaultVenueDeserializer(JavaScriptEnvironment javaScriptEnvironment) {
            this.javaScriptEnvironment = javaScriptEnvironment;
        }

        /**
         * Reads the "search" object and keeps only its "uuid"; all other members are skipped, and
         * without a uuid the result is null. If uuid repeats, the last one builds the object.
         */
        private DefaultSearch readSearch(JsonReader jsonReader) throws IOException {
            DefaultSearch result = null;
            jsonReader.beginObject();
            {
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    if (name.equals("uuid")) {
                        final String javaScriptReferenceToJavaProxyObject = jsonReader.nextString(); // pass uuid as "javaScriptReferenceToJavaProxyObject"
                        result = new DefaultSearch(javaScriptEnvironment, javaScriptReferenceToJavaProxyObject);
                    }
                    else {
                        jsonReader.skipValue();
                    }
                }
            }
            jsonReader.endObject();
            return result;
        }

        /**
         * Same shape as readSearch: only the inner "uuid" is used to build the POI database proxy.
         */
        private DefaultPOIDatabase readPoiDatabase(JsonReader jsonReader) throws IOException {
            DefaultPOIDatabase result = null;
            jsonReader.beginObject();
            {
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    if (name.equals("uuid")) {
                        final String javaScriptReferenceToJavaProxyObject = jsonReader.nextString(); // pass uuid as "javaScriptReferenceToJavaProxyObject"
                        result = new DefaultPOIDatabase(javaScriptEnvironment, javaScriptReferenceToJavaProxyObject);
                    }
                    else {
                        jsonReader.skipValue();
                    }
                }
            }
            jsonReader.endObject();
            return result;
        }

        /**
         * A fresh Gson with the building adapter registered reads the whole JSON array in place
         * from the shared reader.
         */
        private DefaultBuilding[] readBuildings(JsonReader jsonReader) {
            Gson buildingsGson = new GsonBuilder().registerTypeAdapter(DefaultBuilding.class, new DefaultBuilding.DefaultBuildingDeserializer()).create();
            DefaultBuilding[] buildings = buildingsGson.fromJson(jsonReader, DefaultBuilding[].class);
            return buildings;
        }

        private DefaultBeaconRegion[] readBeaconRegions(JsonReader jsonReader) {
            Gson beaconRegionsGson = new GsonBuilder().registerTypeAdapter(DefaultBeaconRegion.class, new DefaultBeaconRegion.DefaultBeaconRegionDeserializer()).create();
            DefaultBeaconRegion[] beaconRegions = beaconRegionsGson.fromJson(jsonReader, DefaultBeaconRegion[].class);
            return beaconRegions;
        }

        /**
         * Same Gson-per-call pattern, with the beacon adapter registered.
         */
        private List<Beacon> readBeacons(JsonReader jsonReader) {
            Gson beaconsGson = new GsonBuilder().registerTypeAdapter(Beacon.class, new Beacon.BeaconDeserializer()).create();
            Beacon[] beacons = beaconsGson.fromJson(jsonReader, Beacon[].class);
            // Arrays.asList keeps the array as backing store, giving a fixed-size list.
            List<Beacon> beaconList = Arrays.asList(beacons);
            return beaconList;
        }

        /**
         * Categories are read with their own adapter; the fixed-size list then replaces the
         * venue's initially empty ArrayList.
         */
        private List<SecurityCategory> readSecurityCategories(JsonReader jsonReader) throws IOException {
            Gson securityCategoriesGson = new GsonBuilder().registerTypeAdapter(SecurityCategory.class, new SecurityCategory.SecurityCategoryDeserializer()).create();
            SecurityCategory[] securityCategories = securityCategoriesGson.fromJson(jsonReader, SecurityCategory[].class);
            List<SecurityCategory> securityCategoryList = Arrays.asList(securityCategories);
            return securityCategoryList;
        }

        /**
         * Expects a JSON array of strings; a non-string element makes nextString throw
         * IllegalStateException.
         */
        private List<String> readSelectorOrder(JsonReader jsonReader) throws IOException {
            List<String> selectorOrder = new ArrayList<String>();
            jsonReader.beginArray();
            {
                while(jsonReader.hasNext()) {
                    String currentBuildingId = jsonReader.nextString();
                    selectorOrder.add(currentBuildingId);
                }
            }
            jsonReader.endArray();
            return selectorOrder;
        }

        /**
         * Used for "venueCenter"; the position adapter decides how the nested object is parsed.
         */
        private Position readPosition(JsonReader jsonReader) {
            Gson positionGson = new GsonBuilder().registerTypeAdapter(Position.class, new Position.PositionDeserializer()).create();
            Position position = positionGson.fromJson(jsonReader, Position.class);
            return position;
        }

        /**
         * Every property in the object is consumed before endObject, either by DefaultLocation, by
         * readProperty, or by skipValue for unknown names.
         */
        @Override
        public DefaultVenue read(JsonReader jsonReader) throws IOException {
            DefaultVenue result = new DefaultVenue();

            jsonReader.beginObject();

            {
                while (jsonReader.hasNext()) {
                    // Read into venue based on name of property
                    String name = jsonReader.nextName();
                    // The parent gets first refusal, so a property name DefaultLocation handles
                    // never reaches readProperty even if readProperty also knows it.
                    boolean handledByParent = DefaultLocation.deserialize(jsonReader, name, (DefaultLocation)result);
                    if (handledByParent == false) {
                        // readProperty must consume exactly one value for each name, otherwise the
                        // next nextName call would fail.
                        readProperty(name, result, jsonReader);
                    }
                }
            }

            jsonReader.endObject();
            return result;
        }

        /**
         * Each branch consumes the value for its property; assigning twice from a repeated
         * property means the last occurrence wins.
         */
        protected void readProperty(String propertyName, DefaultVenue result, JsonReader jsonReader) throws IOException {
            if (propertyName.equals("defaultBuildingId")) {
                String defaultBuildingId = jsonReader.nextString();
                result.defaultBuildingId = defaultBuildingId;
            }
            else if (propertyName.equals("venueCenter")) {
                Position venueCenterPosition = readPosition(jsonReader);
                result.venueCenter = venueCenterPosition;
            }
            else if (propertyName.equals("venueRadius")) {
                double venueRadius = jsonReader.nextDouble();
                result.venueRadius = venueRadius;
            }
            else if (propertyName.equals("search")) {
                DefaultSearch search = readSearch(jsonReader);
                result.search = search;
            }
            else if (propertyName.equals("poiDatabase")) {
                DefaultPOIDatabase poiDatabase = readPoiDatabase(jsonReader);
                result.poiDatabase = poiDatabase;
            }
            else if (propertyName.equals("uuid")) {
                String javaScriptReferenceToJavaProxyObject = jsonReader.nextString();
                // The venue itself is passed so the proxy can route JavaScript callbacks back to
                // this object.
                result.javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, result, 0, javaScriptReferenceToJavaProxyObject);
            }
            /**
             * Buildings
             */
            else if (propertyName.equals("buildings")) {
                DefaultBuilding[] buildings = readBuildings(jsonReader);
                result.buildings = buildings;
            }
            else if (propertyName.equals("beacons")) {
                List<Beacon> beacons = readBeacons(jsonReader);
                result.beacons = beacons;
            }
            /**
             * Beacon Regions
             */
            else if (propertyName.equals("beaconRegions")) {
                DefaultBeaconRegion[] beaconRegions = readBeaconRegions(jsonReader);
                result.beaconRegions = beaconRegions;
            }
            // The airport code is used as the venue label
            else if (propertyName.equals("airportCode")) {
                result.label = jsonReader.nextString();
            }
            else if (propertyName.equals("selectorOrder")) {
                List<String> selectorOrder = readSelectorOrder(jsonReader);
                result.selectorOrder = selectorOrder;
            }
            else if (propertyName.equals("enableGrab")) {
                boolean enableGrab = jsonReader.nextBoolean();
                result.enableGrab = enableGrab;
            }
            else if (propertyName.equals("securityCategories")) {
                // Replaces the default empty list, so security lookups and JSON building use the
                // deserialized categories from here on.
                List<SecurityCategory> securityCategoryList = readSecurityCategories(jsonReader);
                result.securityCategories = securityCategoryList;
            }
            else {
                // Skip any unknown fields
                jsonReader.skipValue();
            }
        }

        /**
         * Only reading is supported; any attempt to serialize a venue with this adapter fails with
         * IOException.
         */
        @Override
        public void write(JsonWriter jsonWriter, DefaultVenue value) throws IOException {
            throw new IOException("Shouldn't get here");
        }
    }
}
