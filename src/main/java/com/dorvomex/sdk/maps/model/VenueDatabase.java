/*
 * Gives Android code venue lookups and venue and map loading by forwarding each request to a
 * JavaScript object inside a pooled JavaScript environment, one environment per instance. The
 * constructor acquires the environment and, once it reports ready, builds the proxy object and
 * native data access, then sets the ready flag. Requests made before that point are queued as
 * OnReadyListener callbacks and replayed on the main thread. Each request turns its Java listener
 * into a JavaScript callback through the proxy, so results arrive asynchronously. Loading a venue
 * with its map takes two calls in order, loadVenueAndMap then resumeLoadVenueAndMap, and close
 * hands the environment back to the pool.
 */
package com.dorvomex.sdk.maps.model;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.configuration.NativeDataAccess;
import com.dorvomex.sdk.internal.maps.controller.MapViewController;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironmentPool;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.implementation.DefaultMap;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.implementation.JavaScriptMap;
import com.dorvomex.sdk.maps.implementation.JavaScriptMapView;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Venue Database interface. Provides access to available venues and ways to load them.
 *
 */
public class VenueDatabase {

    /**
     * Progress and failure listeners shared by every kind of venue load. The defaults log progress
     * at debug level and turn any failure into a thrown Error, so callers replace
     * loadFailedListener to handle failures without an exception.
     */
    public static class OnLoadVenueProgressListeners {
        public OnLoadProgressListener loadProgressListener = VenueDatabase.defaultLoadProgressListener();
        public OnLoadFailedListener loadFailedListener = VenueDatabase.defaultLoadFailedListener();
    }

    public static class OnLoadVenueListeners extends OnLoadVenueProgressListeners {
        /**
         * Has no default, so it must be assigned before the load completes, because the completion
         * handler calls it directly.
         */
        public OnLoadVenueListener loadCompletedListener;
    }

    public static class OnLoadVenueAndMapListeners extends OnLoadVenueProgressListeners {
        /**
         * Defaults to a listener that ignores the early map view.
         */
        public OnLoadedInitialViewListener  loadedInitialViewListener = VenueDatabase.defaultLoadedInitialViewListener();
        /**
         * Also has no default and is called directly once the venue and map finish loading, so it
         * must be set before then.
         */
        public OnLoadCompletedListener      loadCompletedListener;
    }

    public interface OnIsVersionOfVenueAvailableOnDeviceListener {
        void onIsVenueAvailableOnDevice(boolean found);
    }

    public interface OnIsVenueAvailableOnDeviceListener {
        void onIsVenueAvailableOnPhone(boolean availableOnPhone);
    }

    public interface OnGetInstallIdListener {
        void onGetInstallId(String value);
    }

    public interface OnGetLatestAssetVersionListener {
        void onGetLatestAssetVersion(String value, String exception);
    }

    public interface OnListVenuesWithErrorListener {
        void onListVenues(VenueInfo[] value, String exception);
    }

    public interface OnLoadVenueListener {
        void onLoadVenue(Venue venue);
    }

    private interface InternalOnLoadVenueListener {
        void onLoadVenue(Venue venue);
    }

    public interface OnLoadFailedListener {
        void onLoadFailed(String message);
    }

    public interface OnLoadProgressListener {
        void onLoadProgress(Integer percent);
    }

    @SuppressWarnings("unused")
    public interface OnLoadedInitialViewListener {
        /**
         *
         * @param mapView an opaque view that can be added to your app's view hierarchy, without
         *                the map data available for now.
         */
        void onLoadedInitialView(View mapView);
    }

    public interface OnLoadCompletedListener {
        void onLoadCompleted(Venue venue, Map map, MapView mapView, Floor floor, Marker marker);
    }

    /**
     * Shape of the JavaScript progress callback: a negative percent signals failure together with
     * message, and any other value is the progress.
     */
    private interface InternalOnLoadVenueProgressListener {
        void onLoadVenueProgress(Integer percent, String message, Integer exceptionKey);
    }

    /**
     * JavaScript class that the proxy object is bound to in the ready step of initialization.
     */
    private static final String JAVA_SCRIPT_CLASS = "dorvomex.maps.AirportDatabase";

    private transient NativeDataAccess nativeDataAccess;

    /**
     * Acquired from the pool in the constructor and released in close; each instance asks for its
     * own name.
     */
    private transient JavaScriptEnvironment javaScriptEnvironment;

    /**
     * Static counter shared by all instances; it is used only to give each acquired environment a
     * distinct name.
     */
    private static int venueDatabaseCount = 0;

    /**
     * Requests made before ready are held here in registration order until ready() replays them.
     */
    private final ArrayList<OnReadyListener> onReadyListeners = new ArrayList<>();
    /**
     * Set once by ready(); after that, registerOnReadyListener runs requests at once instead of
     * queuing them.
     */
    private boolean ready = false;
    /**
     * Created only when the environment is ready, so every use goes through
     * registerOnReadyListener to avoid touching it while it is still null.
     */
    private transient JavaScriptProxyObject javaScriptProxyObject;
    /**
     * Together with the next three fields, holds the arguments of loadVenueAndMap until
     * resumeLoadVenueAndMap reads them; a second loadVenueAndMap overwrites them.
     */
    private OnLoadVenueAndMapListeners tempListeners;
    private String tempVenueId;
    private String tempSearch;
    private MapViewController.Builder mvcBuilder;

    private interface OnReadyListener {
        void onReady();
    }

    /**
     * Main-looper handler shared by all instances; queued requests are posted here so that they
     * run on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static OnLoadedInitialViewListener defaultLoadedInitialViewListener() {
        return new OnLoadedInitialViewListener() {
            @Override
            public void onLoadedInitialView(View mapView) {
            }
        };
    }


    private static OnLoadProgressListener defaultLoadProgressListener() {
        return new OnLoadProgressListener() {
            @Override
            public void onLoadProgress(Integer percent) {
                // Example: a percent of 40 logs "Venue loading 40% complete", because %% yields a
                // literal percent sign.
                Logger.debug(String.format(Locale.getDefault(), "Venue loading %d%% complete", percent));
            }
        };
    }

    private static OnLoadFailedListener defaultLoadFailedListener() {
        return new OnLoadFailedListener() {
            @Override
            public void onLoadFailed(String message) {
                // With the default listener, a failed load ends in an unchecked Error thrown from
                // inside the progress callback.
                throw new Error(message);
            }
        };
    }

    /**
     * isAirportAvailableOnDeviceForVersionForNativeApp
     *
     * @param venueId    venueId such as NMDC.California.San-Jose.SJC
     * @param version    version of the venue assets
     * @param listener   listener
     */
    public void isVersionOfVenueAvailableOnDevice(final String venueId, final String version, final OnIsVersionOfVenueAvailableOnDeviceListener listener ) {
        // Deferred until the proxy exists; the listener gets the boolean result through a
        // generated JavaScript callback.
        this.registerOnReadyListener(new OnReadyListener() {
            @Override
            public void onReady() {
                javaScriptProxyObject.callJavaScriptMethod("isAirportAvailableOnDeviceForVersionForNativeApp", venueId, version,
                        javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(listener, OnIsVersionOfVenueAvailableOnDeviceListener.class));
            }
        });
    }

    /**
     * isVenueOnPhoneForNativeApp
     *
     * @param venueId   venue ID such as NMDC.California.San-Jose.SJC
     */
    public void isVenueAvailableOnDevice(final String venueId, final OnIsVenueAvailableOnDeviceListener listener) {
        this.registerOnReadyListener(new OnReadyListener() {
            @Override
            public void onReady() {
                // Same deferral as above; the answer reaches the listener only after the
                // JavaScript side calls back.
                javaScriptProxyObject.callJavaScriptMethod("isVenueOnPhoneForNativeApp", venueId,
                        javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(listener, OnIsVenueAvailableOnDeviceListener.class));
            }
        });
    }

    /**
     * getInstallIdForNativeApp
     *
     * @param listener   listener
     */
    public void getInstallId(final OnGetInstallIdListener listener) {
        this.registerOnReadyListener(new OnReadyListener() {
            @Override
            public void onReady() {
                // The install id comes back asynchronously as a string through the generated
                // callback.
                javaScriptProxyObject.callJavaScriptMethod("getInstallIdForNativeApp",
                        javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(listener, OnGetInstallIdListener.class)
                );
            }
        });
    }

    /**
     * Web API: getLatestAssetVersionForNativeApp
     *
     * @param venueId venueId such as NMDC.California.San-Jose.SJC
     * @param listener listener
     */
    public void getLatestAssetVersion(final String venueId, final OnGetLatestAssetVersionListener listener) {
        this.registerOnReadyListener(new OnReadyListener() {
            @Override
            public void onReady() {
                // The fixed "NMDC" string goes in the argument slot after venueId, the same slot
                // that loadVenue and downloadLatestVenue fill.
                javaScriptProxyObject.callJavaScriptMethod("getLatestAssetVersionForNativeApp", venueId, "NMDC",
                        javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(listener, OnGetLatestAssetVersionListener.class));
            }
        });
    }

    /**
     * Web API: listAirportsForNativeApp
     *
     * @param listener listener
     */
    public void listVenues(final OnListVenuesWithErrorListener listener) {
        this.registerOnReadyListener(new OnReadyListener() {
            @Override
            public void onReady() {
                // Besides this object's own readiness, also waits on the environment's ready
                // listener before asking for the venue list.
                javaScriptEnvironment.registerOnReadyListener(new JavaScriptEnvironment.OnReadyListener(){
                    @Override
                    public void onReady() {
                        javaScriptProxyObject.callJavaScriptMethod("listAirportsForNativeApp", "NMDC",
                                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(listener, OnListVenuesWithErrorListener.class)
                        );
                    }
                });
            }
        });
    }

    private interface InternalOnLoadVenueMapAndJavaScriptMapViewListener {
        void onLoadVenueMapAndJavaScriptMapView(Venue venue, JavaScriptMap map, JavaScriptMapView javaScriptMapView, Position currentPosition);
    }

    public VenueDatabase() {
        // Environment names come from nextVenueDatabaseName, so the first instance asks for
        // "venuedatabase-0" and the second for "venuedatabase-1".
        this.javaScriptEnvironment = JavaScriptEnvironmentPool.acquire(this.nextVenueDatabaseName());
        this.continueInitializingOnReady();
    }

    private void continueInitializingOnReady() {
        this.javaScriptEnvironment.registerOnReadyListener(new JavaScriptEnvironment.OnReadyListener() {
            @Override
            public void onReady() {
                // The proxy is bound to this instance and to JAVA_SCRIPT_CLASS; it must exist
                // before ready() releases the queued requests, because every one of them calls
                // through it.
                javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, VenueDatabase.this, JAVA_SCRIPT_CLASS);
                nativeDataAccess = new NativeDataAccess(javaScriptEnvironment);

                // Called last, so the queued requests see both the proxy and nativeDataAccess
                // already set.
                ready();
            }
        });
    }

    private void ready() {
        // Set before the replay, so any request registered from here on runs immediately instead
        // of joining the queue.
        this.ready = true;
        for (final OnReadyListener listener : this.onReadyListeners) {
            // Each queued request is posted to the main thread with a 100 ms delay rather than run
            // inline; since all of them get the same delay, they keep their queue order.
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onReady();
                }
            }, 100);
        }
    }

    private void registerOnReadyListener(OnReadyListener listener) {
        if (this.ready) {
            // Once ready, the request runs synchronously on the caller's thread, not through
            // HANDLER.
            listener.onReady();
        } else {
            this.onReadyListeners.add(listener);
        }
    }

    private JavaScriptProxyObject.JavaScriptCallbackToFakeClosure defaultProgressCallback(JavaScriptProxyObject javaScriptProxyObject, final OnLoadVenueProgressListeners listeners) {
        return javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(new InternalOnLoadVenueProgressListener() {

            @Override
            public void onLoadVenueProgress(Integer percent, String message, Integer exceptionKey) {
                // Example: percent -1 with message "x" calls loadFailedListener with "x" and
                // reports no progress, while percent 75 reports 75. exceptionKey is not read here.
                if (percent < 0) {
                    listeners.loadFailedListener.onLoadFailed(message);
                    return;
                }
                listeners.loadProgressListener.onLoadProgress(percent);
            }
        }, InternalOnLoadVenueProgressListener.class);
    }

    /**
     * Attaches the map view and reports it to the initial view listener; the venue and map are
     * loaded through loadAirportMapAndMapViewForNativeApp(venueId, search, assetUpdateHost, onCompleted, onUpdate,
     * pointPOIsLevelOfDetail_hideForRadiusGreaterThan, pointPOIsLevelOfDetail_resize_fromRadius, pointPOIsLevelOfDetail_resize_fromScale,
     * pointPOIsLevelOfDetail_resize_toRadius, pointPOIsLevelOfDetail_resize_toScale) once {@link #resumeLoadVenueAndMap()} is called.
     * @param venueId venueId such as NMDC.California.San-Jose.SJC
     * @param listeners various events and progress listeners to register for this load of a venue.
     */
    public void loadVenueAndMap(String venueId, String search, final OnLoadVenueAndMapListeners listeners) {
        // Creates the map view and attaches it to the window at once, before any venue data
        // exists, and keeps the builder for the later resume.
        this.mvcBuilder = DefaultMap.addMapViewAndAttachToWindow(this.javaScriptEnvironment);
        this.tempVenueId = venueId;
        this.tempSearch = search;
        this.tempListeners = listeners;
        // The view reaches the caller before loading starts; the completion handler sets it
        // visible later.
        listeners.loadedInitialViewListener.onLoadedInitialView(this.mvcBuilder.getMapView());
    }

    public void resumeLoadVenueAndMap() {
        // Uses the values stored by the last loadVenueAndMap; without an earlier call, all four
        // are null.
        this.loadVenueAndMapWhenReady(this.mvcBuilder, this.tempVenueId, this.tempSearch, this.tempListeners);
    }

    private void loadVenueAndMapWhenReady( final MapViewController.Builder mvcBuilder, final String venueId, final String search, final OnLoadVenueAndMapListeners listeners ) {

        // Completion handler invoked from JavaScript. It links the venue back to this database,
        // wraps the JavaScript map and view in a DefaultMap that shares the earlier builder, and
        // reports the result. The venue must be a DefaultVenue for the casts to succeed.
        InternalOnLoadVenueMapAndJavaScriptMapViewListener listener = new InternalOnLoadVenueMapAndJavaScriptMapViewListener() {
            @Override
            public void onLoadVenueMapAndJavaScriptMapView(Venue venue, JavaScriptMap javaScriptMap, JavaScriptMapView javaScriptMapView, Position currentPosition) {
                ((DefaultVenue) venue).setVenueDatabase(VenueDatabase.this);
                DefaultMap map = new DefaultMap(mvcBuilder, (DefaultVenue) venue, javaScriptMap, javaScriptMapView);
                MapView mapView = map.getMapView();
                Floor floor=null;
                Marker marker=null;
                // Floor and marker are filled only when a search was given and JavaScript returned
                // a current position; otherwise the completion listener receives null for both.
                if(search != null && currentPosition != null) {
                    // The floor is looked up by the building and floor ids carried in
                    // currentPosition.
                    floor = venue.getBuilding(currentPosition.getBuildingId()).getFloor(currentPosition.getFloorId());
                    // The marker sits at currentPosition, fully opaque, and is neither clickable
                    // nor draggable.
                    marker = map.addMarker(new Marker.Options().opacity(1.0).position(currentPosition).clickable(false).draggable(false).icon(new Marker.Icon().url("images/pin-plane-takeoff.svg")));
                }
                mapView.setVisibility(View.VISIBLE); // visible now that data is loaded ...
                listeners.loadCompletedListener.onLoadCompleted(venue, map, mapView, floor, marker);
            }
        };

        this.registerOnReadyListener(new OnReadyListener() {
            @Override
            public void onReady() {
                // Both JavaScript callbacks are generated only now, because they need the proxy,
                // which exists only after ready.
                JavaScriptProxyObject.JavaScriptCallbackToFakeClosure onCompleted = javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(listener, InternalOnLoadVenueMapAndJavaScriptMapViewListener.class);
                JavaScriptProxyObject.JavaScriptCallbackToFakeClosure onUpdated = defaultProgressCallback(javaScriptProxyObject, listeners);
                // The argument order must match the JavaScript signature: venueId, search, "NMDC",
                // completion, progress, and then the five level-of-detail settings, read from
                // Configuration.shared at call time.
                javaScriptProxyObject.callJavaScriptMethod("loadAirportMapAndMapViewForNativeApp",
                        venueId, search, "NMDC", onCompleted, onUpdated,
                        Configuration.shared.getPointPOIsLevelOfDetail_hideForRadiusGreaterThan(),
                        Configuration.shared.getPointPOIsLevelOfDetail_resize_fromRadius(),
                        Configuration.shared.getPointPOIsLevelOfDetail_resize_fromScale(),
                        Configuration.shared.getPointPOIsLevelOfDetail_resize_toRadius(),
                        Configuration.shared.getPointPOIsLevelOfDetail_resize_toScale()
                );
            }
        });
    }

    /**
     * Web API: loadAirportForNativeApp(venueId, assetUpdateHost, onCompleted, onUpdate)
     * @param venueId venueId such as NMDC.California.San-Jose.SJC
     * @param listeners events for progress and completion.
     */
    public void loadVenue(String venueId, final OnLoadVenueListeners listeners) {

        // Sets this database on the loaded venue before passing it on; the venue must be a
        // DefaultVenue.
        InternalOnLoadVenueListener internalLoadCompletedListener = new InternalOnLoadVenueListener() {
            @Override
            public void onLoadVenue(Venue venue) {
                ((DefaultVenue)venue).setVenueDatabase(VenueDatabase.this);
                listeners.loadCompletedListener.onLoadVenue(venue);
            }
        };
        final String finalvenueId = venueId;
        this.registerOnReadyListener(new OnReadyListener() {
            @Override
            public void onReady() {
                // Same arguments and callbacks as downloadLatestVenue; only the JavaScript method
                // called differs.
                javaScriptProxyObject.callJavaScriptMethod("loadAirportForNativeApp",
                        finalvenueId, "NMDC",
                        javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(internalLoadCompletedListener, InternalOnLoadVenueListener.class),
                        defaultProgressCallback(javaScriptProxyObject, listeners)
                );
            }
        });
    }

    /**
     * Web API: downloadLatestAirportForNativeApp(venueId, assetUpdateHost, onCompleted, onUpdate)
     * @param venueId venueId such as NMDC.California.San-Jose.SJC
     * @param listeners events for progress and completion.
     */
    public void downloadLatestVenue(String venueId, final OnLoadVenueListeners listeners) {
        // Same wrapping as in loadVenue: the venue is linked to this database before the caller's
        // listener sees it.
        InternalOnLoadVenueListener internalLoadCompletedListener = new InternalOnLoadVenueListener() {
            @Override
            public void onLoadVenue(Venue venue) {
                ((DefaultVenue)venue).setVenueDatabase(VenueDatabase.this);
                listeners.loadCompletedListener.onLoadVenue(venue);
            }
        };
        final String finalvenueId = venueId;
        this.registerOnReadyListener(new OnReadyListener() {
            @Override
            public void onReady() {
                javaScriptProxyObject.callJavaScriptMethod("downloadLatestAirportForNativeApp",
                        finalvenueId, "NMDC",
                        javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(internalLoadCompletedListener, InternalOnLoadVenueListener.class),
                        defaultProgressCallback(javaScriptProxyObject, listeners)
                );
            }
        });
    }

    private String nextVenueDatabaseName() {
        // The post-increment returns the current count and then advances it, so names start at
        // "venuedatabase-0".
        return "venuedatabase-" + venueDatabaseCount++;
    }

    /**
     * Releases this database's JavaScript environment.  Call this to free up resources.
     *
     */
    public void close() {
        // Only the environment is released; the stored load arguments and the queued requests are
        // left as they are.
        JavaScriptEnvironmentPool.release(this.javaScriptEnvironment);
    }
}
