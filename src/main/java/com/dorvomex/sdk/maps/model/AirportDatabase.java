/*
 * Keeps an older airport-named API working by forwarding every public call to a VenueDatabase that
 * each instance creates for itself. Each public method wraps the caller's legacy listeners in
 * private adapters that implement the matching VenueDatabase listener interfaces, then hands those
 * adapters to the delegate. When the delegate calls back, the adapter calls the legacy listener
 * with the same arguments. Callbacks that carry a Venue first pass it through venue2Airport, which
 * builds an Airport whose methods all forward to that Venue. The listener bundles fill in defaults
 * when they are constructed: progress is logged, failure throws an Error and the initial view is
 * ignored, while completion has no default.
 */
package com.dorvomex.sdk.maps.model;

import android.content.res.Resources;
import android.view.View;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.ibeacon.BeaconReading;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.List;
import java.util.Locale;

/**
 * @deprecated use the {@link VenueDatabase} class
 */
@Deprecated
public class AirportDatabase {

    /**
     * One delegate per AirportDatabase, built by the field initializer so that both constructors
     * have it before their bodies run. Every public method here, close included, acts on this
     * instance, and no shown code ever reassigns it.
     */
    private VenueDatabase venueDatabaseDelegate = new VenueDatabase();

    /**
     * @deprecated use the {@link VenueDatabase} class
     */
    @Deprecated
    public AirportDatabase() {
    }

    /**
     * @deprecated use the {@link VenueDatabase} class
     */
    @Deprecated
    public AirportDatabase(JavaScriptEnvironment javaScriptEnvironment) {
    }

    /**
     * @deprecated use the {@link #isVersionOfVenueAvailableOnDevice} method of {@link VenueDatabase}
     */
    @Deprecated
    public void isAirportAvailableOnDevice(String airportId,
                                           String airportVersion,
                                           OnIsAirportAvailableOnDeviceListener onIsAirportAvailableOnDeviceListener) {
        // The result comes back only through the listener, not as a return value. The adapter
        // relays the delegate's boolean for this id and version to onIsAirportAvailableOnDevice
        // without changing it.
        venueDatabaseDelegate.isVersionOfVenueAvailableOnDevice(airportId,
                airportVersion,
                new OnIsVersionOfVenueAvailableOnDeviceListener_Adapter(onIsAirportAvailableOnDeviceListener));
    }

    /**
     * @deprecated use the {@link #isVenueAvailableOnDevice} method of {@link VenueDatabase}
     */
    @Deprecated
    public void isVenueAvailableOnPhone(String airportId,
                                        OnIsVenueAvailableOnPhoneListener onIsVenueAvailableOnPhoneListener) {
        // Follows the same pattern without a version argument. The adapter relays the delegate's
        // boolean to the legacy onIsVenueAvailableOnPhone callback.
        venueDatabaseDelegate.isVenueAvailableOnDevice(airportId,
                new OnIsVenueAvailableOnDeviceListener_Adapter(onIsVenueAvailableOnPhoneListener));
    }

    /**
     * @deprecated use the {@link #getLatestAssetVersion} method of {@link VenueDatabase}
     */
    @Deprecated
    public void getLatestAssetVersion(String airportSlug,
                                      OnGetLatestAssetVersionListener onGetLatestAssetVersionListener) {
        // The adapter passes the version string and the error message through exactly as the
        // delegate gives them. No defaulting or checking happens on this path, so the caller must
        // inspect errorMessage itself.
        venueDatabaseDelegate.getLatestAssetVersion(airportSlug,
                new OnGetLatestAssetVersionListener_Adapter(onGetLatestAssetVersionListener));
    }

    /**
     * @deprecated use the {@link #listVenues} method of {@link VenueDatabase}
     */
    @Deprecated
    public void listAirports(final OnListAirportsListener onListAirportsListener) {
        // Adapts the simpler listener onto the error-reporting overload. The message is dropped
        // and a null array is replaced, so the legacy listener is called with an array and never
        // with null.
        OnListAirportsWithErrorListener onListAirportsWithErrorListener = new OnListAirportsWithErrorListener() {
            @Override
            public void onListAirports(VenueInfo[] venueInfos, String errorMessage) {
                // When the delegate reports null, a zero-length array is passed on instead, so
                // legacy code can loop over the result without a null check. An error and an empty
                // listing then look the same to this listener.
                if (venueInfos == null) {
                    venueInfos = new VenueInfo[0];
                }
                // Only the array reaches the simpler listener; the errorMessage argument stops
                // here.
                onListAirportsListener.onListAirports(venueInfos);
            }
        };
        // Calls the two-argument overload, which does the wrapping for the delegate, so both
        // listing paths share the same adapter class.
        listAirports(onListAirportsWithErrorListener);
    }

    /**
     * @deprecated use the {@link #listVenues} method of {@link VenueDatabase}
     */
    @Deprecated
    public void listAirports(OnListAirportsWithErrorListener onListAirportsWithErrorListener) {
        // The adapter renames onListVenues to onListAirports and forwards both arguments. This
        // overload therefore sees null arrays and error messages exactly as the delegate produced
        // them.
        venueDatabaseDelegate.listVenues(new OnListVenuesWithErrorListener_Adapter(onListAirportsWithErrorListener));
    }

    /**
     * @deprecated use the {@link #listVenues} method of {@link VenueDatabase}
     */
    @Deprecated
    public void listAirports(final OnListAirportsListener onListAirportsListener,
                             String appId) {
        // Forwards to the single-listener overload, so the result gets the same
        // null-to-empty-array handling.
        listAirports(onListAirportsListener);
    }

    /**
     * @deprecated use the {@link #loadVenue} method of {@link VenueDatabase}
     */
    @Deprecated
    public void loadAirport(String airportId,
                            final OnLoadAirportListener onLoadAirportListener) {

        // Only the completion slot is filled. The failure and progress slots keep whatever
        // VenueDatabase.OnLoadVenueListeners starts with, because this overload has no legacy
        // listeners for them.
        VenueDatabase.OnLoadVenueListeners onLoadVenueListeners = new VenueDatabase.OnLoadVenueListeners();
        // The adapter converts the loaded Venue with venue2Airport before it calls onLoadAirport.
        onLoadVenueListeners.loadCompletedListener = new OnLoadVenueListener_Adapter(onLoadAirportListener);
        // The id reaches loadVenue as passed, and the outcome arrives only through the completion
        // adapter.
        venueDatabaseDelegate.loadVenue(airportId, onLoadVenueListeners);

    }

    /**
     * @deprecated use the {@link #loadVenue} method of {@link VenueDatabase}
     */
    @Deprecated
    public void loadAirport(String airportId,
                            OnLoadAirportListeners onLoadAirportListeners) {

        // A fresh delegate bundle is built on each call, and each of the three legacy slots is
        // copied into it inside its own adapter.
        VenueDatabase.OnLoadVenueListeners onLoadVenueListeners = new VenueDatabase.OnLoadVenueListeners();
        // OnLoadAirportListeners gives loadCompletedListener no default, so it is wrapped in
        // whatever state the caller left it.
        onLoadVenueListeners.loadCompletedListener = new OnLoadVenueListener_Adapter(onLoadAirportListeners.loadCompletedListener);
        // These two slots hold the defaults from OnLoadAirportProgressListeners unless the caller
        // replaced them. Wrapping them puts the legacy defaults in place of the VenueDatabase
        // bundle's own, so an unhandled failure ends in the Error from defaultLoadFailedListener.
        onLoadVenueListeners.loadFailedListener = new OnLoadFailedListener_Adapter(onLoadAirportListeners.loadFailedListener);
        onLoadVenueListeners.loadProgressListener = new OnLoadProgressListener_Adapter(onLoadAirportListeners.loadProgressListener);
        // The delegate starts the load with the id as given; results flow back through the three
        // adapters set above.
        venueDatabaseDelegate.loadVenue(airportId, onLoadVenueListeners);

    }

    /**
     * @deprecated use the {@link #downloadLatestVenue} method of {@link VenueDatabase}
     */
    @Deprecated
    public void downloadLatestAirport(String airportSlug,
                                      OnLoadAirportListeners onLoadAirportListeners) {
        // Built the same way as in the bundle overload of loadAirport. The only difference is the
        // final call, which is downloadLatestVenue with a slug rather than loadVenue with an id.
        VenueDatabase.OnLoadVenueListeners onLoadVenueListeners = new VenueDatabase.OnLoadVenueListeners();
        onLoadVenueListeners.loadCompletedListener = new OnLoadVenueListener_Adapter(onLoadAirportListeners.loadCompletedListener);
        onLoadVenueListeners.loadFailedListener = new OnLoadFailedListener_Adapter(onLoadAirportListeners.loadFailedListener);
        onLoadVenueListeners.loadProgressListener = new OnLoadProgressListener_Adapter(onLoadAirportListeners.loadProgressListener);
        // The slug reaches the delegate unchanged.
        venueDatabaseDelegate.downloadLatestVenue(airportSlug, onLoadVenueListeners);
    }

    /**
     * @deprecated use the {@link #loadVenueAndMap} method of {@link VenueDatabase}
     */
    @Deprecated
    public void loadAirportAndMap(String airportId,
                                  String mapId,
                                  OnLoadAirportAndMapListeners onLoadAirportAndMapListeners) {

        // Four slots are mapped, each through its own adapter. Completion goes through
        // OnLoadCompletedListener_Adapter, which converts the Venue to an Airport, while the other
        // three pass their arguments straight through.
        VenueDatabase.OnLoadVenueAndMapListeners onLoadVenueAndMapListeners = new VenueDatabase.OnLoadVenueAndMapListeners();
        onLoadVenueAndMapListeners.loadCompletedListener = new OnLoadCompletedListener_Adapter(onLoadAirportAndMapListeners.loadCompletedListener);
        // Unless the caller overrides it, this slot carries the no-op default that the
        // OnLoadAirportAndMapListeners constructor sets.
        onLoadVenueAndMapListeners.loadedInitialViewListener = new OnLoadedInitialViewListener_Adapter(onLoadAirportAndMapListeners.loadedInitialViewListener);
        // Unless replaced, this is the throwing default, so a failed load raises an Error from
        // inside the delegate's callback.
        onLoadVenueAndMapListeners.loadFailedListener = new OnLoadFailedListener_Adapter(onLoadAirportAndMapListeners.loadFailedListener);
        onLoadVenueAndMapListeners.loadProgressListener = new OnLoadProgressListener_Adapter(onLoadAirportAndMapListeners.loadProgressListener);
        // The id and mapId both go to the delegate as given, with no checking here.
        venueDatabaseDelegate.loadVenueAndMap(airportId, mapId, onLoadVenueAndMapListeners);

    }

    /**
     * @deprecated use the {@link #resumeLoadVenueAndMap} method of {@link VenueDatabase}
     */
    @Deprecated
    public void resumeLoadAirportAndMap() {
        // Forwards directly. Nothing in this class tracks whether a load is in progress, so
        // whether resuming makes sense is decided by the delegate.
        venueDatabaseDelegate.resumeLoadVenueAndMap();
    }

    /**
     * @deprecated use the {@link #close} method of {@link VenueDatabase}
     */
    @Deprecated
    public void close() {
        // Closes the delegate this instance owns. Because the field is not reassigned, any later
        // call on this object still goes to that same delegate.
        venueDatabaseDelegate.close();
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    public interface OnIsAirportAvailableOnDeviceListener {
        void onIsAirportAvailableOnDevice(boolean isAirportCompleteOnDisk);
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    public interface OnIsVenueAvailableOnPhoneListener {
        void onIsVenueAvailableOnPhone(boolean isAirportCompleteOnDisk);
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    public interface OnGetLatestAssetVersionListener {
        void onGetLatestAssetVersion(String assetVersion,
                                     String errorMessage);
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    public interface OnListAirportsListener {
        void onListAirports(VenueInfo[] airports);
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    public interface OnListAirportsWithErrorListener  {
        void onListAirports(VenueInfo[] airports, String errorMessage);
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    public interface OnLoadAirportListener {
        /**
         * Receives a wrapper built by venue2Airport from the loaded Venue, not the Venue itself.
         */
        void onLoadAirport(Airport airport);
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    public static class OnLoadAirportListeners extends OnLoadAirportProgressListeners {
        /**
         * No default is assigned here, so this slot starts null, unlike the progress and failure
         * slots inherited from the base bundle.
         */
        public OnLoadAirportListener loadCompletedListener;
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    /*
     You may specify the listener to handle when the airport data has loaded.
      */
    public interface OnLoadCompletedListener {
        /**
         * The Airport here is a venue2Airport wrapper. The map, view, floor and marker arrive
         * exactly as the delegate supplied them.
         */
        void onLoadCompleted(Airport airport,
                             Map map,
                             MapView mapView,
                             Floor basemapFloor,
                             Marker airportMarker);
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    public interface OnLoadedInitialViewListener {
        void onLoadedInitialView(View initialView);
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    /*
     You may specify the listener to handle the loading progress.
     Otherwise, the default logs the loading progress.
     */
    public interface OnLoadProgressListener {
        /**
         * Integer rather than int, so the value may be null; the default listener prints a null
         * value as the text null.
         */
        void onLoadProgress(Integer percentComplete);
    }

    /**
     * Default for the initial-view slot. It accepts the view and does nothing, so callers that
     * don't care about it need not supply a listener.
     */
    private static OnLoadedInitialViewListener defaultLoadedInitialViewListener() {
        OnLoadedInitialViewListener onLoadedInitialViewListener =
                new OnLoadedInitialViewListener() {
                    @Override
                    public void onLoadedInitialView(View view) {
                    }
                };
        return onLoadedInitialViewListener;
    }

    /**
     * Default for the progress slot. Each report becomes one debug log line.
     */
    private static OnLoadProgressListener defaultLoadProgressListener() {
        OnLoadProgressListener defaultLoadProgressListener =
                new OnLoadProgressListener() {
                    @Override
                    public void onLoadProgress(Integer percentComplete) {
                        // The %% produces a literal percent sign, so 42 becomes "Airport loading
                        // 42% complete". Locale.getDefault() controls how the digits are
                        // formatted.
                        String message = String.format(Locale.getDefault(), "Airport loading %d%% complete", percentComplete);
                        Logger.debug(message);
                    }
                };
        return defaultLoadProgressListener;
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    public interface OnLoadFailedListener {
        void onLoadFailed(String errorMessage);
    }

    /**
     * Default for the failure slot. It does not recover; it turns the message into a thrown Error.
     */
    private static OnLoadFailedListener defaultLoadFailedListener() {
        OnLoadFailedListener onLoadFailedListener = new OnLoadFailedListener() {
            @Override
            public void onLoadFailed(String errorMessage) {
                // Error is not a subclass of Exception, so catch (Exception) blocks on the calling
                // path do not stop it. It propagates up the thread that invoked the failure
                // callback.
                throw new Error(errorMessage);
            }
        };
        return onLoadFailedListener;
    }

    /**
     * Base for both listener bundles. Its constructor runs through each subclass's implicit
     * super() before the subclass body, so every bundle starts with the logging progress listener
     * and the throwing failure listener already set.
     */
    private static class OnLoadAirportProgressListeners {
        /**
         * Starts as the logging default; callers may assign their own before passing the bundle
         * in.
         */
        public OnLoadProgressListener loadProgressListener;
        /**
         * Starts as the throwing default; assign a listener here to handle failures without an
         * Error.
         */
        public OnLoadFailedListener loadFailedListener;
        public OnLoadAirportProgressListeners() {
            // The default progress listener is used unless the caller assigns its own.
            this.loadProgressListener = defaultLoadProgressListener();

            // The default load failed listener throws an Error carrying the message.
            this.loadFailedListener = defaultLoadFailedListener();
        }
    }

    /**
     * @deprecated use the {@link VenueDatabase class}
     */
    @Deprecated
    public static class OnLoadAirportAndMapListeners extends OnLoadAirportProgressListeners {
        /**
         * Has no default and starts null.
         */
        public OnLoadCompletedListener loadCompletedListener;
        public OnLoadedInitialViewListener loadedInitialViewListener;

        /**
         * By the time this body runs, the implicit super() has filled the progress and failure
         * slots. A new bundle therefore has three defaults and a null completion slot.
         */
        public OnLoadAirportAndMapListeners() {
            // The default initial view listener is used unless the caller assigns its own.
            this.loadedInitialViewListener = defaultLoadedInitialViewListener();
        }
    }

    /**
     * An inner, non-static class like the other adapters. The adapters that convert venues need
     * the enclosing instance to reach venue2Airport.
     */
    private class OnIsVersionOfVenueAvailableOnDeviceListener_Adapter implements VenueDatabase.OnIsVersionOfVenueAvailableOnDeviceListener {

        /**
         * The legacy listener, stored as given and called once for each result the delegate
         * reports.
         */
        OnIsAirportAvailableOnDeviceListener delegate;

        public OnIsVersionOfVenueAvailableOnDeviceListener_Adapter(OnIsAirportAvailableOnDeviceListener onIsAirportAvailableOnDeviceListener) {
            this.delegate = onIsAirportAvailableOnDeviceListener;
        }

        @Override
        public void onIsVenueAvailableOnDevice(boolean isVenueCompleteOnDisk) {
            // Only the method name differs; the boolean passes through unchanged.
            delegate.onIsAirportAvailableOnDevice(isVenueCompleteOnDisk);
        }
    }

    private class OnIsVenueAvailableOnDeviceListener_Adapter implements VenueDatabase.OnIsVenueAvailableOnDeviceListener {

        OnIsVenueAvailableOnPhoneListener delegate;

        public OnIsVenueAvailableOnDeviceListener_Adapter(OnIsVenueAvailableOnPhoneListener onIsVenueAvailableOnPhoneListener) {
            this.delegate = onIsVenueAvailableOnPhoneListener;
        }

        @Override
        public void onIsVenueAvailableOnPhone(boolean isVenueCompleteOnDisk) {
            // Relays the boolean with no conversion.
            delegate.onIsVenueAvailableOnPhone(isVenueCompleteOnDisk);
        }
    }

    private class OnLoadCompletedListener_Adapter implements VenueDatabase.OnLoadCompletedListener {

        /**
         * The caller's legacy completion listener, exactly as it was read from the bundle slot.
         */
        OnLoadCompletedListener delegate;

        public OnLoadCompletedListener_Adapter(OnLoadCompletedListener onLoadCompletedListener) {
            this.delegate = onLoadCompletedListener;
        }

        @Override
        public void onLoadCompleted(Venue venue,
                                    Map map,
                                    MapView mapView,
                                    Floor baseMapFloor,
                                    Marker airportMarker) {
            // A new Airport wrapper is built on each callback, so two loads of the same venue
            // produce distinct wrapper objects.
            Airport airport = venue2Airport(venue);
            // The remaining four arguments are handed over exactly as the delegate gave them.
            delegate.onLoadCompleted(airport, map, mapView, baseMapFloor, airportMarker);
        }
    }

    private class OnLoadProgressListener_Adapter implements VenueDatabase.OnLoadProgressListener {

        OnLoadProgressListener delegate;

        public OnLoadProgressListener_Adapter(OnLoadProgressListener onLoadProgressListener) {
            this.delegate = onLoadProgressListener;
        }

        @Override
        public void onLoadProgress(Integer percentComplete) {
            // The value passes through as is, null included, so the legacy listener sees exactly
            // what the delegate reported.
            delegate.onLoadProgress(percentComplete);
        }
    }

    private class OnLoadFailedListener_Adapter implements VenueDatabase.OnLoadFailedListener {

        OnLoadFailedListener delegate;

        public OnLoadFailedListener_Adapter(OnLoadFailedListener onLoadFailedListener) {
            this.delegate = onLoadFailedListener;
        }

        @Override
        public void onLoadFailed(String errorMessage) {
            // If the legacy slot still holds the default, this call throws the Error from
            // defaultLoadFailedListener back into the delegate's callback path.
            delegate.onLoadFailed(errorMessage);
        }
    }

    private class OnLoadedInitialViewListener_Adapter implements VenueDatabase.OnLoadedInitialViewListener {

        OnLoadedInitialViewListener delegate;

        public OnLoadedInitialViewListener_Adapter(OnLoadedInitialViewListener onLoadedInitialViewListener) {
            this.delegate = onLoadedInitialViewListener;
        }

        @Override
        public void onLoadedInitialView(View initialView) {
            // The view is relayed untouched; with the default listener nothing further happens.
            delegate.onLoadedInitialView(initialView);
        }
    }

    private class OnGetLatestAssetVersionListener_Adapter implements VenueDatabase.OnGetLatestAssetVersionListener {

        OnGetLatestAssetVersionListener delegate;

        public OnGetLatestAssetVersionListener_Adapter(OnGetLatestAssetVersionListener onGetLatestAssetVersionListener) {
            this.delegate = onGetLatestAssetVersionListener;
        }

        @Override
        public void onGetLatestAssetVersion(String assetVersion, String errorMessage) {
            // The version and error message are both forwarded without inspection.
            delegate.onGetLatestAssetVersion(assetVersion, errorMessage);
        }
    }

    private class OnListVenuesWithErrorListener_Adapter implements VenueDatabase.OnListVenuesWithErrorListener {

        OnListAirportsWithErrorListener delegate;

        public OnListVenuesWithErrorListener_Adapter(OnListAirportsWithErrorListener onListAirportsWithErrorListener) {
            this.delegate = onListAirportsWithErrorListener;
        }

        @Override
        public void onListVenues(VenueInfo[] venueInfos, String errorMessage) {
            // Null arrays are not replaced at this point; that happens only in the simpler
            // listAirports overload.
            delegate.onListAirports(venueInfos, errorMessage);
        }
    }

    private class OnLoadVenueListener_Adapter implements VenueDatabase.OnLoadVenueListener {

        OnLoadAirportListener delegate;

        public OnLoadVenueListener_Adapter(OnLoadAirportListener onLoadAirportListener) {
            this.delegate = onLoadAirportListener;
        }

        @Override
        public void onLoadVenue(Venue venue) {
            // Conversion happens here too, producing a fresh wrapper for each loaded venue.
            Airport airport = venue2Airport(venue);
            delegate.onLoadAirport(airport);
        }
    }

    /**
     * Builds a forwarding view rather than a copy. The anonymous Airport keeps the Venue
     * reference, so each getter reads from the Venue at call time and each action runs on that
     * Venue.
     */
    private Airport venue2Airport(Venue venue) {
        // The venue parameter is effectively final, which lets the anonymous class capture it.
        return new Airport() {

            /*
                Pass-thru implementation
             */

            @Override
            public String getSecurityTypeDisplayText(String isoTimestamp, String boardingOrRegularSecurity) throws IllegalArgumentException {
                // The throws clause only matches the Airport signature; whatever the Venue throws
                // passes straight out.
                return venue.getSecurityTypeDisplayText(isoTimestamp, boardingOrRegularSecurity);
            }

            // Some forwarding methods carry no @Override annotation, but they forward in the same
            // way as the annotated ones.
            public String getLabel() {
                return venue.getLabel();
            }

            public String getUberAccountId() {
                return venue.getUberAccountId();
            }

            public String getDefaultBuildingId() {
                return venue.getDefaultBuildingId();
            }

            public Building getDefaultBuilding() {
                return venue.getDefaultBuilding();
            }

            public double getVenueRadius() {
                return venue.getVenueRadius();
            }

            public Position getVenueCenter() {
                return venue.getVenueCenter();
            }

            @Override
            public List<Building> getBuildings() {
                return venue.getBuildings();
            }

            @Override
            public List<Floor> getDefaultFloors() {
                return venue.getDefaultFloors();
            }

            @Override
            public Building getGlobalBuildingIfExists() {
                return venue.getGlobalBuildingIfExists();
            }

            @Override
            public Building getFirstNonGlobalBuilding() {
                return venue.getFirstNonGlobalBuilding();
            }

            @Override
            public List<Building> getDisplayableBuildingsInSelectorOrder() {
                return venue.getDisplayableBuildingsInSelectorOrder();
            }

            @Override
            public String getFirstNonGlobalBuildingDefaultFloorId() {
                return venue.getFirstNonGlobalBuildingDefaultFloorId();
            }

            @Override
            public List<Floor> getFirstNonGlobalBuildingFloors() {
                return venue.getFirstNonGlobalBuildingFloors();
            }

            @Override
            public boolean getEnableGrab() {
                return venue.getEnableGrab();
            }

            @Override
            public List<SecurityCategory> getSecurityCategories() {
                return venue.getSecurityCategories();
            }

            // Beacon and region lists come back exactly as the Venue returns them.
            @Override
            public List<BeaconRegion> getBeaconRegions() {
                return venue.getBeaconRegions();
            }

            @Override
            public List<Beacon> getBeacons() {
                return venue.getBeacons();
            }

            @Override
            public boolean isPositioningAvailable() {
                return venue.isPositioningAvailable();
            }

            // Returns an Integer just as the Venue does, so a null from the Venue reaches the
            // caller unchanged.
            @Override
            public Integer getOrdinalForFloorId(String floorId) {
                return venue.getOrdinalForFloorId(floorId);
            }

            @Override
            public boolean supportsStepwiseDirections() {
                return venue.supportsStepwiseDirections();
            }

            @Override
            public POIDatabase poiDatabase() {
                return venue.poiDatabase();
            }

            public Search search() {
                return venue.search();
            }

            public Building getBuilding(String buildingId) {
                return venue.getBuilding(buildingId);
            }

            public Map addMap() {
                return venue.addMap();
            }

            @Override
            public void getVersions(final Venue.OnGetVersionsListener onGetVersionsListener) {
                // The caller's listener is handed to the Venue directly, so versions are reported
                // in Venue terms with no Airport conversion.
                venue.getVersions(onGetVersionsListener);
            }

            @Override
            public VenueDatabase getVenueDatabase() {
                return venue.getVenueDatabase();
            }

            @Override
            public void isLatLngInGeofence(LatLng queryLatLng, String floorId, Venue.OnIsLatLngInGeofenceListener onIsLatLngInGeofenceListener) {
                venue.isLatLngInGeofence(queryLatLng, floorId, onIsLatLngInGeofenceListener);
            }

            @Override
            public void buildingForLatLng(LatLng queryLatLng, Venue.OnBuildingForLatLngListener onBuildingForLatLngListener) {
                venue.buildingForLatLng(queryLatLng, onBuildingForLatLngListener);
            }

            @Override
            public void navigateFrom(Position startPosition, Position[] destinations, Venue.OnNavigateFromListener onNavigateFromListener) {
                venue.navigateFrom(startPosition, destinations, onNavigateFromListener);
            }

            @Override
            public void navigateUpdate(Position currentPosition, Position finalDestination, Venue.OnNavigateUpdateListener onNavigateUpdateListener) {
                venue.navigateUpdate(currentPosition, finalDestination, onNavigateUpdateListener);
            }

            @Override
            public void timeEstimate(Position startPosition, Position endPosition, Venue.OnTimeEstimateListener onTimeEstimateListener) {
                venue.timeEstimate(startPosition, endPosition, onTimeEstimateListener);
            }

            @Override
            public void removeNavigationLine() {
                venue.removeNavigationLine();
            }

            @Override
            public void getNavigationSegments(MapView mapView, Position startPosition, Position endPosition, Venue.OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                // getNavigationSegments maps onto the Venue's getNavigationDirectSegments with the
                // same arguments, so it yields direct segments rather than accessible ones.
                venue.getNavigationDirectSegments(mapView, startPosition, endPosition, onGetNavigationSegmentsListener, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void getNavigationSecurityCategoryIfExistsForFastestRoute(MapView mapView, Position startPosition, Position endPosition, List<SecurityCategory> searchSecurityCategories, Venue.OnGetSecurityCategoryForFastestRoute onGetSecurityCategoryForFastestRoute, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                venue.getNavigationSecurityCategoryIfExistsForFastestRoute(mapView, startPosition, endPosition, searchSecurityCategories, onGetSecurityCategoryForFastestRoute, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void getNavigationAccessibilityOptions(MapView mapView, Position startPosition, Position endPosition, Venue.OnGetAccessibilityOptions onGetAccessibilityOptions, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                venue.getNavigationAccessibilityOptions(mapView, startPosition, endPosition, onGetAccessibilityOptions, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void getNavigationAccessibilityOptions(MapView mapView, Position startPosition, Position endPosition, List<SecurityCategory> searchSecurityCategories, Venue.OnGetAccessibilityOptions onGetAccessibilityOptions, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                // Each overload in this group forwards to the Venue method with the same name and
                // parameter list, with security categories passed unchanged.
                venue.getNavigationAccessibilityOptions(mapView, startPosition, endPosition, searchSecurityCategories, onGetAccessibilityOptions, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void getNavigationDirectSegments(MapView mapView, Position startPosition, Position endPosition, Venue.OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                venue.getNavigationDirectSegments(mapView, startPosition, endPosition, onGetNavigationSegmentsListener, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void getNavigationAccessibleSegments(MapView mapView, Position startPosition, Position endPosition, Venue.OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                venue.getNavigationAccessibleSegments(mapView, startPosition, endPosition, onGetNavigationSegmentsListener, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void getNavigationDirectSegments(MapView mapView, Position startPosition, Position endPosition, List<SecurityCategory> searchSecurityCategories, Venue.OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                venue.getNavigationDirectSegments(mapView, startPosition, endPosition, searchSecurityCategories, onGetNavigationSegmentsListener, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void getNavigationAccessibleSegments(MapView mapView, Position startPosition, Position endPosition, List<SecurityCategory> searchSecurityCategories, Venue.OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                venue.getNavigationAccessibleSegments(mapView, startPosition, endPosition, searchSecurityCategories, onGetNavigationSegmentsListener, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void showNavigationDirect(MapView mapView, Position startPosition, Position endPosition, List<SecurityCategory> searchSecurityCategories, Venue.OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                venue.showNavigationDirect(mapView, startPosition, endPosition, searchSecurityCategories, onGetNavigationSegmentsListener, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void showNavigationAccessible(MapView mapView, Position startPosition, Position endPosition, List<SecurityCategory> searchSecurityCategories, Venue.OnGetNavigationSegmentsListener onGetNavigationSegmentsListener, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                venue.showNavigationAccessible(mapView, startPosition, endPosition, searchSecurityCategories, onGetNavigationSegmentsListener, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void showNavigationDirectAsPrimaryAndAccessibleAsSecondary(MapView mapView, Position startPosition, Position endPosition, List<SecurityCategory> searchSecurityCategories, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                // This form takes no success listener, so only failures come back to the caller.
                venue.showNavigationDirectAsPrimaryAndAccessibleAsSecondary(mapView, startPosition, endPosition, searchSecurityCategories, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void showNavigationAccessibleAsPrimaryAndDirectAsSecondary(MapView mapView, Position startPosition, Position endPosition, List<SecurityCategory> searchSecurityCategories, Venue.OnGetNavigationSegmentsFailureListener onGetNavigationSegmentsFailureListener) {
                venue.showNavigationAccessibleAsPrimaryAndDirectAsSecondary(mapView, startPosition, endPosition, searchSecurityCategories, onGetNavigationSegmentsFailureListener);
            }

            @Override
            public void showNextNavigationSegment() {
                venue.showNextNavigationSegment();
            }

            @Override
            public void showNavigationSegmentAt(int ordinal) {
                // The ordinal goes to the Venue without a range check here.
                venue.showNavigationSegmentAt(ordinal);
            }

            @Override
            public void showPreviousNavigationSegment() {
                venue.showPreviousNavigationSegment();
            }

            @Override
            public void setPositioningSensorAlgorithmConstant(Integer positioningSensorAlgorithmConstant) {
                venue.setPositioningSensorAlgorithmConstant(positioningSensorAlgorithmConstant);
            }

            @Override
            public void recordPositionSensorReading(LatLng latLng, Double altitudeM, String timestampISO, Double confidenceRadiusM) {
                // Sensor values go to the Venue untouched, including null Double fields.
                venue.recordPositionSensorReading(latLng, altitudeM, timestampISO, confidenceRadiusM);
            }

            @Override
            public void clearPosition() {
                venue.clearPosition();
            }

            @Override
            public void registerOnPositionChangedListener(UserPositionManager.OnPositionChangedListener onPositionChangedListener) {
                // The listener is registered on the Venue itself; the wrapper keeps no list of its
                // own.
                venue.registerOnPositionChangedListener(onPositionChangedListener);
            }

            @Override
            public void registerOnPositionStateChangedListener(UserPositionManager.OnPositionStateChangedListener onPositionStateChangedListener) {
                venue.registerOnPositionStateChangedListener(onPositionStateChangedListener);
            }

            @Override
            public void registerOnClosestBeaconChangedListener(UserPositionManager.OnClosestBeaconChangedListener onClosestBeaconChangedListener) {
                venue.registerOnClosestBeaconChangedListener(onClosestBeaconChangedListener);
            }

            @Override
            public void processBeaconReadings(BeaconReading[] beaconReadings) {
                venue.processBeaconReadings(beaconReadings);
            }

            @Override
            public void removeOnPositionChangedListener(UserPositionManager.OnPositionChangedListener onPositionChangedListener) {
                // Removal also goes straight to the Venue, matching the registrations above.
                venue.removeOnPositionChangedListener(onPositionChangedListener);
            }

            @Override
            public void removeOnPositionStateChangedListener(UserPositionManager.OnPositionStateChangedListener onPositionStateChangedListener) {
                venue.removeOnPositionStateChangedListener(onPositionStateChangedListener);
            }

            @Override
            public void removeOnClosestBeaconChangedListener(UserPositionManager.OnClosestBeaconChangedListener onClosestBeaconChangedListener) {
                venue.removeOnClosestBeaconChangedListener(onClosestBeaconChangedListener);
            }

            @Override
            public String getId() {
                // From here on, identity and descriptive fields are read from the Venue on each
                // call instead of from a snapshot.
                return venue.getId();
            }

            @Override
            public String getName() {
                return venue.getName();
            }

            @Override
            public String getDetails() {
                return venue.getDetails();
            }

            @Override
            public boolean hasDetails() {
                return venue.hasDetails();
            }

            @Override
            public String getNameWithOptionalDetails(Resources resources) {
                // Resources is passed straight through for the Venue to build the text; the
                // wrapper adds nothing.
                return venue.getNameWithOptionalDetails(resources);
            }

            @Override
            public String getAddress() {
                return venue.getAddress();
            }

            @Override
            public String getWebsite() {
                return venue.getWebsite();
            }

            @Override
            public String getPhone() {
                return venue.getPhone();
            }

            @Override
            public String getCategory() {
                return venue.getCategory();
            }

            @Override
            public String getKeywords() {
                return venue.getKeywords();
            }

            @Override
            public String getAccess() {
                return venue.getAccess();
            }

            // Written as java.util.Map because the plain name Map in this package refers to the
            // map type used in the load callbacks.
            @Override
            public java.util.Map<String, String> getAttributes() {
                // The object the Venue returns is handed back directly, with nothing wrapped
                // around it.
                return venue.getAttributes();
            }
        };

    }
}
