package com.dorvomex.sdk.maps.model;

/**
 * A beacon region of a venue: the proximity uuid with an optional major and minor id.
 */
public interface BeaconRegion {

    String getUuid();

    Integer getMajorId();

    Integer getMinorId();
}
