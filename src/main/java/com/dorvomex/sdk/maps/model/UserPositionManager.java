/*
 * Holds the venues used for positioning, keyed by venue id, and passes each new venue to two
 * location providers. The constructor builds those providers and hands itself to each of them.
 * appendLocationLogMessage relays log text to a MapViewController when one was supplied.
 * registerPositioningSensorAlgorithmForVenue copies an algorithm's constant into that algorithm's
 * venue.
 */
package com.dorvomex.sdk.maps.model;

import android.content.Context;

import com.dorvomex.sdk.internal.maps.controller.MapViewController;
import com.dorvomex.sdk.location.FusedLocationProvider_IndoorAtlas_GooglePlayServices;

import java.util.HashMap;

public class UserPositionManager {

    private static final String TAG = UserPositionManager.class.getSimpleName();

    /**
     * Keyed by Venue.getId(). This is what lets registerVenue avoid forwarding the same venue
     * twice.
     */
    private java.util.Map<String, Venue> venues = new HashMap<>();

    protected MapViewController mapViewController;

    private BeaconLocationProvider beaconLocationProvider;
    private FusedLocationProvider_IndoorAtlas_GooglePlayServices fusedLocationProvider_indoorAtlas_googlePlayServices;

    public UserPositionManager(Context context, MapViewController mapViewController) {
        // mapViewController is assigned before the providers are built and given this, so any log
        // call they make back through appendLocationLogMessage already sees it.
        this.mapViewController = mapViewController;

        this.fusedLocationProvider_indoorAtlas_googlePlayServices = new FusedLocationProvider_IndoorAtlas_GooglePlayServices(this, context);
        this.beaconLocationProvider = new BeaconLocationProvider(this, context);
    }

    public UserPositionManager(Context context) {
        // Without a controller, appendLocationLogMessage drops every message.
        this(context, null);
    }

    public void start() {
    }

    public void stop() {
    }

    // Registers each venue only once with the location providers
    public void registerVenue(Venue venue) {
        String venueId = venue.getId();
        // A venue whose id is already present is ignored entirely, even if it is a different
        // object, and the providers are not told.
        if(!this.venues.containsKey(venueId)) {
            this.venues.put(venueId,venue);

            this.fusedLocationProvider_indoorAtlas_googlePlayServices.registerVenue(venue);
            this.beaconLocationProvider.registerVenue(venue);
        }
    }

    public void removeVenue(Venue venue) {
        String venueId = venue.getId();

        // Removing an unknown id leaves the map unchanged. The providers' removeVenue is still
        // called, and it takes no venue argument.
        this.venues.remove(venueId);

        this.fusedLocationProvider_indoorAtlas_googlePlayServices.removeVenue();
        this.beaconLocationProvider.removeVenue();
    }

    public void appendLocationLogMessage(String theMessage) {
        if(this.mapViewController!=null) {
            // The controller method is spelled appendLocationlogMessage, with a lowercase l in
            // "log".
            this.mapViewController.appendLocationlogMessage(theMessage);
        }
    }

    public void registerOnPositionChangedListener(OnPositionChangedListener listener) {
    }

    public void removeOnPositionChangedListener(OnPositionChangedListener listener) {
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(Position position);
    }

    public void close(Context context) {
    }

    public void registerPositioningSensorAlgorithmForVenue(PositioningSensorAlgorithm positioningSensorAlgorithm) {
        // Reads the algorithm's venue and constant fields directly, so a null venue throws
        // NullPointerException.
        positioningSensorAlgorithm.venue.setPositioningSensorAlgorithmConstant(positioningSensorAlgorithm.positioningSensorAlgorithmConstant);
    }

    public void registerOnClosestBeaconChangedListener(OnClosestBeaconChangedListener listener) {
    }

    public void removeOnClosestBeaconChangedListener(OnClosestBeaconChangedListener listener) {
    }

    public interface OnClosestBeaconChangedListener {
        void onClosestBeaconChanged(Beacon beacon);
    }

    public void registerOnPositionStateChangedListener(OnPositionStateChangedListener listener) {
    }

    public void removeOnPositionStateChangedListener(OnPositionStateChangedListener listener) {
    }

    public interface OnPositionStateChangedListener {
        void onPositionStateChanged(String positionState);
    }
}
