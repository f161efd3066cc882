/*
 * Constants that name the broadcast action and the extra holding the scanner's JSON beacon
 * readings.
 */
package com.dorvomex.sdk.ibeacon;

public class BeaconService {

    public static final String FOUND_BEACON_READINGS_BROADCAST_ACTION = "Found beacon readings";

    public static final String FOUND_BEACON_READINGS_JSON = "json for found beacons";

}
