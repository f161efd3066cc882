package com.dorvomex.sdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.indooratlas.IndoorAtlasAdapter;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.PositioningSensorAlgorithm;
import com.dorvomex.sdk.maps.model.UserPositionManager;
import com.dorvomex.sdk.maps.model.Venue;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Fuses the fixes of two position sources into the venue's positioning: IndoorAtlas (source "I",
 * through IndoorAtlasAdapter, only when that SDK is present) and the Google Play services fused
 * location provider (source "G", only with the location permission). A fix of the source in use is
 * recorded at once. The other source takes over only once it has reported
 * Param_MinimumRecentConsistentClassificationsInARow fixes in a row and the source in use has been
 * kept for at least Param_DurabilityMinimum milliseconds. The first fix after a venue is
 * registered sets the source. Every decision is appended to the location log.
 */
public class FusedLocationProvider_IndoorAtlas_GooglePlayServices {

    private static final String TAG = "FusedLocationProvider_IndoorAtlas_GooglePlayServices";

    private static final String SOURCE_GOOGLE_PLAY_SERVICES = "G";

    private static final long GOOGLE_PLAY_SERVICES_UPDATE_INTERVAL_MILLIS = 1000L;

    /**
     * How many fixes in a row the other source must report before it may take over. Tuned at run
     * time from the search view's location parameters.
     */
    public static int Param_MinimumRecentConsistentClassificationsInARow = 3;

    /**
     * How long, in milliseconds, a source is kept at least before the other one may take over.
     * Tuned at run time from the search view's location parameters.
     */
    public static long Param_DurabilityMinimum = 10000L;

    private final UserPositionManager userPositionManager;
    private final Context applicationContext;
    private final IndoorAtlasAdapter indoorAtlasAdapter;
    private final FusedLocationProviderClient fusedLocationProviderClient;
    private final LocationCallback locationCallback;
    private boolean googlePlayServicesUpdatesRequested = false;

    private Venue venue;
    private PositioningSensorAlgorithm.External algorithm;

    /**
     * Floor of the last recorded fix; Google Play services fixes have no floor and take this one.
     */
    private String lastKnownFloorId;

    private String currentSource;
    private long currentSourceSinceMillis;
    private String competingSource;
    private int competingSourceReadingsInARow;

    public FusedLocationProvider_IndoorAtlas_GooglePlayServices(UserPositionManager userPositionManager, Context applicationContext) {
        this.userPositionManager = userPositionManager;
        this.applicationContext = applicationContext;

        this.indoorAtlasAdapter = new IndoorAtlasAdapter(this, applicationContext);

        this.fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(applicationContext);
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    Double heading = location.hasBearing() ? Double.valueOf(location.getBearing()) : null;
                    submitPositionSensorReading(SOURCE_GOOGLE_PLAY_SERVICES,
                            new LatLng(location.getLatitude(), location.getLongitude()),
                            location.getAccuracy(),
                            lastKnownFloorId,
                            heading);
                }
            }
        };
    }

    public void registerVenue(Venue venue) {
        this.venue = venue;
        lastKnownFloorId = venue.getFirstNonGlobalBuildingDefaultFloorId();
        currentSource = null;
        competingSource = null;
        competingSourceReadingsInARow = 0;

        algorithm = new PositioningSensorAlgorithm.External(venue);
        userPositionManager.registerPositioningSensorAlgorithmForVenue(algorithm);

        indoorAtlasAdapter.registerVenue(venue);
        requestGooglePlayServicesLocationUpdates();
    }

    public void removeVenue() {
        indoorAtlasAdapter.removeVenue();
        removeGooglePlayServicesLocationUpdates();

        venue = null;
        algorithm = null;
        currentSource = null;
        competingSource = null;
        competingSourceReadingsInARow = 0;
    }

    /**
     * Called by each source for every fix.
     *
     * @param source "I" for IndoorAtlas, "G" for Google Play services
     * @param floorId the floor of the fix; null while no floor is known
     * @param headingDegrees null when the source reports none
     */
    public void submitPositionSensorReading(String source, LatLng coordinate, float accuracy, String floorId, Double headingDegrees) {
        if (venue == null || algorithm == null) {
            Logger.debug(TAG, "Reading from source [" + source + "] dropped because no venue is registered");
            return;
        }

        long now = System.currentTimeMillis();

        if (currentSource == null) {
            switchToSource(source, now);
        } else if (!currentSource.equals(source)) {
            if (source.equals(competingSource)) {
                competingSourceReadingsInARow++;
            } else {
                competingSource = source;
                competingSourceReadingsInARow = 1;
            }

            boolean consistent = competingSourceReadingsInARow >= Param_MinimumRecentConsistentClassificationsInARow;
            boolean durable = now - currentSourceSinceMillis >= Param_DurabilityMinimum;
            if (consistent && durable) {
                switchToSource(source, now);
            } else {
                userPositionManager.appendLocationLogMessage(source + " ignored (" + competingSourceReadingsInARow + " in a row, using " + currentSource + ")");
                return;
            }
        } else {
            // A fix of the source in use breaks the other source's run.
            competingSource = null;
            competingSourceReadingsInARow = 0;
        }

        if (floorId != null) {
            lastKnownFloorId = floorId;
        }

        userPositionManager.appendLocationLogMessage(source + " " + coordinate.getLat() + "," + coordinate.getLng() + " +-" + accuracy + " " + floorId);

        algorithm.recordPositionSensorReading(coordinate, (double) accuracy, floorId, headingDegrees);
    }

    private void switchToSource(String source, long now) {
        Logger.debug(TAG, "Position source switched from [" + currentSource + "] to [" + source + "]");
        currentSource = source;
        currentSourceSinceMillis = now;
        competingSource = null;
        competingSourceReadingsInARow = 0;
    }

    private void requestGooglePlayServicesLocationUpdates() {
        if (googlePlayServicesUpdatesRequested) {
            return;
        }
        if (applicationContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.info(TAG, "Google Play services location updates not requested because the location permission is not granted");
            return;
        }
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(GOOGLE_PLAY_SERVICES_UPDATE_INTERVAL_MILLIS);
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        googlePlayServicesUpdatesRequested = true;
    }

    private void removeGooglePlayServicesLocationUpdates() {
        if (googlePlayServicesUpdatesRequested) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            googlePlayServicesUpdatesRequested = false;
        }
    }
}
