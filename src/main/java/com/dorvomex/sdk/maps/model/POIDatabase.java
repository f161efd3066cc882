package com.dorvomex.sdk.maps.model;

/**
 * The places (POIs) of a venue, looked up by id.
 */
public interface POIDatabase {

    /**
     * Loads a POI. The result arrives later through the listener; an unknown id gives null.
     */
    void loadPOI(String poiId, OnLoadPoiListener onLoadPoiListener);

    interface OnLoadPoiListener {
        void onLoadPoi(POI poi);
    }
}
