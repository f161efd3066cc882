package com.dorvomex.sdk.maps.model;

import java.util.List;

/**
 * A building of a venue, made of floors.
 */
public interface Building extends Location {

    /**
     * Returns the floor with the given id, or null when the building has none.
     */
    Floor getFloor(String floorId);

    List<Floor> getFloors();

    String getVenueId();

    String getDefaultFloorId();

    /**
     * Whether the building is listed in the level selector.
     */
    boolean shouldDisplay();
}
