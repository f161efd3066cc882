// Stand-in for the venue map's JavaScript side (the renderer behind the SDK's WebView bridge):
// its venue data (venues.json from stubs/server/resources) and what it computes from it: venue,
// place and search-result JSON, search, and routes between two positions.
package com.briviza.stubs.venuemap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the venue map's JavaScript side (the renderer behind the SDK's WebView bridge): its
 * venue data, read from venues.json on the class path (stubs/server/resources), and what the
 * renderer computes from it: the venue, building, floor and place JSON the SDK's deserializers
 * read, the search over places, and routes between two positions through the floors' connectors.
 */
public final class VenueData {

    private static final double WALKING_METRES_PER_MINUTE = 75;
    private static final double MINUTES_PER_FLOOR_CHANGE = 0.5;

    private static VenueData shared;

    private final Map<String, Venue> venues = new LinkedHashMap<>();

    private VenueData(JsonObject root) {
        for (JsonElement venue : root.getAsJsonArray("venues")) {
            Venue v = new Venue(venue.getAsJsonObject());
            venues.put(v.id, v);
        }
    }

    public static synchronized VenueData get() {
        if (shared == null) {
            try (InputStream in = VenueData.class.getClassLoader().getResourceAsStream("venues.json")) {
                if (in == null) {
                    throw new IllegalStateException("venues.json is not on the class path");
                }
                shared = new VenueData(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    /** The venue whose id or airport code is venueId, ignoring case; null when there is none. */
    public Venue venue(String venueId) {
        if (venueId == null) {
            return null;
        }
        for (Venue venue : venues.values()) {
            if (venue.id.equalsIgnoreCase(venueId) || venue.airportCode.equalsIgnoreCase(venueId)) {
                return venue;
            }
        }
        return null;
    }

    public List<Venue> venues() {
        return new ArrayList<>(venues.values());
    }

    /** One airport of the data file. */
    public static final class Venue {
        public final String id;
        public final String airportCode;
        public final String name;
        public final String version;
        final JsonObject json;
        final Map<String, JsonObject> floors = new LinkedHashMap<>();
        final Map<String, String> buildingOfFloor = new LinkedHashMap<>();
        final Map<String, JsonObject> pois = new LinkedHashMap<>();
        final List<JsonObject> connectors = new ArrayList<>();

        Venue(JsonObject json) {
            this.json = json;
            id = json.get("id").getAsString();
            airportCode = json.get("airportCode").getAsString();
            name = json.get("name").getAsString();
            version = json.get("version").getAsString();
            for (JsonElement building : json.getAsJsonArray("buildings")) {
                String buildingId = building.getAsJsonObject().get("id").getAsString();
                for (JsonElement floor : building.getAsJsonObject().getAsJsonArray("floors")) {
                    String floorId = floor.getAsJsonObject().get("id").getAsString();
                    floors.put(floorId, floor.getAsJsonObject());
                    buildingOfFloor.put(floorId, buildingId);
                }
            }
            for (JsonElement poi : json.getAsJsonArray("pois")) {
                pois.put(poi.getAsJsonObject().get("id").getAsString(), poi.getAsJsonObject());
            }
            for (JsonElement connector : json.getAsJsonArray("connectors")) {
                connectors.add(connector.getAsJsonObject());
            }
        }

        public String locale() {
            return json.get("locale").getAsString();
        }

        /** The floor a map opens on: the default floor of the venue's default building. */
        public String defaultFloorId() {
            String defaultBuildingId = json.get("defaultBuildingId").getAsString();
            for (JsonElement building : json.getAsJsonArray("buildings")) {
                if (building.getAsJsonObject().get("id").getAsString().equals(defaultBuildingId)) {
                    return building.getAsJsonObject().get("defaultFloorId").getAsString();
                }
            }
            return floors.keySet().iterator().next();
        }

        public boolean hasFloor(String floorId) {
            return floorId != null && floors.containsKey(floorId);
        }

        public String floorName(String floorId) {
            JsonObject floor = floors.get(floorId);
            return floor == null ? null : floor.get("name").getAsString();
        }

        int ordinal(String floorId) {
            return floors.get(floorId).get("ordinal").getAsInt();
        }

        public JsonObject poi(String poiId) {
            return poiId == null ? null : pois.get(poiId);
        }

        /** The venue as DefaultVenueDeserializer reads it; uuids name the JavaScript objects behind it. */
        JsonObject venueJson(String venueUuid, String searchUuid, String poiDatabaseUuid) {
            JsonObject venue = new JsonObject();
            venue.addProperty("uuid", venueUuid);
            venue.addProperty("id", id);
            venue.addProperty("name", name);
            venue.addProperty("category", json.get("category").getAsString());
            venue.addProperty("airportCode", airportCode);
            venue.addProperty("defaultBuildingId", json.get("defaultBuildingId").getAsString());
            venue.add("venueCenter", position(json.getAsJsonObject("venueCenter"), null, null));
            venue.add("venueRadius", json.get("venueRadius"));
            venue.add("selectorOrder", json.get("selectorOrder"));
            venue.add("enableGrab", json.get("enableGrab"));
            venue.add("securityCategories", json.get("securityCategories"));
            venue.add("beaconRegions", json.get("beaconRegions"));
            venue.add("beacons", json.get("beacons"));
            JsonArray buildings = new JsonArray();
            for (JsonElement element : json.getAsJsonArray("buildings")) {
                JsonObject building = element.getAsJsonObject().deepCopy();
                building.addProperty("venueId", id);
                for (JsonElement floor : building.getAsJsonArray("floors")) {
                    floor.getAsJsonObject().addProperty("venueId", id);
                    floor.getAsJsonObject().addProperty("buildingId", building.get("id").getAsString());
                }
                buildings.add(building);
            }
            venue.add("buildings", buildings);
            JsonObject search = new JsonObject();
            search.addProperty("uuid", searchUuid);
            venue.add("search", search);
            JsonObject poiDatabase = new JsonObject();
            poiDatabase.addProperty("uuid", poiDatabaseUuid);
            venue.add("poiDatabase", poiDatabase);
            return venue;
        }

        /** A Position of this venue from a data position ({buildingId, floorId, latLng}). */
        JsonObject position(JsonObject at, String poiId, String name) {
            JsonObject position = new JsonObject();
            String floorId = at.get("floorId").getAsString();
            position.addProperty("venueId", id);
            position.addProperty("buildingId", buildingOfFloor.get(floorId));
            position.addProperty("floorId", floorId);
            position.addProperty("floorOrdinal", ordinal(floorId));
            position.add("latLng", at.get("latLng").deepCopy());
            if (poiId != null) {
                position.addProperty("poiId", poiId);
            }
            if (name != null) {
                position.addProperty("name", name);
            }
            return position;
        }

        JsonObject poiPosition(JsonObject poi) {
            JsonObject position = position(poi.getAsJsonObject("position"), poi.get("id").getAsString(), poi.get("name").getAsString());
            position.addProperty("isAfterSecurity", poi.get("afterSecurity").getAsBoolean());
            return position;
        }

        /** A place as DefaultPOIDeserializer reads it: keywords as one string, hours with their display text. */
        JsonObject poiJson(JsonObject poi, boolean hours24format) {
            JsonObject result = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : poi.entrySet()) {
                switch (entry.getKey()) {
                    case "afterSecurity":
                    case "operatingHours":
                        break;
                    case "keywords":
                        result.addProperty("keywords", join(entry.getValue().getAsJsonArray()));
                        break;
                    case "tags":
                        result.add("tags", entry.getValue());
                        result.add("displayTags", entry.getValue());
                        break;
                    case "position":
                        result.add("position", poiPosition(poi));
                        break;
                    default:
                        result.add(entry.getKey(), entry.getValue());
                }
            }
            result.addProperty("airport", airportCode);
            result.addProperty("icon", "poi/" + poi.get("category").getAsString().replace('.', '-') + ".svg");
            result.add("operatingHours", hours(poi.getAsJsonArray("operatingHours"), hours24format));
            return result;
        }

        /** The row of a search result: SearchResult's fields. */
        JsonObject searchResult(JsonObject poi) {
            JsonObject result = new JsonObject();
            result.addProperty("name", poi.get("name").getAsString());
            result.addProperty("poiId", poi.get("id").getAsString());
            result.addProperty("icon", "poi/" + poi.get("category").getAsString().replace('.', '-') + ".svg");
            result.addProperty("terminal", poi.get("terminal").getAsString());
            if (poi.has("gate")) {
                result.addProperty("gate", poi.get("gate").getAsString());
            }
            result.add("position", poiPosition(poi));
            return result;
        }

        // Search

        /**
         * The places a query matches. "field:value" (gate, category, id, poiId, tag, keyword)
         * matches that field exactly; anything else matches when each of its words is found in
         * a place's name, category, keywords, tags or gate.
         */
        List<JsonObject> match(String query) {
            List<JsonObject> result = new ArrayList<>();
            if (query == null || query.trim().isEmpty()) {
                return result;
            }
            String q = query.trim().toLowerCase(Locale.ROOT);
            int colon = q.indexOf(':');
            String field = colon > 0 ? q.substring(0, colon).trim() : null;
            String value = colon > 0 ? q.substring(colon + 1).trim() : null;
            for (JsonObject poi : pois.values()) {
                if (field != null && fieldValues(poi, field) != null) {
                    if (fieldValues(poi, field).contains(value)) {
                        result.add(poi);
                    }
                } else {
                    String text = searchText(poi);
                    boolean all = true;
                    for (String word : q.split("\\s+")) {
                        all &= text.contains(word);
                    }
                    if (all) {
                        result.add(poi);
                    }
                }
            }
            return result;
        }

        /** Places matching any of the terms, each once, in data order. */
        List<JsonObject> matchAny(List<String> terms) {
            Set<JsonObject> result = new LinkedHashSet<>();
            for (String term : terms) {
                result.addAll(match(term));
            }
            List<JsonObject> ordered = new ArrayList<>();
            for (JsonObject poi : pois.values()) {
                if (result.contains(poi)) {
                    ordered.add(poi);
                }
            }
            return ordered;
        }

        /** Terms to suggest for a partial query: keywords, tags and names containing it, prefixes first. */
        List<String> autocomplete(String partialQuery) {
            List<String> result = new ArrayList<>();
            if (partialQuery == null || partialQuery.trim().isEmpty()) {
                return result;
            }
            String q = partialQuery.trim().toLowerCase(Locale.ROOT);
            Set<String> seen = new LinkedHashSet<>();
            List<String> prefixed = new ArrayList<>();
            List<String> containing = new ArrayList<>();
            for (JsonObject poi : pois.values()) {
                List<String> candidates = new ArrayList<>();
                for (JsonElement keyword : poi.getAsJsonArray("keywords")) {
                    candidates.add(keyword.getAsString());
                }
                for (JsonElement tag : poi.getAsJsonArray("tags")) {
                    candidates.add(tag.getAsString());
                }
                candidates.add(poi.get("name").getAsString());
                for (String candidate : candidates) {
                    String lower = candidate.toLowerCase(Locale.ROOT);
                    if (lower.contains(q) && seen.add(lower)) {
                        (lower.startsWith(q) ? prefixed : containing).add(candidate);
                    }
                }
            }
            result.addAll(prefixed);
            result.addAll(containing);
            return result.size() > 6 ? new ArrayList<>(result.subList(0, 6)) : result;
        }

        /** The places sorted by distance from lat/lng (unsorted without a point). */
        List<JsonObject> byDistance(List<JsonObject> places, final Double lat, final Double lng) {
            List<JsonObject> sorted = new ArrayList<>(places);
            if (lat != null && lng != null) {
                Collections.sort(sorted, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Double.compare(distance(lat, lng, latLng(a)), distance(lat, lng, latLng(b)));
                    }
                });
            }
            return sorted;
        }

        private static JsonObject latLng(JsonObject poi) {
            return poi.getAsJsonObject("position").getAsJsonObject("latLng");
        }

        private String searchText(JsonObject poi) {
            StringBuilder text = new StringBuilder(poi.get("name").getAsString()).append(' ')
                    .append(poi.get("category").getAsString().replace('.', ' '));
            for (JsonElement keyword : poi.getAsJsonArray("keywords")) {
                text.append(' ').append(keyword.getAsString());
            }
            for (JsonElement tag : poi.getAsJsonArray("tags")) {
                text.append(' ').append(tag.getAsString());
            }
            if (poi.has("gate")) {
                text.append(" gate ").append(poi.get("gate").getAsString());
            }
            return text.toString().toLowerCase(Locale.ROOT);
        }

        private static List<String> fieldValues(JsonObject poi, String field) {
            List<String> values = new ArrayList<>();
            switch (field) {
                case "gate":
                    if (poi.has("gate")) {
                        values.add(poi.get("gate").getAsString().toLowerCase(Locale.ROOT));
                    }
                    return values;
                case "category":
                    values.add(poi.get("category").getAsString().toLowerCase(Locale.ROOT));
                    return values;
                case "id":
                case "poiid":
                    values.add(poi.get("id").getAsString().toLowerCase(Locale.ROOT));
                    return values;
                case "tag":
                case "keyword":
                    for (JsonElement element : poi.getAsJsonArray(field.equals("tag") ? "tags" : "keywords")) {
                        values.add(element.getAsString().toLowerCase(Locale.ROOT));
                    }
                    return values;
                default:
                    return null;
            }
        }

        // Positions and geometry

        /** The building whose floors' centre is nearest to lat/lng, the grounds (first building) when none is within reach. */
        String buildingAt(double lat, double lng) {
            String grounds = json.getAsJsonArray("buildings").get(0).getAsJsonObject().get("id").getAsString();
            String best = grounds;
            double bestDistance = Double.MAX_VALUE;
            for (Map.Entry<String, JsonObject> floor : floors.entrySet()) {
                String buildingId = buildingOfFloor.get(floor.getKey());
                double d = distance(lat, lng, floor.getValue().getAsJsonObject("center"));
                if (!buildingId.equals(grounds) && d <= floor.getValue().get("radius").getAsDouble() && d < bestDistance) {
                    best = buildingId;
                    bestDistance = d;
                }
            }
            return best;
        }

        boolean inVenue(double lat, double lng) {
            return distance(lat, lng, json.getAsJsonObject("venueCenter").getAsJsonObject("latLng")) <= json.get("venueRadius").getAsDouble();
        }

        /** A position at lat/lng on floorId, or on the default floor of the building there. */
        JsonObject positionAt(double lat, double lng, String floorId) {
            if (!hasFloor(floorId)) {
                String buildingId = buildingAt(lat, lng);
                for (JsonElement building : json.getAsJsonArray("buildings")) {
                    if (building.getAsJsonObject().get("id").getAsString().equals(buildingId)) {
                        floorId = building.getAsJsonObject().get("defaultFloorId").getAsString();
                    }
                }
            }
            JsonObject at = new JsonObject();
            at.addProperty("floorId", floorId);
            JsonObject latLng = new JsonObject();
            latLng.addProperty("lat", lat);
            latLng.addProperty("lng", lng);
            at.add("latLng", latLng);
            return position(at, null, null);
        }

        static double distance(double lat, double lng, JsonObject latLng) {
            return distance(lat, lng, latLng.get("lat").getAsDouble(), latLng.get("lng").getAsDouble());
        }

        static double distance(double lat1, double lng1, double lat2, double lng2) {
            double dLat = Math.toRadians(lat2 - lat1);
            double dLng = Math.toRadians(lng2 - lng1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }

        // Routes

        /** A point of a route: a floor and a place on it. */
        static final class Point {
            final String floorId;
            final double lat;
            final double lng;
            final String name;

            Point(String floorId, double lat, double lng, String name) {
                this.floorId = floorId;
                this.lat = lat;
                this.lng = lng;
                this.name = name;
            }
        }

        /** A point from a Position the SDK sent (Gson's form of it); null when it is not on a floor of this venue. */
        Point point(JsonObject position) {
            if (position == null || !position.has("latLng")) {
                return null;
            }
            JsonObject latLng = position.getAsJsonObject("latLng");
            String floorId = position.has("floorId") ? position.get("floorId").getAsString() : null;
            JsonObject poi = position.has("poiId") ? poi(position.get("poiId").getAsString()) : null;
            if (!hasFloor(floorId) && poi != null) {
                floorId = poi.getAsJsonObject("position").get("floorId").getAsString();
            }
            if (!hasFloor(floorId)) {
                return null;
            }
            String name = position.has("name") ? position.get("name").getAsString()
                    : poi != null ? poi.get("name").getAsString() : "Current Location";
            return new Point(floorId, latLng.get("lat").getAsDouble(), latLng.get("lng").getAsDouble(), name);
        }

        boolean afterSecurity(JsonObject position) {
            JsonObject poi = position.has("poiId") ? poi(position.get("poiId").getAsString()) : null;
            if (poi != null) {
                return poi.get("afterSecurity").getAsBoolean();
            }
            return position.has("isAfterSecurity") && position.get("isAfterSecurity").getAsBoolean();
        }

        /** The checkpoints of the venue whose lane is one of lanes (all checkpoints when lanes is null). */
        List<JsonObject> checkpoints(Set<String> lanes) {
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject poi : pois.values()) {
                JsonObject attributes = poi.getAsJsonObject("additionalAttributes");
                if (attributes != null && attributes.has("isSecurityCheckpoint")
                        && (lanes == null || lanes.contains(attributes.get("securityLane").getAsString()))) {
                    result.add(poi);
                }
            }
            return result;
        }

        /**
         * The segments of the route from start to destination as NavigationSegmentDeserializer
         * reads them, or null when there is none. Going from landside to airside passes the
         * nearest checkpoint of the allowed lanes (any lane when lanes is null). An accessible
         * route changes floors by elevator only.
         */
        JsonArray route(JsonObject start, JsonObject destination, Set<String> lanes, boolean accessible) {
            Point from = point(start);
            Point to = point(destination);
            if (from == null || to == null) {
                return null;
            }
            List<JsonObject> segments = new ArrayList<>();
            segments.add(segment("start", 0, "Start", from.name, from, from, 0));
            Point at = from;
            if (!afterSecurity(start) && afterSecurity(destination)) {
                JsonObject checkpoint = null;
                double best = Double.MAX_VALUE;
                for (JsonObject candidate : checkpoints(lanes)) {
                    JsonObject latLng = latLng(candidate);
                    double d = distance(from.lat, from.lng, latLng) + distance(to.lat, to.lng, latLng);
                    if (d < best) {
                        best = d;
                        checkpoint = candidate;
                    }
                }
                if (checkpoint == null) {
                    return null;
                }
                JsonObject latLng = latLng(checkpoint);
                Point gate = new Point(checkpoint.getAsJsonObject("position").get("floorId").getAsString(),
                        latLng.get("lat").getAsDouble(), latLng.get("lng").getAsDouble(), checkpoint.get("name").getAsString());
                if (!legs(at, gate, accessible, segments)) {
                    return null;
                }
                int queue = checkpoint.has("queueTime") ? checkpoint.get("queueTime").getAsInt() : 0;
                JsonObject security = segment("security", 0, gate.name, "Go through security", gate, gate, queue);
                security.addProperty("estimatedTimeText", queue + " min");
                segments.add(security);
                at = gate;
            }
            if (!legs(at, to, accessible, segments)) {
                return null;
            }
            segments.add(segment("end", 0, "Arrive", to.name, to, to, 0));
            JsonArray result = new JsonArray();
            for (JsonObject segment : segments) {
                result.add(segment);
            }
            return result;
        }

        /** True when the route uses a connector other than an elevator. */
        static boolean usesStepsOrEscalators(JsonArray segments) {
            for (JsonElement segment : segments) {
                String type = segment.getAsJsonObject().get("type").getAsString();
                if (type.equals("stairs") || type.equals("escalator")) {
                    return true;
                }
            }
            return false;
        }

        /** Walks from a to b, changing floors through a connector; false when no connector links them. */
        private boolean legs(Point a, Point b, boolean accessible, List<JsonObject> segments) {
            if (a.floorId.equals(b.floorId) || ordinal(a.floorId) == ordinal(b.floorId)) {
                walk(a, b, segments);
                return true;
            }
            JsonObject best = null;
            String bestExit = null;
            double bestDistance = Double.MAX_VALUE;
            for (JsonObject connector : connectors) {
                if (accessible && !connector.get("type").getAsString().equals("elevator")) {
                    continue;
                }
                List<String> served = new ArrayList<>();
                for (JsonElement floor : connector.getAsJsonArray("floors")) {
                    served.add(floor.getAsString());
                }
                String entry = null;
                String exit = null;
                for (String floorId : served) {
                    if (ordinal(floorId) == ordinal(a.floorId) && (entry == null || floorId.equals(a.floorId))) {
                        entry = floorId;
                    }
                    if (ordinal(floorId) == ordinal(b.floorId) && (exit == null || floorId.equals(b.floorId))) {
                        exit = floorId;
                    }
                }
                if (entry == null || exit == null) {
                    continue;
                }
                JsonObject latLng = connector.getAsJsonObject("latLng");
                double d = distance(a.lat, a.lng, latLng) + distance(b.lat, b.lng, latLng);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = connector;
                    bestExit = exit;
                }
            }
            if (best == null) {
                return false;
            }
            JsonObject latLng = best.getAsJsonObject("latLng");
            double lat = latLng.get("lat").getAsDouble();
            double lng = latLng.get("lng").getAsDouble();
            String connectorName = best.get("name").getAsString();
            Point in = new Point(a.floorId, lat, lng, connectorName);
            Point out = new Point(bestExit, lat, lng, connectorName);
            walk(a, in, segments);
            int levels = ordinal(bestExit) - ordinal(a.floorId);
            String type = best.get("type").getAsString();
            String direction = levels > 0 ? "up" : "down";
            segments.add(segment(type, levels, floorName(bestExit),
                    "Take the " + connectorName + " " + direction + " to " + floors.get(bestExit).get("details").getAsString(),
                    in, out, MINUTES_PER_FLOOR_CHANGE * Math.abs(levels)));
            walk(out, b, segments);
            return true;
        }

        private void walk(Point a, Point b, List<JsonObject> segments) {
            double metres = distance(a.lat, a.lng, b.lat, b.lng);
            if (metres < 1) {
                return;
            }
            JsonObject segment = segment("walking", 0, String.format(Locale.US, "%d m", Math.round(metres)),
                    "Walk to " + b.name, a, b, metres / WALKING_METRES_PER_MINUTE);
            segment.addProperty("distance", metres);
            segments.add(segment);
        }

        private JsonObject segment(String type, int levelDifference, String primaryText, String secondaryText, Point a, Point b, double minutes) {
            JsonObject segment = new JsonObject();
            segment.addProperty("type", type);
            segment.addProperty("levelDifference", levelDifference);
            segment.addProperty("primaryText", primaryText);
            segment.addProperty("secondaryText", secondaryText);
            segment.addProperty("estimatedTime", minutes);
            segment.addProperty("isTemporarilyClosed", false);
            JsonObject center = pointPosition(new Point(b.floorId, (a.lat + b.lat) / 2, (a.lng + b.lng) / 2, null));
            segment.add("centerPosition", center);
            segment.add("segmentCenter", center.deepCopy());
            JsonObject box = new JsonObject();
            box.addProperty("north", Math.max(a.lat, b.lat));
            box.addProperty("south", Math.min(a.lat, b.lat));
            box.addProperty("east", Math.max(a.lng, b.lng));
            box.addProperty("west", Math.min(a.lng, b.lng));
            segment.add("boundingBox", box);
            segment.addProperty("radius", Math.max(20, distance(a.lat, a.lng, b.lat, b.lng) / 2 + 10));
            JsonArray waypoints = new JsonArray();
            waypoints.add(waypoint(a));
            waypoints.add(waypoint(b));
            segment.add("waypoints", waypoints);
            return segment;
        }

        private JsonObject waypoint(Point p) {
            JsonObject waypoint = pointPosition(p);
            waypoint.add("position", pointPosition(p));
            waypoint.addProperty("isETAReal", false);
            waypoint.addProperty("isTemporarilyClosed", false);
            return waypoint;
        }

        private JsonObject pointPosition(Point p) {
            JsonObject at = new JsonObject();
            at.addProperty("floorId", p.floorId);
            JsonObject latLng = new JsonObject();
            latLng.addProperty("lat", p.lat);
            latLng.addProperty("lng", p.lng);
            at.add("latLng", latLng);
            return position(at, null, p.name);
        }
    }

    // Opening hours

    /** The week of clauses with each clause's display text added; an empty week when there are no hours. */
    static JsonArray hours(JsonArray week, boolean hours24format) {
        JsonArray result = new JsonArray();
        for (int day = 0; day < 7; day++) {
            JsonArray clauses = new JsonArray();
            if (week != null) {
                for (JsonElement element : week.get(day).getAsJsonArray()) {
                    JsonObject clause = element.getAsJsonObject().deepCopy();
                    int sh = clause.get("startHour").getAsInt();
                    int sm = clause.get("startMinute").getAsInt();
                    int eh = clause.get("endHour").getAsInt();
                    int em = clause.get("endMinute").getAsInt();
                    clause.addProperty("startTime", time(sh, sm, hours24format));
                    clause.addProperty("endTime", time(eh, em, hours24format));
                    clause.addProperty("hours", sh == eh && sm == em ? "Open 24 hours"
                            : time(sh, sm, hours24format) + " - " + time(eh, em, hours24format));
                    clauses.add(clause);
                }
            }
            result.add(clauses);
        }
        return result;
    }

    private static String time(int hour, int minute, boolean hours24format) {
        if (hours24format) {
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        return String.format(Locale.US, "%d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minute, hour < 12 ? "AM" : "PM");
    }

    private static String join(JsonArray array) {
        StringBuilder result = new StringBuilder();
        for (JsonElement element : array) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(element.getAsString());
        }
        return result.toString();
    }
}
