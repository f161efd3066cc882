/*
 * Runs the check-in flow behind a POI's check-in button. A click may first require a network
 * connection, may then test the user's position against the POI's geofence, and finally opens a
 * CheckInFragment or a not-in-range alert. Each check is skipped when its key is present in the
 * shared check-in configuration. The position comes from the map controller when it has one, or
 * else from fused location updates started on demand, whose newest fix is kept in
 * googlePlayServicesLastKnownLocation. locationCallback and locationRequestActive track that
 * subscription across clicks, and close ends it.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.location.Location;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.widget.poi.CheckInFragment;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.CustomerDidNotSetActivitySupplier;

import java.util.List;
import java.util.Map;

public class POICheckinViewController {

    private static final String TAG = "POICheckinViewController";

    private final MapViewController mapViewController;
    /**
     * One listener instance is built in the constructor and handed to every caller of
     * getPoiCheckinClickListener.
     */
    private final View.OnClickListener poiCheckinClickListener;

    private LocationCallback locationCallback = null;
    private final FusedLocationProviderClient fusedLocationClient;
    /**
     * Written by the location callback and read by click handling; null until the first fix
     * arrives.
     */
    private Location googlePlayServicesLastKnownLocation = null;
    private Theme theme;
    /**
     * True from the moment updates are requested until the settings check fails or updates are
     * removed, so repeated clicks start only one request.
     */
    private boolean locationRequestActive = false;

    public POICheckinViewController(MapViewController mapViewController) {
        this.mapViewController = mapViewController;
        poiCheckinClickListener = new OnPoiCheckinClickListener();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mapViewController.getContext());
    }

    public View.OnClickListener getPoiCheckinClickListener() {
        return poiCheckinClickListener;
    }

    private class OnPoiCheckinClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the presence of the skip keys matters, not their values. Without
            // skipConnectedCheck, an offline device gets an alert with the configured title (empty
            // by default) and message, and the check-in stops there.
            if(!getCheckinConfig().containsKey("skipConnectedCheck")) {
                String notConnectedTitle = "";
                if(getCheckinConfig().get("notConnectedTitle") != null) {
                    notConnectedTitle = getCheckinConfig().get("notConnectedTitle");
                }
                String notConnectedMessage = "An Internet connection is required to check in to the Harborview Lounge.";
                if(getCheckinConfig().get("notConnectedMessage") != null) {
                    notConnectedMessage = getCheckinConfig().get("notConnectedMessage");
                }
                if(!Util.isNetworkAvailable(mapViewController.getApplicationContext())) {
                    mapViewController.showAlertDialogBox(notConnectedTitle, notConnectedMessage);
                    return;
                }
            }
            if(!getCheckinConfig().containsKey("skipGeofenceCheck")) {
                Logger.debug(TAG, "GeoFence Location check");
                // A position known to the map controller takes precedence over the fused location.
                if(mapViewController.getCurrentPosition() != null) {
                    poiCheckinAfterGeofenceCheck(mapViewController.getCurrentPosition().getLatLng());
                } else {
                    // Starts fused updates if needed, then uses the last fix already received; the
                    // field holds a fix only if updates from an earlier request have delivered
                    // one.
                    requestLocationUpdatesIfHaveNotAlready();
                    if(googlePlayServicesLastKnownLocation != null) {
                        poiCheckinAfterGeofenceCheck(new LatLng(googlePlayServicesLastKnownLocation.getLatitude(), googlePlayServicesLastKnownLocation.getLongitude()));
                    } else {
                        // With no fix yet, it tries once more after 500 ms on this thread's
                        // looper; if the fix is still null then, the click ends with neither
                        // check-in nor alert.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(googlePlayServicesLastKnownLocation != null) {
                                    poiCheckinAfterGeofenceCheck(new LatLng(googlePlayServicesLastKnownLocation.getLatitude(), googlePlayServicesLastKnownLocation.getLongitude()));
                                }
                            }
                        }, 500);
                    }
                }
            } else {
                // With skipGeofenceCheck present, the fragment opens straight after the network
                // check.
                poiCheckin();
            }
        }
    }

    /**
     * Stops the fused updates this controller started, if a callback is registered; call it when
     * the controller is no longer in use so the location client stops delivering.
     */
    public void close() {
        removeLocationUpdates();
    }

    /**
     * Location updates are requested only after the device settings check succeeds. The guard flag
     * is set when updates are requested and cleared if the settings check fails.
     */
    private void requestLocationUpdatesIfHaveNotAlready() {
        if (!this.locationRequestActive) {
            this.locationRequestActive = true;
            // Updates are requested every 10 s, no faster than every 5 s, at high accuracy; the
            // same request serves for the settings check and for the subscription.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            SettingsClient client = LocationServices.getSettingsClient(this.mapViewController.getContext());

            // The settings check runs asynchronously, and updates start only inside its completion
            // listener.
            Task<LocationSettingsResponse> timeToCheckLocationSettings = client.checkLocationSettings(builder.build());
            timeToCheckLocationSettings.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(Task<LocationSettingsResponse> task) {
                    try {
                        // getResult(ApiException.class) rethrows a settings failure as
                        // ApiException, which routes it to the catch below.
                        LocationSettingsResponse locationSettingsResponse = task.getResult(ApiException.class);
                        Logger.debug(TAG, "locationSettingsResponse=[" + locationSettingsResponse + "]");
                        LocationSettingsStates locationSettingsStates = locationSettingsResponse.getLocationSettingsStates();
                        Logger.debug(TAG, "locationSettingsStates: isBlePresent=" + locationSettingsStates.isBlePresent() + " isBleUsable=" + locationSettingsStates.isBleUsable() + " isGpsPresent=" + locationSettingsStates.isGpsPresent() + " isGpsUsable=" + locationSettingsStates.isGpsUsable() + " isLocationPresent=" + locationSettingsStates.isLocationPresent() + " isLocationUsable=" + locationSettingsStates.isLocationUsable() + " isNetworkLocationPresent=" + locationSettingsStates.isNetworkLocationPresent() + " isNetworkLocationUsable=" + locationSettingsStates.isNetworkLocationUsable());
                        locationCallback = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                Logger.debug(TAG, "locationResult=[" + locationResult + "]");
                                List<Location> locations = locationResult.getLocations();
                                // Each delivered location overwrites the field, so the newest in
                                // the batch wins.
                                for (Location location : locations) {
                                    Logger.debug(TAG, "location=[" + location + "]");
                                    googlePlayServicesLastKnownLocation = location;
                                }
                            }

                            @Override
                            public void onLocationAvailability(LocationAvailability locationAvailability) {
                                // When location becomes unavailable the subscription is dropped,
                                // which clears the guard so the next click requests it again.
                                if (!locationAvailability.isLocationAvailable()) {
                                    removeLocationUpdates();
                                }
                            }
                        };
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                    } catch (ApiException exception) {
                        // Clearing the flag lets a later click retry the whole settings check.
                        // With skipLocationServicesCheck present, the failure is dropped silently.
                        locationRequestActive = false;
                        if (getCheckinConfig().containsKey("skipLocationServicesCheck")) {
                            // Do nothing.
                        } else {
                            switch (exception.getStatusCode()) {
                                // RESOLUTION_REQUIRED means the user can fix the settings, so the
                                // system dialog is launched from the supplied Activity with
                                // request code 0; if no Activity was supplied, only an error is
                                // logged. Status codes other than the two handled here are
                                // ignored.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    Logger.debug(TAG, "Location settings are not satisfied (case OnCompleteListener). But could be fixed by showing the user a dialog.");
                                    try {
                                        // Show the dialog by calling startResolutionForResult().
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                                        Activity activity = mapViewController.getActivity();
                                        resolvable.startResolutionForResult(activity,0);
                                    } catch (IntentSender.SendIntentException sendEx) {
                                        // Ignore the error.
                                    } catch (ClassCastException e) {
                                        // Ignore, should be an impossible error.
                                    } catch(CustomerDidNotSetActivitySupplier customerDidNotSetActivitySupplier) {
                                        Logger.error(TAG, "Could not show warning dialog box that we could not request user turn on location services");
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    Logger.warning(TAG, "Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.");
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }

    private Map<String, String> getCheckinConfig() {
        return Configuration.shared.getPOICheckin().poiCheckinConfiguration();
    }

    /**
     * Reads the POI's "geofence" attribute as a String and lets the venue test the point against
     * it. The answer arrives in a callback, which opens check-in when the point is inside and the
     * not-in-range alert when it is outside.
     */
    private void poiCheckinAfterGeofenceCheck(LatLng currentPositionLatLng) {
        POI poi = getPOI();
        String geofenceLatsStr = (String)poi.getAdditionalAttributes().get("geofence");
        mapViewController.getVenue().isLatLngInGeofence(currentPositionLatLng, geofenceLatsStr, new Venue.OnIsLatLngInGeofenceListener() {
            @Override
            public void onIsLatLngInGeofence(boolean result) {
                if (result) {
                    poiCheckin();
                } else {
                    showNotInRangeDialog();
                }
            }
        });
    }

    private POI getPOI() {
        // The POI comes from the map's POI view controller, so check-in acts on whatever POI that
        // controller holds at the time of the call.
        POIViewController poiViewController = mapViewController.getPOIViewController();
        POI poi = poiViewController.getPOI();
        return poi;
    }

    private void poiCheckin() {
        // A new fragment is made for every check-in and given the theme last passed to setTheme,
        // the current POI and the check-in configuration; it is shown through the platform
        // fragment manager under the tag "checkin".
        CheckInFragment dynamicFragment = new CheckInFragment();
        dynamicFragment.setTheme(theme);
        dynamicFragment.setPoi(getPOI());
        dynamicFragment.setCheckinConfig(getCheckinConfig());
        try {
            android.app.FragmentTransaction fragmentTransaction = mapViewController.getActivity().getFragmentManager().beginTransaction();
            dynamicFragment.show(fragmentTransaction, "checkin");
        } catch (CustomerDidNotSetActivitySupplier ex) {
            Logger.warning(TAG, "Could not show POI checkin because Activity not supplied");
        }
    }

    private void showNotInRangeDialog() {
        String notInRangeTitle = "";
        if (getCheckinConfig().get("notInRangeTitle") != null) {
            notInRangeTitle = getCheckinConfig().get("notInRangeTitle");
        }
        // The default message is used unless notInRangeMessage is configured; the title defaults
        // to empty.
        String notInRangeMessage = "You must be in the same terminal as the Harborview Lounge to check in.";
        if (getCheckinConfig().get("notInRangeMessage") != null) {
            notInRangeMessage = getCheckinConfig().get("notInRangeMessage");
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mapViewController.getActivity());
            builder.setTitle(notInRangeTitle);
            builder.setMessage(notInRangeMessage);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // Not cancelable, so only the OK button closes the alert.
            builder.setCancelable(false);
            builder.show();
        } catch (CustomerDidNotSetActivitySupplier customerDidNotSetActivitySupplier) {
            Logger.warning(TAG, "Could not show not-in-range alert because customer did not supply Activity.  Tried to show alert for: " + notInRangeMessage);
        }
    }

    private void removeLocationUpdates() {
        // Acts only once a callback has been registered.
        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(this.locationCallback);
            // Clearing both fields makes the next request start a fresh subscription. While a
            // settings check is still pending no callback exists yet, so this leaves
            // locationRequestActive true.
            locationCallback = null;
            locationRequestActive = false;
        }
    }

    public void setTheme(Theme theme) {
        // Stored for check-in fragments made later; it is read when a fragment is created, not
        // applied to fragments already shown.
        this.theme = theme;
        theme();
    }

    private void theme() {
    }

}
