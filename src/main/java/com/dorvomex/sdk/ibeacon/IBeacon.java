package com.dorvomex.sdk.ibeacon;

import android.bluetooth.BluetoothDevice;

import java.util.Locale;

/**
 * One iBeacon sighting parsed from a BLE advertisement. The advertisement is a run of AD
 * structures ([length][type][data], the length counting the type and data bytes); an iBeacon
 * sends a manufacturer-specific structure (type 0xFF) holding Apple's company id 0x004C (little
 * endian, 4C 00), the beacon type 0x02, the remaining length 0x15 (21), then the 16-byte proximity
 * UUID, the major and minor (big endian, unsigned) and the signed tx power at 1 m.
 */
public class IBeacon {

    private static final int AD_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;
    private static final int APPLE_COMPANY_ID_LOW_BYTE = 0x4C;
    private static final int APPLE_COMPANY_ID_HIGH_BYTE = 0x00;
    private static final int IBEACON_TYPE = 0x02;
    private static final int IBEACON_REMAINING_LENGTH = 0x15;
    /**
     * Company id (2) + type (1) + length (1) + UUID (16) + major (2) + minor (2) + tx power (1).
     */
    private static final int IBEACON_MANUFACTURER_DATA_LENGTH = 25;

    private final String proximityUuid;
    private final int major;
    private final int minor;
    private final int txPower;
    private final int rssi;
    private final long timestamp;

    private IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi, long timestamp) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    /**
     * Parses the raw advertisement bytes of a scan result. The device is not needed to identify an
     * iBeacon, which is known by its UUID, major and minor alone.
     *
     * @return the beacon, or null when the data is null or holds no iBeacon frame
     */
    public static IBeacon fromScanData(byte[] scanData, int rssi, BluetoothDevice device) {
        if (scanData == null) {
            return null;
        }
        int index = 0;
        while (index < scanData.length) {
            int length = scanData[index] & 0xFF;
            // A zero length ends the significant part; the rest of the record is padding. A
            // structure running past the end of the data is cut off and ends the parse too.
            if (length == 0 || index + length >= scanData.length) {
                break;
            }
            int type = scanData[index + 1] & 0xFF;
            int dataStart = index + 2;
            if (type == AD_TYPE_MANUFACTURER_SPECIFIC_DATA
                    && length - 1 >= IBEACON_MANUFACTURER_DATA_LENGTH
                    && (scanData[dataStart] & 0xFF) == APPLE_COMPANY_ID_LOW_BYTE
                    && (scanData[dataStart + 1] & 0xFF) == APPLE_COMPANY_ID_HIGH_BYTE
                    && (scanData[dataStart + 2] & 0xFF) == IBEACON_TYPE
                    && (scanData[dataStart + 3] & 0xFF) == IBEACON_REMAINING_LENGTH) {
                int uuidStart = dataStart + 4;
                String proximityUuid = formatUuid(scanData, uuidStart);
                int major = ((scanData[uuidStart + 16] & 0xFF) << 8) | (scanData[uuidStart + 17] & 0xFF);
                int minor = ((scanData[uuidStart + 18] & 0xFF) << 8) | (scanData[uuidStart + 19] & 0xFF);
                int txPower = scanData[uuidStart + 20];
                return new IBeacon(proximityUuid, major, minor, txPower, rssi, System.currentTimeMillis());
            }
            index += length + 1;
        }
        return null;
    }

    /**
     * Lower-case hex in the 8-4-4-4-12 form, e.g. "e2c56db5-dffb-48d2-b060-d0f5a71096e0".
     */
    private static String formatUuid(byte[] bytes, int start) {
        StringBuilder uuid = new StringBuilder(36);
        for (int i = 0; i < 16; i++) {
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                uuid.append('-');
            }
            uuid.append(String.format(Locale.US, "%02x", bytes[start + i] & 0xFF));
        }
        return uuid.toString();
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * @return when the advertisement was parsed, in milliseconds since the epoch
     */
    public long getTimestamp() {
        return timestamp;
    }
}
