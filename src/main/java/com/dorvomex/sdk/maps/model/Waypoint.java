/*
 * Describes one step of a route: a Position that also carries distance, estimated time, level
 * difference, portal details, curve path segments, a separate nested position and several flags.
 * WaypointDeserializer fills it from JSON. It offers each key first to Position.deserialize for
 * the inherited data and passes any key Position does not claim to readProperty. Waypoints can be
 * read from JSON but not written back.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Waypoint extends Position {

    private boolean isDestination;

    private boolean isPortal;
    private boolean isTemporarilyClosed;

    private boolean isETAReal;

    private boolean securityCheckpoint;

    /**
     * These boxed Doubles stay null when the JSON lacks their key; the double getters unbox them,
     * so calling one then throws NullPointerException.
     */
    private Double eta;
    private Double distance;
    private Double levelDifference;
    private String portalType;
    /**
     * Nested Position read from the "position" key, separate from the position data this object
     * inherits.
     */
    private Position position;

    /**
     * Name mapping for reflective Gson; the custom deserializer also matches "curvePath" by its
     * own string.
     */
    @SerializedName("curvePath")
    private List<CurvePath> curvePaths;

    public double getDistance() {
        return this.distance;
    }

    /**
     * Estimated time or "Expected Time of Arrival"
     * @return estimated time to the waypoint.
     */
    public double getEta() {
        return this.eta;
    }

    /**
     * @return whether this is the ultimate destination requested
     */
    public boolean isDestination() {
        return this.isDestination;
    }

    /**
     * @return whether the waypoint comes about from an elevator or such.
     */
    public boolean isPortal() {
        return this.isPortal;
    }

    /**
     * @return if {@link #isPortal()} then returns types such as "escalator"
     */
    public String getPortalType() {
        return this.portalType;
    }

    public double getLevelDifference() {
        return this.levelDifference;
    }

    /**
     * @return list containing path data for this segment.
     */
    public List<CurvePath> getCurvePaths() {
        return this.curvePaths;
    }

    /**
     * Further information about this point in the route.
     * @return position data
     */
    public Position getPosition() {
        return this.position;
    }

    /**
     * @return a security checkpoint
     */
    public boolean securityCheckpoint() {
        return this.securityCheckpoint;
    }

    public boolean isETAReal() { return this.isETAReal; }

    public boolean isTemporarilyClosed() {return this.isTemporarilyClosed;  }

    @Override
    public String toString() {
        // Locale.US keeps '.' as the decimal separator whatever the device locale is.
        return String.format(Locale.US, "Waypoint: [distance: %f eta: %f levelDifference: %f portalType: %s curvePath: %s isDestination: %b security: %b position: %s %s",
                this.distance, this.eta, this.levelDifference, this.portalType, this.curvePaths, this.isDestination, this.securityCheckpoint, this.position, super.toString());
    }

    public static class WaypointDeserializer extends TypeAdapter<Waypoint> {
        /**
         * Handles the keys that belong only to Waypoint; any other name has its value skipped, so
         * unknown keys do not stop parsing.
         */
        protected void readProperty(String name, Waypoint t, JsonReader reader) throws IOException {
            if (name.equals("isETAReal")) {
                t.isETAReal = reader.nextBoolean();
            }
            else if (name.equals("isTemporarilyClosed")) {
                t.isTemporarilyClosed = reader.nextBoolean();
            }
            else if (name.equals("position")) {
                t.position = readPosition(reader);
            }
            else if (name.equals("distance")) {
                t.distance = reader.nextDouble();
            }
            else if (name.equals("eta")) {
                t.eta = reader.nextDouble();
            }
            else if (name.equals("levelDifference")) {
                t.levelDifference = reader.nextDouble();
            }
            else if (name.equals("isDestination")) {
                t.isDestination = reader.nextBoolean();
            }
            else if (name.equals("isPortal")) {
                t.isPortal = reader.nextBoolean();
            }
            else if (name.equals("portalType")) {
                t.portalType = reader.nextString();
            }
            else if (name.equals("curvePath")) {
                // Curve paths are parsed by a new Gson that uses default reflective mapping for
                // CurvePath.
                t.curvePaths = new GsonBuilder().create()
                        .fromJson(reader, new TypeToken<List<CurvePath>>() { }.getType());
            }
            else {
                reader.skipValue();
            }
        }

        private Position readPosition(JsonReader reader) {
            // The nested position is parsed with Position's own deserializer, so it is read the
            // same way as the inherited fields.
            return new GsonBuilder()
                    .registerTypeAdapter(Position.class, new Position.PositionDeserializer())
                    .create()
                    .fromJson(reader, Position.class);
        }

        @Override
        public Waypoint read(JsonReader reader) throws IOException {
            final Waypoint object = new Waypoint();

            reader.beginObject();

            while (reader.hasNext()) {
                final String name = reader.nextName();
                // properties shared with Position are read by Position itself
                if (Position.deserialize(reader, name, object) == true)
                {
                } else {
                    // Only names that Position.deserialize does not claim reach this call; when it
                    // returns true, it has already consumed the value.
                    readProperty(name, object, reader);
                }
            }

            reader.endObject();

            return object;
        }

        @Override
        public void write(JsonWriter out, Waypoint value) throws IOException {
            // Serializing through this adapter always fails with IOException.
            throw new IOException("Shouldn't get here");
        }
    }
}
