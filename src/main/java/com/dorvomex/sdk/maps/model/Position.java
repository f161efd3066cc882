/*
 * Describes a place in a venue: venue, building, floor and section ids, floor ordinal,
 * coordinates, heading, error radius, POI id and flags. It can be made three ways: through the
 * constructors, through Builder (fresh or copied from an existing position), or from JSON via
 * PositionDeserializer. That adapter hands each key to the public static deserialize, which
 * reports whether it consumed the value, so a caller can handle or skip the keys it declines.
 * getName returns a reserved label for an unnamed current-location position.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.utility.StringUtilities;

import java.io.IOException;

public class Position {

    /**
     * Returned by getName in place of a missing name when the position is flagged as the current
     * location.
     */
    public static final String CURRENT_LOCATION_RESERVED_TERM = "Current Location";

    private String name;
    private String venueId;
    private String buildingId;
    private String floorId;
    private String sectionId;
    private Integer floorOrdinal;
    private LatLng latLng;
    private Double heading;
    private Double errorRadius;
    private String poiId;
    private boolean isCurrentLocation = false;

    /**
     * The annotation applies only when Gson maps fields by reflection. The hand-written
     * deserialize below has no case for this key.
     */
    @SerializedName("nearAirport")
    private boolean isNearAirport;

    private boolean isAfterSecurity;

    public Position() {

    }

    /**
     * Note the parameter order: errorRadius comes before heading. Both are Double, so swapped
     * arguments still compile. This form leaves poiId null and isCurrentLocation false.
     */
    public Position(String name, String venueId, String buildingId, String floorId, String sectionId, Integer floorOrdinal, LatLng latLng, Double errorRadius, Double heading) {
        this.name = name;
        this.venueId = venueId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.sectionId = sectionId;
        this.floorOrdinal = floorOrdinal;
        this.latLng = latLng;
        this.heading = heading;
        this.errorRadius = errorRadius;
    }

    /**
     * Chains to the nine-argument constructor, then sets the two extra fields.
     */
    public Position(String name, String venueId, String buildingId, String floorId, String sectionId, Integer floorOrdinal, LatLng latLng, Double errorRadius, Double heading, String poiId, boolean isCurrentLocation) {
        this(name, venueId, buildingId, floorId, sectionId, floorOrdinal, latLng, errorRadius, heading);
        this.poiId = poiId;
        this.isCurrentLocation = isCurrentLocation;
    }

    @Override
    public String toString() {
        return String.format("Position: [Venue: %s, Building: %s, Floor: %s, Lat/Lng: %s]", this.venueId, this.buildingId, this.floorId, this.latLng);
    }

    public  String getBuildingId() {
        return buildingId;
    }

    public  String getFloorId() {
        return floorId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public Integer getFloorOrdinal() {
        return floorOrdinal;
    }

    public boolean isAfterSecurity() {
        return isAfterSecurity;
    }

    @Deprecated
    public boolean isNearAirport() {
        // Alias for isNearVenue; both read the same isNearAirport field.
        return isNearVenue();
    }

    public boolean isNearVenue() {
        return isNearAirport;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * Only substitutes when the helper reports the name as null or empty and the flag is set. A
     * real name is returned even for the current location, and an empty name without the flag is
     * returned as it is.
     */
    public String getName() {
        if (StringUtilities.nullOrEmptyString(name) && isCurrentLocation) {
            return CURRENT_LOCATION_RESERVED_TERM;
        }
        return name;
    }

    public Double getErrorRadius() {
        return errorRadius;
    }

    public Double getHeading() {
        return heading;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getPoiId() {
        return poiId;
    }

    public boolean getIsCurrentLocation() {
        return isCurrentLocation;
    }

    /**
     * Apart from deserialize, this is the only way to change a constructed Position.
     */
    public void setIsCurrentLocation(boolean isCurrentLocation) {
        this.isCurrentLocation = isCurrentLocation;
    }

    /**
     * Returns true after consuming the value for a known key, and false without reading it for any
     * other key. For example, "heading" with 90 sets heading to 90.0 and returns true, while
     * "nearAirport" returns false and the value stays in the stream. isCurrentLocation is never
     * set from JSON.
     */
    public static boolean deserialize(JsonReader reader, String name, Position position) throws IOException {
        switch (name) {
            case "latLng":
                // Coordinates are parsed by a separate Gson with LatLngDeserializer, which
                // consumes the whole latLng value.
                position.latLng = readLatLng(reader);
                break;
            case "venueId":
                position.venueId = reader.nextString();
                break;
            case "name":
                position.name = reader.nextString();
                break;
            case "isAfterSecurity":
                position.isAfterSecurity = reader.nextBoolean();
                break;
            case "buildingId":
                position.buildingId = reader.nextString();
                break;
            case "floorId":
                position.floorId = reader.nextString();
                break;
            case "sectionId":
                position.sectionId = reader.nextString();
                break;
            case "floorOrdinal":
                // Stored boxed, so a missing key leaves null, which is distinct from floor 0.
                position.floorOrdinal = reader.nextInt();
                break;
            case "errorRadius":
                position.errorRadius = reader.nextDouble();
                break;
            case "heading":
                position.heading = reader.nextDouble();
                break;
            case "poiId":
                position.poiId = reader.nextString();
                break;
            default:
                // Does not touch the reader, so the caller must skip or read this value before its
                // next nextName call.
                return false;
        }
        return true;
    }

    public static class PositionDeserializer extends TypeAdapter<Position> {
        @Override
        public void write(JsonWriter out, Position value) throws IOException {
            // Serializing through this adapter always throws.
            throw new IOException("Shouldn't get here");
        }

        @Override
        public Position read(JsonReader reader) throws IOException {
            Position position = new Position();

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Without this skip, the unread value would still be next, and the following
                // nextName would throw.
                if (!deserialize(reader, name, position)) {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return position;
        }
    }

    /**
     * Builds a new Gson on every call, and each call consumes exactly one value from the shared
     * reader.
     */
    private static LatLng readLatLng(JsonReader reader) {
        Gson gson = new GsonBuilder()
            .registerTypeAdapter(LatLng.class, new LatLng.LatLngDeserializer())
            .create();
        return gson.fromJson(reader, LatLng.class);
    }

    /**
     * Mirrors the eleven-argument constructor. isAfterSecurity and isNearAirport are not carried,
     * so a position built or copied here reports false for both, even if the source had true.
     */
    public static class Builder {
        private String name;
        private String venueId;
        private String buildingId;
        private String floorId;
        private String sectionId;
        private Integer floorOrdinal;
        private String poiId;

        private LatLng latLng;
        private Double heading;
        private Double errorRadius;
        private boolean isCurrentLocation;

        public Builder() {}

        /**
         * Copies every field the builder holds from an existing position, which must not be null.
         * Later setter calls then override individual values.
         */
        public Builder(Position existingPosition) {
            this.name = existingPosition.name;
            this.venueId = existingPosition.venueId;
            this.buildingId = existingPosition.buildingId;
            this.floorId = existingPosition.floorId;
            this.sectionId = existingPosition.sectionId;
            this.poiId = existingPosition.poiId;
            this.floorOrdinal = existingPosition.floorOrdinal;

            this.latLng = existingPosition.latLng;
            this.errorRadius = existingPosition.errorRadius;
            this.heading = existingPosition.heading;
            this.isCurrentLocation = existingPosition.isCurrentLocation;
        }

        public Position createPosition() {
            // Passes errorRadius before heading to match the constructor's parameter order.
            return new Position(name, venueId, buildingId, floorId, sectionId, floorOrdinal, latLng, errorRadius, heading, poiId, isCurrentLocation);
        }

        public Builder buildingId(String buildingId) {
            this.buildingId = buildingId;
            return this;
        }

        public Builder floorId(String floorId) {
            this.floorId = floorId;
            return this;
        }

        public Builder floorOrdinal(Integer floorOrdinal) {
            this.floorOrdinal = floorOrdinal;
            return this;
        }

        public Builder latLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder sectionId(String sectionId) {
            this.sectionId = sectionId;
            return this;
        }

        public Builder venueId(String venueId) {
            this.venueId = venueId;
            return this;
        }

        public Builder errorRadius(Double errorRadius) {
            this.errorRadius = errorRadius;
            return this;
        }

        public Builder heading(Double heading) {
            this.heading = heading;
            return this;
        }

        public Builder poiId(String poiId) {
            this.poiId = poiId;
            return this;
        }

        public Builder isCurrentLocation(boolean isCurrentLocation) {
            this.isCurrentLocation = isCurrentLocation;
            return this;
        }
    }
}
