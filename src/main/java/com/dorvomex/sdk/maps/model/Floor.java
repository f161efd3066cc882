package com.dorvomex.sdk.maps.model;

import java.util.List;

/**
 * A level of a building. The ordinal orders floors, and negative ordinals are below ground.
 */
public interface Floor extends Location {


    /**
     * The identifier of the building to which this floor is tied.
     */
    public String getBuildingId();

    /**
     * Returns the id of the venue that building is part of
     */
    public String getVenueId();


    /**
     * Ordinal of this floor. Negative ordinals are for those below ground.
     */
    public Integer getOrdinal();

    /**
     * The center position of this floor.
     */
    public LatLng getCenter();

    /**
     * The radius of this floor.
     */
    public Double getRadius();

    public List<Section> getSections();

    public Section getSection(String sectionId);

    /**
     * Beacon positioning in this package reads the venue's beacon list instead.
     */
    @Deprecated
    public List<Beacon> getBeacons();
}
