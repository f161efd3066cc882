package com.dorvomex.sdk.maps.model;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.gson.Gson;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.ibeacon.BeaconReading;
import com.dorvomex.sdk.ibeacon.BeaconScannerJobService;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Locates the most strongly heard iBeacon of a venue and feeds its position to the
 * positioning algorithm.
 */
class BeaconLocationProvider {
    private static final String TAG = "BeaconLocationProvider";

    private final Context applicationContext;
    private Venue venue;

    /**
     * Only readings strictly between MIN and MAX are used, so -5 and -100 themselves are dropped.
     */
    public static final double MAX_BEACON_READING = -5;
    public static final double MIN_BEACON_READING = -100;
    /**
     * This sentinel is below every accepted reading, so any gauge with live readings beats it.
     */
    public static final int BEACON_IS_OFF = -400;

    /**
     * 20 seconds becomes a 20000 ms window in BeaconStrengthGauge.
     */
    public static final int beaconReadingLifespan = 20; // In seconds; older readings are discarded.
    /**
     * Added to the current nearest gauge's average, so a rival of about equal strength does not
     * take over at once.
     */
    public static final int bonusForBeingNearest = 3;
    public static final int minimumReadingCount = 1;

    /**
     * Scheduling again with the same id replaces the pending scanner job rather than adding a
     * second one.
     */
    private int JOB_ID = 34293;
    /**
     * Readings whose major or minor id equals this value are dropped before any lookup.
     */
    private int DEFAULT_INT = -93944;

    private TimerTask beaconReadingsProcessorTimerTask;

    private PositioningSensorAlgorithm.External algorithm;
    private UserPositionManager userPositionManager;
    private BeaconStrengthGauge nearestBeaconStrengthGauge = null;
    boolean beaconReadingsBroadcastReceiverRegistered = false;
    private BroadcastReceiver beaconReadingsBroadcastReceiver;
    private CumulativeBeaconHistory cumulativeBeaconHistory;
    private Timer timer;

    /**
     * The beacon last reported to listeners. Listeners are only called when the nearest identity
     * differs from it.
     */
    private Beacon closestBeacon = null;

    /**
     * @param userPositionManager the manager that receives the positioning algorithm
     * @param applicationContext the context used for the broadcast receiver and job scheduling
     */
    public BeaconLocationProvider(UserPositionManager userPositionManager,
                                  final Context applicationContext) {
        this.userPositionManager = userPositionManager;
        this.applicationContext = applicationContext;

        // Turns each broadcast batch of scanner readings into history entries and beaconSeen
        // events. Readings that fail any filter are dropped silently.
        beaconReadingsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String foundBeaconsJson = intent.getStringExtra("json for found beacons");
                BeaconReading[] foundBeaconReadings = new Gson().fromJson(foundBeaconsJson, BeaconReading[].class);
                for (BeaconReading beaconReading : foundBeaconReadings) {

                    String uuid = beaconReading.getUuid();
                    int majorId = beaconReading.getMajorId();
                    int minorId = beaconReading.getMinorId();
                    int rssi = beaconReading.getRssi();
                    long timestamp = beaconReading.getTimestamp();

                    if ((uuid == null) ||
                            (DEFAULT_INT == majorId) ||
                            (DEFAULT_INT == minorId)) {
                        continue;
                    }

                    // Ignore readings outside the plausible signal range.
                    if ((MIN_BEACON_READING < rssi) &&
                            (rssi < MAX_BEACON_READING)) {
                        // Linear search over the venue beacons, done once for each accepted
                        // reading.
                        Beacon foundBeacon = queryVenueBeaconForIBeacon(uuid, majorId, minorId);
                        if (foundBeacon != null) {

                            // Only readings of beacons known to the venue go into the history and analytics.
                            cumulativeBeaconHistory.addBeaconReading(new BeaconReading(uuid, majorId, minorId, rssi, timestamp));

                            sendBeaconSeenEventToAnalyticsDatabase(venue, foundBeacon, rssi, timestamp);

                        }
                    }
                }
            }
        };

    }

    /**
     * Does nothing but log unless the venue offers positioning.
     */
    void registerVenue(Venue venue) {

        if (venue.isPositioningAvailable()) {
            Logger.info(TAG, "Beacon-based positioning available at " + "[" + venue.getId() + "]");

            this.venue = venue;

            algorithm = new PositioningSensorAlgorithm.External(venue);
            userPositionManager.registerPositioningSensorAlgorithmForVenue(algorithm);

            // The history must exist before the timer and the receiver start, because both read
            // it.
            cumulativeBeaconHistory = new CumulativeBeaconHistory(venue.getBeacons());

            startBeaconScannerAsJobService(applicationContext);

            // This timer task below will grab all recent beaconReadings and compute the position. It runs once
            // a second; computePosition must run first, because the notification step reads the nearest gauge
            // that it sets. removeVenue() cancels the timer, so each registration gets a timer and task of its own.
            beaconReadingsProcessorTimerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (BeaconLocationProvider.this) {
                        if (venue == null || cumulativeBeaconHistory == null) {
                            return;
                        }
                        Date now = new Date();
                        computePosition(now);
                        notifyListenersOnClosestBeaconChanged();
                    }
                }
            };
            timer = new Timer();
            timer.schedule(beaconReadingsProcessorTimerTask, 0, 1000); // Schedule this to run every 1000ms.

            // This receiver below will receive beaconReadings from the beacon scanner and add them to the beacon history.
            IntentFilter beaconReadingsFilter = new IntentFilter("Found beacon readings");
            // The exported flag only exists from API 33. RECEIVER_NOT_EXPORTED limits delivery of
            // this action to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                applicationContext.registerReceiver(beaconReadingsBroadcastReceiver, beaconReadingsFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                applicationContext.registerReceiver(beaconReadingsBroadcastReceiver, beaconReadingsFilter);
            }
            beaconReadingsBroadcastReceiverRegistered = true;

        } else {
            Logger.info(TAG, "Beacon-based positioning not available at " + "[" + venue.getId() + "]");
        }
    }

    /**
     * The flag guards the unregister call, because unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    void removeVenue() {

        // Receiver for beacon scanning should be stopped when the venue closes.
        if (beaconReadingsBroadcastReceiverRegistered) {
            applicationContext.unregisterReceiver(beaconReadingsBroadcastReceiver);
            beaconReadingsBroadcastReceiverRegistered = false;
        }

        synchronized (this) {
            // Timer task stopping should also be done when the venue closes.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

            // "Remove venue" means clear the venue pointer and strength history.
            venue = null;
            cumulativeBeaconHistory = null;
        }
    }

    /**
     * A persisted job needs the RECEIVE_BOOT_COMPLETED permission. The 1 ms latency and deadline
     * make the job run almost at once. A failed schedule is only logged.
     */
    private void startBeaconScannerAsJobService(Context context) {
        ComponentName mServiceComponent;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mServiceComponent = new ComponentName(context, BeaconScannerJobService.class);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, mServiceComponent);
        builder.setPersisted(true); // Keep the job across reboots.
        builder.setMinimumLatency(1L); // Setting run condition, at least 1ms delay.
        builder.setOverrideDeadline(1L); // maximum Delay, 1ms.
        JobInfo jobInfo = builder.build();
        int result = jobScheduler.schedule(jobInfo);
        if (JobScheduler.RESULT_SUCCESS != result) {
            Logger.warning(TAG, "Could not schedule beacon location monitoring");
        }
    }

    // Pick the beacon that has the most power and record its position with the positioning algorithm.
    private void computePosition(Date now) {

        // Held so the bonus can be taken off the old nearest gauge.
        BeaconStrengthGauge previouslyClosestBeaconReadings = nearestBeaconStrengthGauge;

        // Now get the newly closest beacon and set it.
        BeaconStrengthGauge strongestBeacon = findStrongestBeaconStrengthGauge(now);

        // Move the nearest mark from the previous beacon to the new one.
        nearestBeaconStrengthGauge = strongestBeacon;
        // Unmark the old gauge before marking the new one. When the same gauge wins again, it ends
        // up still marked.
        if (previouslyClosestBeaconReadings != null) {
            previouslyClosestBeaconReadings.markNearest(false);
        }
        if (strongestBeacon != null) {
            strongestBeacon.markNearest(true);
        }

        if (strongestBeacon != null) {
            Beacon beacon = strongestBeacon.getBeacon();
            double beaconStrength = strongestBeacon.effectiveStrength(now);

            algorithm.recordPositionSensorReading(beacon.getPosition(), beaconStrength, beacon.getFloorId(), 0.0);
        } else {
            // No beacon has a reading within the lifespan, so the venue's position is cleared.
            venue.clearPosition();
        }
    }

    private BeaconStrengthGauge findStrongestBeaconStrengthGauge(Date now) {
        BeaconStrengthGauge strongestBeaconStrengthGauge = cumulativeBeaconHistory.findStrongestBeaconStrengthGauge(now);
        return strongestBeaconStrengthGauge;
    }

    /**
     * Matching follows beaconIdentitiesEqual: the uuid is case-insensitive and the major and minor
     * ids must be equal. The first match wins, and null means the beacon is not in the venue.
     */
    private Beacon queryVenueBeaconForIBeacon(String uuid, int majorId, int minorId) {
        for (Beacon venueBeacon : venue.getBeacons()) {
            if (venueBeacon.getUuid().equalsIgnoreCase(uuid) && venueBeacon.getMajorId() == majorId && venueBeacon.getMinorId() == minorId) {
                return venueBeacon;
            }
        }
        return null;
    }

    /**
     * Any exception, JSON errors included, is caught and logged, so a failed event never stops
     * reading processing.
     */
    private void sendBeaconSeenEventToAnalyticsDatabase(Venue venue, Beacon venueAndBeacon, int rssi, long timestamp) {

        try {

            JSONObject beaconSeenJSONObject = new JSONObject();

            beaconSeenJSONObject.put("type", "beaconSeen");

            beaconSeenJSONObject.put("buildingId", venueAndBeacon.getBuildingId());
            beaconSeenJSONObject.put("floorId", venueAndBeacon.getFloorId());
            beaconSeenJSONObject.put("latitude", venueAndBeacon.getPosition().getLat());
            beaconSeenJSONObject.put("longitude", venueAndBeacon.getPosition().getLng());
            beaconSeenJSONObject.put("majorId", venueAndBeacon.getMajorId());
            beaconSeenJSONObject.put("minorId", venueAndBeacon.getMinorId());
            // The uuid is lowercased so events always carry the same case.
            beaconSeenJSONObject.put("uuid", venueAndBeacon.getUuid().toLowerCase());
            if (venue != null) {
                beaconSeenJSONObject.put("venueId", venue.getId());
            }

            beaconSeenJSONObject.put("rssi", rssi);
            // The user's position is attached only when one is known.
            Position currentPosition = userPositionManager.mapViewController.getCurrentPosition();
            if (currentPosition != null) {
                JSONObject positionObject = new JSONObject();
                positionObject.put("lat", currentPosition.getLatLng().getLat());
                positionObject.put("lng", currentPosition.getLatLng().getLng());
                positionObject.put("venueId", currentPosition.getVenueId());
                positionObject.put("floorId", currentPosition.getFloorId());
                beaconSeenJSONObject.put("position", positionObject);
            }

            Session.submitEvent(beaconSeenJSONObject);

        } catch (Exception e) {
            Logger.error(TAG, "Unable to send beacon seen event");
        }
    }

    /**
     * When there is no nearest gauge, closestBeacon keeps its last value and listeners are not
     * called. venue must be a DefaultVenue.
     */
    private void notifyListenersOnClosestBeaconChanged() {
        if (nearestBeaconStrengthGauge != null) {
            Beacon nearestBeacon = nearestBeaconStrengthGauge.getBeacon();
            if (closestBeacon == null
                    || !Beacon.beaconIdentitiesEqual(closestBeacon, nearestBeacon)) {
                closestBeacon = nearestBeacon;
                for (UserPositionManager.OnClosestBeaconChangedListener listener : ((DefaultVenue)venue).getOnClosestBeaconChangedListeners()) {
                    listener.onClosestBeaconChanged(closestBeacon);
                }
            }
        }
    }
}
