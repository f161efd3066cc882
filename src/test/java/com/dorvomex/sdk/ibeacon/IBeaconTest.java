package com.dorvomex.sdk.ibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

/**
 * The iBeacon advertisement parser, reached as the scanner job reaches it: a scan result goes into
 * the job's scan callback, and each iBeacon found is broadcast as a reading and notified.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IBeaconTest {

    private static final String FLAGS = "020106";
    private static final String UUID = "e2c56db5dffb48d2b060d0f5a71096e0";

    /** Manufacturer-specific AD (0xFF) of 26 bytes: company id, beacon type and length, UUID, major 0x8001, minor 0x0102, tx power -59. */
    private static String manufacturerAd(String companyIdAndType) {
        return "1aff" + companyIdAndType + UUID + "8001" + "0102" + "c5";
    }

    private static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void scannerJobBroadcastsTheBeaconOfAnIBeaconAdvertisement() {
        BeaconScannerJobService job = Robolectric.buildService(BeaconScannerJobService.class).create().get();
        ScanCallback scanCallback = ReflectionHelpers.getField(job, "scanCallback");
        // A real advertisement: flags, the iBeacon frame, then zero padding up to 62 bytes.
        byte[] advertisement = Arrays.copyOf(bytes(FLAGS + manufacturerAd("4c000215")), 62);
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, advertisement));

        scanCallback.onScanResult(1, new ScanResult(null, scanRecord, -67, 0L));

        Application application = RuntimeEnvironment.getApplication();
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(BeaconService.FOUND_BEACON_READINGS_BROADCAST_ACTION, broadcasts.get(0).getAction());
        BeaconReading[] readings = new Gson().fromJson(
                broadcasts.get(0).getStringExtra(BeaconService.FOUND_BEACON_READINGS_JSON), BeaconReading[].class);
        assertEquals(1, readings.length);
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", readings[0].getUuid());
        assertEquals(32769, readings[0].getMajorId());
        assertEquals(258, readings[0].getMinorId());
        assertEquals(-67, readings[0].getRssi());
        NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
    }

    @Test
    public void recordsWithoutAnIBeaconFrameGiveNoBeacon() {
        // A result without a scan record.
        assertNull(IBeacon.fromScanData(null, -60, null));
        // Flags and an Eddystone service-data AD.
        assertNull(IBeacon.fromScanData(bytes(FLAGS + "0303aafe" + "0d16aafe10f5036578616d706c65"), -60, null));
        // The iBeacon layout under another company id (0x0006).
        assertNull(IBeacon.fromScanData(bytes(FLAGS + manufacturerAd("06000215")), -60, null));
        // Apple's company id with another beacon type.
        assertNull(IBeacon.fromScanData(bytes(FLAGS + manufacturerAd("4c001015")), -60, null));
        // An iBeacon frame cut off before its end.
        byte[] full = bytes(FLAGS + manufacturerAd("4c000215"));
        assertNull(IBeacon.fromScanData(Arrays.copyOf(full, full.length - 4), -60, null));
    }
}
