/*
 * Holds one search hit: name, POI id, icon, building, gate and position, all mutable through
 * setters. Two results are equal when both have a POI id and the ids match; otherwise only an
 * instance equals itself.
 */
package com.dorvomex.sdk.maps.model;

public class SearchResult {
    private String name;
    private String poiId;
    private String icon;
    /**
     * Backs getBuilding and setBuilding, as well as the deprecated getTerminal.
     */
    private String terminal;
    private String gate;
    private Position position;

    public SearchResult(Position position)  {
        this.position = position;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getGate() {
        return gate;
    }

    public void setGate(String gate) {
        this.gate = gate;
    }

    @Deprecated
    public String getTerminal() {
        return getBuilding();
    }

    public String getBuilding() {
        return terminal;
    }

    public void setBuilding(String building) {
        this.terminal = building;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return String.format("SearchResult: [Name: %s PoiId: %s Building: %s Gate: %s %s]", getName(), getPoiId(), getBuilding(), getGate(), position);
    }

    @Override
    public boolean equals(Object object) {
        boolean equality;
        if (object instanceof SearchResult) {
            SearchResult param = (SearchResult) object;
            if (this.poiId != null && param.poiId != null) {
                equality = this.poiId.equals(param.poiId);
            } else {
                equality = super.equals(param);
            }
        } else {
            equality = false;
        }
        return equality;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal POI ids give equal hashes. Changing poiId after inserting into a
        // hash-based collection moves the hash, and lookups then miss.
        return poiId != null ? poiId.hashCode() : super.hashCode();
    }
}
