/*
 * Runs a repeating Bluetooth LE scan from a scheduled job and turns each iBeacon advertisement
 * into an in-app broadcast and a status notification. onStartJob posts work to the handler, which
 * replaces the shared static timer. Every five seconds the timer starts a scan if none is marked
 * running, or clears the flag if the LE scanner has gone away. Scan results flow from the callback
 * built in onCreate, through beacon parsing, to broadcastBeaconSeen and
 * updatePersistentNotification. The volatile scanning flag links the timer thread and the scan
 * callback, and onScanFailed and onDestroy both reset it through stopScanning.
 */
package com.dorvomex.sdk.ibeacon;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.google.gson.Gson;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BeaconScannerJobService extends JobService {

    private static final String TAG = "BeaconScannerJobService";

    private static final String NOTIFICATION_CHANNEL_ID = "ll_notification_channel";

    /**
     * Created with the service, so it posts to the looper of the thread that instantiates the
     * service, which is the main thread for Android services.
     */
    final Handler workHandler = new Handler();

    /**
     * Built once in onCreate and passed to every startScan and stopScan call, so stopScan matches
     * the scan that was started.
     */
    private ScanCallback scanCallback;

    /**
     * Volatile because the timer thread and the scan callback both write it and each timer tick
     * reads it; it is true from the startScan request until stopScanning runs.
     */
    private volatile boolean scanning = false;

    /**
     * One timer for all runs of the job: each run replaces the one before it, and it keeps scanning
     * after the service that started it is destroyed.
     */
    private static Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();

        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                // A null result means the advertisement was not read as a beacon, so nothing is
                // broadcast or shown.
                IBeacon iBeacon = extractIBeaconIfScanResultIsFromBeacon(result);
                if (iBeacon != null) {
                    broadcastBeaconSeen(iBeacon);
                    updatePersistentNotification();
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);

                Logger.warning(TAG, "Beacon scanning failed with errorCode [" + errorCode + "]");

                // Error code 2 is ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED, and
                // only that case logs the extra restart hint.
                if (2 == errorCode) {
                    Logger.warning(TAG, "To resolve errorCode [" + errorCode + "] try restarting Bluetooth, " +
                            "see https://stackoverflow.com/questions/27516399/solution-for-ble-scans-scan-failed-application-registration-failed");
                }

                // Clearing the scanning flag lets the next timer tick try again.
                stopScanning();
            }
        };
    }

    /**
     * Returning true keeps the job counted as running while the posted work completes; that work
     * then calls jobFinished with wantsReschedule true, so the system schedules the job again once
     * the timer is set up.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.debug(TAG,"onStartJob");

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG,"Runnable run()");
                // Cancelling the previous run's timer before replacing it keeps a single
                // five-second loop alive across job runs.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // With a period, Timer.schedule runs at fixed delay: the first tick fires at once
                // and the next ones come roughly every 5000 ms, near 0 s, 5 s, 10 s and so on.
                long delayToBeginScanning = 0L;
                long rateToScanInMilliseconds = 5000L;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Logger.debug(TAG,"Timer run()");

                        // When not scanning, it tries to start. When scanning but the LE scanner
                        // is now null, for example because Bluetooth was switched off, it clears
                        // the flag so the following tick can start a fresh scan.
                        if (!scanning) {
                            startScanningBluetoothAndBroadcastAnyBeaconsFoundAndUpdatePersistentNotification();
                        } else if (getBluetoothLeScanner() == null) {
                            stopScanning();
                        }
                    }
                }, delayToBeginScanning, rateToScanInMilliseconds);
                jobFinished(params, true);
            }
        });
        return true;
    }

    private void startScanningBluetoothAndBroadcastAnyBeaconsFoundAndUpdatePersistentNotification() {
        Logger.debug(TAG, "Starting scanning of Bluetooth, broadcasting of any beacons found, " +
                "and updating persistent notification");

        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

        if (bluetoothAdapter != null) {

            BluetoothLeScanner bluetoothLeScanner = getBluetoothLeScanner();

            // A scan starts only if the adapter exists, its LE scanner can be obtained and its
            // state is STATE_ON. Otherwise scanning stays false and the next tick retries.
            if (bluetoothLeScanner != null && BluetoothAdapter.STATE_ON == bluetoothAdapter.getState()) {
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                // The flag is set before the call; if startScan fails, onScanFailed clears it
                // again through stopScanning.
                scanning = true;
                // An empty filter list reports every advertisement, and beacon detection happens
                // later per result. Low-latency mode scans at the highest duty cycle.
                bluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), scanSettings, scanCallback);
            }
        } else {
            Logger.debug(TAG, "BluetoothAdapter isn't on so will retry starting scanning in a few seconds");
        }
    }

    /**
     * The flag is cleared even when no scanner is available to stop, which is what lets the timer
     * retry.
     */
    private void stopScanning() {
        Logger.debug(TAG, "Stopping scanning of Bluetooth, broadcasting of any beacons found, " +
                "and updating persistent notification");

        BluetoothLeScanner bluetoothLeScanner = getBluetoothLeScanner();

        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    private BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns null when the device has no adapter; the adapter itself also returns null while
     * Bluetooth is off.
     */
    private BluetoothLeScanner getBluetoothLeScanner() {

        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();

        if (bluetoothAdapter == null) {
            return null;
        }

        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

        return bluetoothLeScanner;
    }

    /**
     * Passes the raw advertisement bytes, or null when the result carries no scan record, together
     * with the signal strength and the device.
     */
    private IBeacon extractIBeaconIfScanResultIsFromBeacon(ScanResult scanResult) {
        BluetoothDevice bluetoothDevice = scanResult.getDevice();
        int rssi = scanResult.getRssi();
        ScanRecord scanRecord = scanResult.getScanRecord();
        byte[] scanData = scanRecord != null ? scanRecord.getBytes() : null;

        IBeacon iBeacon = IBeacon.fromScanData(scanData, rssi, bluetoothDevice);

        return iBeacon;
    }


    /**
     * Each sighting is sent as a JSON array holding one reading, shaped like
     * [{"uuid":...,"majorId":...,"minorId":...,"rssi":...,"timestamp":...}]. setPackage limits
     * delivery to receivers in this app.
     */
    private void broadcastBeaconSeen(IBeacon iBeacon) {
        List<BeaconReading> beaconReadings = new ArrayList<>();
        beaconReadings.add(new BeaconReading(iBeacon.getProximityUuid(), iBeacon.getMajor(), iBeacon.getMinor(), iBeacon.getRssi(), iBeacon.getTimestamp()));
        String json = new Gson().toJson(beaconReadings);

        Intent intent = new Intent();
        intent.setAction(BeaconService.FOUND_BEACON_READINGS_BROADCAST_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(BeaconService.FOUND_BEACON_READINGS_JSON, json);
        this.sendBroadcast(intent);
    }

    private void updatePersistentNotification() {
        String message = "Beacon detected nearby (app in background: " + appIsInBackground() + ")";
        // A fixed id makes each notify replace the earlier notification instead of adding one per
        // sighting.
        int foregroundNotificationId = 93423;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), 0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("Location Monitoring");
        builder.setContentText(message);
        // The subtext shows when the latest beacon was seen, so the notification text changes on
        // every update.
        builder.setSubText(new java.util.Date().toString());
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.route_summary_map_icon);
        builder.setContentIntent(pendingIntent);
        builder.setNumber(100);

        // API 26 and above need a channel, so the channel is created on each update before it is
        // assigned to the builder.
        if (Build.VERSION.SDK_INT >= 26 ) {
            setupNotificationChannel(NOTIFICATION_CHANNEL_ID);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        builder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(foregroundNotificationId, builder.build());

        Logger.debug(TAG, "BeaconMessage: " + message);
    }

    private void setupNotificationChannel(String channelId) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        CharSequence importanceName = getString(R.string.ll_poi_other_security_lanes);//visible to user in settings
        CharSequence importanceDescription = getString(R.string.ll_poi_other_security_lanes);
        // Low importance shows the notification without sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, importanceName, importance);
        notificationChannel.setDescription(importanceDescription.toString());
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * getMyMemoryState fills in this process's importance. Any level other than
     * IMPORTANCE_FOREGROUND counts as background, including visible and foreground-service levels.
     */
    private boolean appIsInBackground() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);

        return myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Returning true asks the system to reschedule the job; the static timer is left running here.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.debug(TAG,"onStopJob");
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopScanning();
    }

}
