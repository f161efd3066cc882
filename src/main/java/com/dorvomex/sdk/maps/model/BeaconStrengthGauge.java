package com.dorvomex.sdk.maps.model;

import com.dorvomex.sdk.ibeacon.BeaconReading;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Readings for one venue beacon. Strength is the integer average of the readings within the
 * lifespan, plus a bonus while the beacon is marked nearest.
 */
public class BeaconStrengthGauge {

    protected List<BeaconReading> beaconReadings = new ArrayList<>();
    public boolean isNearest = false;

    private Beacon beacon;
    private Date cachedStrengthTime = null;

    public BeaconStrengthGauge(Beacon beacon) {
        this.beacon = beacon;
    }

    public int effectiveStrength(Date now) {

        // A second query for the same time as the last successful one reports BEACON_IS_OFF.
        if ((cachedStrengthTime != null) && (cachedStrengthTime.getTime() == now.getTime())) {
            return BeaconLocationProvider.BEACON_IS_OFF;
        }

        // Consider old BeaconReadings aged out. If too few remain, report the beacon as off.
        Date then = new Date(now.getTime() - (BeaconLocationProvider.beaconReadingLifespan * 1000)); // times 1000 for milliseconds
        removeReadingsOlderThan(then);
        if (beaconReadings.size() < BeaconLocationProvider.minimumReadingCount) {
            return BeaconLocationProvider.BEACON_IS_OFF;
        }

        int averageReading = 0;
        for (BeaconReading beaconReading : beaconReadings) {
            averageReading = averageReading + beaconReading.getRssi();
        }
        // Integer division truncates toward zero. For example, -70 and -71 give -141 / 2 = -70.
        averageReading = averageReading / beaconReadings.size();

        // The nearest beacon gets a bonus on top of its average.
        int effectiveStrength = averageReading + (isNearest ? BeaconLocationProvider.bonusForBeingNearest : 0);

        cachedStrengthTime = now;

        return effectiveStrength;
    }

    private void removeReadingsOlderThan(Date then) {
        // Removal happens after the loop so the list is not changed while it is being iterated.
        List<BeaconReading> readingsToRemove = new ArrayList<>();
        for (BeaconReading beaconReading : beaconReadings) {
            if (beaconReading.getTimestamp() < then.getTime()) {
                readingsToRemove.add(beaconReading);
            }
        }
        beaconReadings.removeAll(readingsToRemove);
    }

    public void markNearest(boolean isNearest) {
        this.isNearest = isNearest;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    /**
     * No ordering or de-duplication. A repeated reading counts twice in the average.
     */
    public void addReading(BeaconReading beconReading) {
        beaconReadings.add(beconReading);
    }
}
