/*
 * Holds one step of a route: display texts, type, level change, time estimates, positions,
 * bounding box, radius, waypoints and closure data. No field has a setter, so the nested adapter
 * fills them directly while reading JSON. The adapter's read walks one JSON object and matches
 * each key to a field. Nested positions, bounding boxes and waypoints go to those types' own
 * adapters through a fresh Gson built for each value. Unknown keys are skipped, and writing is not
 * supported.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NavigationSegment {

    private static final String TAG = "NavigationSegment";

    /**
     * The type of this NavigationSegment.
     */
    private String type;

    /**
     * The difference in levels between the start and end waypoint.
     */
    private int levelDifference;

    /**
     * The primary text to display for this NavigationSegment.
     */
    private String primaryText;

    /**
     * The secondary text to display for this NavigationSegment.
     */
    private String secondaryText;

    /**
     * The name of an icon particular to this NavigationSegment.
     */
    private String icon;

    /**
     * The estimated time to travel this NavigationSegment.
     */
    private Double estimatedTime;

    /**
     * The representative position of this NavigationSegment.
     */
    private Position centerPosition;

    /**
     * Navigation text for a closed segment.
     */
    private String segmentClosedText;

    /**
     * segmentCenter is read from its own key and is kept apart from centerPosition, which is the
     * value getPosition returns.
     */
    private Position segmentCenter;
    private BoundingBox boundingBox;
    private Double radius;
    private List<Waypoint> waypoints;
    private Double distance;
    /**
     * Boxed, so this stays null when the key is absent, unlike levelDifference, which falls back
     * to 0.
     */
    private Boolean isTemporarilyClosed;
    private String estimatedTimeText;

    public String getIcon() {
        return icon;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    /**
     * Delegates to getCenterPosition, so both getters return centerPosition and never
     * segmentCenter.
     */
    public Position getPosition() {
        return getCenterPosition();
    }

    public Position getCenterPosition() {
        return centerPosition;
    }

    public Double getEstimatedTime() {
        return estimatedTime;
    }

    public int getLevelDifference() {
        return levelDifference;
    }

    public String getType() {
        return type;
    }

    public Boolean getIsTemporarilyClosed() {
        return isTemporarilyClosed;
    }

    public String getSegmentClosedText() {
        return segmentClosedText;
    }

    public String getEstimatedTimeText() {
        return estimatedTimeText;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public Position getSegmentCenter() {
        return segmentCenter;
    }

    public Double getRadius() {
        return radius;
    }

    public List<Waypoint> getWaypoints() {
        return waypoints;
    }

    @Override
    public String toString() {
        // Locale.US fixes the decimal separator for %f, so an estimatedTime of 12.5 prints as
        // 12.500000 whatever the device locale is.
        return String.format(Locale.US, "NavigationSegment: [type: %s levelDifference: %d estimatedTime: %f %s",
            type, levelDifference, estimatedTime, super.toString());
    }

    /**
     * Read-only Gson adapter: read builds a NavigationSegment from the stream, and write always
     * throws.
     */
    public static class NavigationSegmentDeserializer extends TypeAdapter<NavigationSegment> {
        @Override
        public void write(JsonWriter out, NavigationSegment value) throws IOException {
            // Any Gson that has this adapter registered fails with IOException when asked to
            // serialize a NavigationSegment.
            throw new IOException("Shouldn't get here");
        }

        private LatLng readLatLng(JsonReader reader) {
            Gson gson = new GsonBuilder()
                .registerTypeAdapter(LatLng.class, new LatLng.LatLngDeserializer())
                .create();
            return gson.fromJson(reader, LatLng.class);
        }

        /**
         * Each call builds a new Gson around the shared reader. That Gson consumes exactly one
         * value, which leaves the reader at the next name of the enclosing object.
         */
        private Position readPosition(JsonReader reader) {
            Gson gson = new GsonBuilder()
                .registerTypeAdapter(Position.class, new Position.PositionDeserializer())
                .create();
            return gson.fromJson(reader, Position.class);
        }

        private BoundingBox readBoundingBox(JsonReader reader) {
            Gson gson = new GsonBuilder()
                .registerTypeAdapter(BoundingBox.class, new BoundingBox.BoundingBoxDeserializer())
                .create();
            return gson.fromJson(reader, BoundingBox.class);
        }

        private Waypoint readWaypoint(JsonReader reader) {
            Gson gson = new GsonBuilder()
                .registerTypeAdapter(Waypoint.class, new Waypoint.WaypointDeserializer())
                .create();
            return gson.fromJson(reader, Waypoint.class);
        }

        /**
         * Expects a JSON array. An empty array gives an empty list, and a JSON null makes
         * beginArray throw, because it is not an array start.
         */
        private List<Waypoint> readWaypoints(JsonReader reader) throws IOException {
            List<Waypoint> waypoints = new ArrayList<>();
            reader.beginArray();
            while(reader.hasNext()) {
                // Each element is handed to readWaypoint, which consumes one whole object, so the
                // loop moves forward one element at a time.
                waypoints.add(readWaypoint(reader));
            }
            reader.endArray();
            return waypoints;
        }

        @Override
        public NavigationSegment read(JsonReader reader) throws IOException {
            NavigationSegment navigationSegment = new NavigationSegment();
            // The reader must sit at the start of an object, or beginObject throws.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                // Keys are matched exactly and case-sensitively. If a key repeats, the later value
                // overwrites the earlier one.
                switch (name) {
                    case "centerPosition":
                        navigationSegment.centerPosition = readPosition(reader);
                        break;
                    case "levelDifference":
                        // nextInt throws on a non-integral number such as 1.5, so levelDifference
                        // must be a whole number in the JSON.
                        navigationSegment.levelDifference = reader.nextInt();
                        break;
                    case "estimatedTime":
                        // nextDouble also accepts integers, so 30 becomes 30.0. A JSON null here
                        // throws instead of leaving the field null.
                        navigationSegment.estimatedTime = reader.nextDouble();
                        break;
                    case "primaryText":
                        navigationSegment.primaryText = reader.nextString();
                        break;
                    case "secondaryText":
                        navigationSegment.secondaryText = reader.nextString();
                        break;
                    case "waypoints":
                        navigationSegment.waypoints = readWaypoints(reader);
                        break;
                    case "type":
                        navigationSegment.type = reader.nextString();
                        break;
                    case "segmentCenter":
                        navigationSegment.segmentCenter = readPosition(reader);
                        break;
                    case "boundingBox":
                        navigationSegment.boundingBox = readBoundingBox(reader);
                        break;
                    case "distance":
                        navigationSegment.distance = reader.nextDouble();
                        break;
                    case "radius":
                        navigationSegment.radius = reader.nextDouble();
                        break;
                    case "icon":
                        navigationSegment.icon = reader.nextString();
                        break;
                    case "isTemporarilyClosed":
                        navigationSegment.isTemporarilyClosed = reader.nextBoolean();
                        break;
                    case "segmentClosedText":
                        navigationSegment.segmentClosedText = reader.nextString();
                        break;
                    case "estimatedTimeText":
                        navigationSegment.estimatedTimeText = reader.nextString();
                        break;
                    default:
                        // skipValue discards the whole value of an unrecognized key, including
                        // nested objects and arrays, so the loop can go on to the next name.
                        reader.skipValue();
                        break;
                }
            }
            // Consumes the closing brace, so a caller reading an array of segments is left at the
            // next element.
            reader.endObject();
            return navigationSegment;
        }
    }
}
