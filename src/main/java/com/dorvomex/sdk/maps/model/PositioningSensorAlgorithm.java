/*
 * Chooses how positioning works for a Venue. Each subclass passes a fixed integer constant
 * (internal, hybrid or external) into the shared constructor, which stores it with the venue.
 * Internal only carries that tag. Hybrid and External also accept readings recorded by the caller
 * and forward each one unchanged to the venue's recordPositionSensorReading.
 */
package com.dorvomex.sdk.maps.model;

public abstract class PositioningSensorAlgorithm {
    private final static int PositioningSensorAlgorithmInternal = 0;
    private final static int PositioningSensorAlgorithmHybrid = 1;
    private final static int PositioningSensorAlgorithmExternal = 2;

    /**
     * Both fields are set once by the constructor; subclasses use venue to forward readings.
     */
    protected Integer positioningSensorAlgorithmConstant;
    protected Venue venue;

    /**
     * Use the internal Positioning Sensor Algorithm
     */
    public static class Internal extends PositioningSensorAlgorithm {
        public Internal(Venue venue) {
            super(venue, PositioningSensorAlgorithmInternal);
        }
    }

    /**
     * Algorithm that accepts position sensor readings recorded by the caller
     */
    public abstract static class PositionSensorRecordingAlgorithm extends PositioningSensorAlgorithm {
        /**
         * Lets each concrete recording subclass supply its own constant.
         */
        public PositionSensorRecordingAlgorithm(Venue venue, int positioningSensorAlgorithmConstant) {
            super(venue, positioningSensorAlgorithmConstant);
        }

        public abstract void recordPositionSensorReading(LatLng latLng, Double heading, String timestamp, Double accuracy);
    }

    /**
     * Use Hybrid Positioning Sensor Algorithm
     */
    public static class Hybrid extends PositionSensorRecordingAlgorithm {
        public Hybrid(Venue venue) {
            super(venue, PositioningSensorAlgorithmHybrid);
        }

        @Override
        public void recordPositionSensorReading(LatLng latLng, Double heading, String timestamp, Double accuracy) {
            // Forwards the reading unchanged, so a null venue fails here with
            // NullPointerException. External forwards in the same way and differs only in its
            // constant.
            venue.recordPositionSensorReading(latLng, heading, timestamp, accuracy);
        }
    }

    /**
     * Use External Positioning Sensor Algorithm
     */
    public static class External extends PositionSensorRecordingAlgorithm {
        public External(Venue venue) {
            super(venue, PositioningSensorAlgorithmExternal);
        }

        @Override
        public void recordPositionSensorReading(LatLng latLng, Double heading, String timestamp, Double accuracy) {
            venue.recordPositionSensorReading(latLng, heading, timestamp, accuracy);
        }
    }

    /**
     * Callable only through subclasses because the class is abstract.
     */
    public PositioningSensorAlgorithm(Venue venue, int positioningSensorAlgorithmConstant) {
        this.venue = venue;
        this.positioningSensorAlgorithmConstant = positioningSensorAlgorithmConstant;
    }
}
