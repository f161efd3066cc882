/*
 * Holds one beacon sighting: its identifier, major and minor numbers, signal strength and time. It
 * has no setters, so only the constructor sets the fields, and Gson serializes instances into
 * broadcast JSON.
 */
package com.dorvomex.sdk.ibeacon;

public class BeaconReading {

    private String uuid;
    private int majorId;
    private int minorId;
    private int rssi;
    private long timestamp;

    public BeaconReading(String uuid, int majorId, int minorId, int rssi, long timestamp) {
        this.uuid = uuid;
        this.majorId = majorId;
        this.minorId = minorId;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    public String getUuid() { return uuid; }

    public int getMajorId() { return majorId; }

    public int getMinorId() { return minorId; }

    public int getRssi() { return rssi; }

    public long getTimestamp() { return timestamp; }

}
