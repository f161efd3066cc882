/*
 * Keeps one strength gauge for each beacon of a venue, keyed by a case-insensitive identity
 * string. Readings are routed to the matching gauge, and readings for beacons not passed to the
 * constructor are dropped. findStrongestBeaconStrengthGauge asks every gauge for its effective
 * strength at a given time and returns the highest one.
 */
package com.dorvomex.sdk.maps.model;

import com.dorvomex.sdk.ibeacon.BeaconReading;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CumulativeBeaconHistory {

    private java.util.Map<String, BeaconStrengthGauge> beaconStrengthGauges = new HashMap<>();

    public CumulativeBeaconHistory(List<Beacon> beacons) {
        // Create an empty strength guage for each known beacon passed in.
        for (Beacon beacon : beacons) {
            // Beacons that produce the same key share one map entry, and the gauge for the later
            // one replaces the earlier.
            beaconStrengthGauges.put(uniqueIdForABeacon(beacon.getUuid(), beacon.getMajorId(), beacon.getMinorId()),new BeaconStrengthGauge(beacon));
        }
    }

    public void addBeaconReading(BeaconReading beaconReading) {
        String uniqueId = uniqueIdForABeacon(beaconReading.getUuid(), beaconReading.getMajorId(), beaconReading.getMinorId());
        BeaconStrengthGauge beaconStrengthGauge = beaconStrengthGauges.get(uniqueId);
        // A reading for a beacon that has no gauge is ignored silently.
        if (beaconStrengthGauge != null) {
            beaconStrengthGauge.addReading(beaconReading);
        }
    }

    public BeaconStrengthGauge findStrongestBeaconStrengthGauge(Date now) {

        // Start from minimum readable value...
        BeaconStrengthGauge strongestBeacon = null;
        // Because the comparison is strict, a gauge that reports BEACON_IS_OFF can never win. If
        // no gauge beats this floor, the method returns null. Ties go to whichever gauge the
        // HashMap yields first, and that order is unspecified.
        int maximumStrength = BeaconLocationProvider.BEACON_IS_OFF;

        // ...then go through and test each beacon and keep the winner.
        for (BeaconStrengthGauge beaconStrengthGauge : beaconStrengthGauges.values()) {
            // Calling effectiveStrength also removes readings that are past their lifespan from
            // each gauge. A second call for the same instant reports BEACON_IS_OFF, so a repeated
            // search with the same Date finds no beacon.
            int effectiveStrength = beaconStrengthGauge.effectiveStrength(now);
            if (effectiveStrength > maximumStrength) {
                maximumStrength = effectiveStrength;
                strongestBeacon = beaconStrengthGauge;
            }
        }

        return strongestBeacon;
    }

    private String uniqueIdForABeacon(String uuid, int majorId, int minorId) {
        // For example, ("ABC", 2, 3) gives "abc|2|3". Lowercasing makes the uuid match
        // case-insensitive, in line with Beacon.beaconIdentitiesEqual. A null uuid throws
        // NullPointerException.
        String uniqueId = uuid.toLowerCase() + "|" + majorId + "|" + minorId;
        return uniqueId;
    }
}
