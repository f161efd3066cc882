/*
 * Holds a point of interest read from JSON by the nested DefaultPOIDeserializer, a Gson
 * TypeAdapter that can only read. read walks the JSON object key by key. It first offers each key
 * to DefaultLocation.deserialize for the shared location fields, then fills POI fields, and skips
 * any key it does not know. While reading it also turns image, logo and additionalImages into URLs
 * through Images.getImageURL and keeps them in transient fields. Most getters return fields as
 * they are; the security-checkpoint, amenities and meeting-room checks are worked out from the
 * additionalAttributes map.
 */
package com.dorvomex.sdk.maps.implementation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.maps.model.OperatingHours;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.WeeklyOperatingHours;
import com.dorvomex.sdk.utility.Images;
import com.dorvomex.sdk.utility.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultPOI extends DefaultLocation implements POI {
    private static final String TAG = "DefaultPOI";

    /**
     * Reads only "radius" from an object and skips every other key, so an object without "radius"
     * yields 0.0.
     */
    private static final class LatLngBounds {

        private double radius;

        private LatLngBounds() {
        }

        private static
        LatLngBounds
        deserialize(JsonReader jsonReader) throws IOException {
            LatLngBounds latLngBounds = new LatLngBounds();

            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("radius")) {
                    latLngBounds.radius = jsonReader.nextDouble();
                } else {
                    jsonReader.skipValue();
                }
            }

            jsonReader.endObject();

            return latLngBounds;
        }
    }

    // FIELDS....

    private String terminal;
    private String gate;
    private String airport;
    private String description;
    private List<String> displayTags;
    private String logo;
    private List<String> additionalImages;
    private String icon;
    private String image;
    /**
     * Like the other transient fields, this is left out of Gson's reflective serialization and is
     * set only during read, from the value of its source key.
     */
    private transient String imageUrl;
    private String url;
    private WeeklyOperatingHours operatingHours;
    private Position position;
    private List<String> tags;
    /**
     * Values are Strings, except "otherSecurityLanes", which holds a List of Map<String, String>;
     * see readAdditionalAttributes.
     */
    private Map<String, Object> additionalAttributes;
    /**
     * Holds Integer ranks for the two known keys, with null for any other key.
     */
    private Map<String, Object> dynamicContent;
    private Map<String, Object> displayProperties;
    private double radius;
    /**
     * Stays "" when the JSON has no "urlDisplay" key.
     */
    private String urlDisplay = "";
    private boolean isTemporarilyClosed = false;
    private int queueTime;
    private boolean timeIsReal;
    private transient String logoUrl;
    private transient List<String> additionalImageUrls;
    private boolean noDirections;

    public DefaultPOI() {
    }

    private static String poiImageUrl(String image) {
        return Images.getImageURL(image);
    }

    private static String poiLogoUrl(String logo) {
        return Images.getImageURL(logo);
    }

    @Override
    @Deprecated // use getBuilding() instead
    public String getTerminal() {
        // Reads the same "terminal" field that getBuilding returns.
        return getBuilding();
    }

    @Override
    @Deprecated
    public String getAirport() {
        return airport;
    }

    @Override
    public String getGate() {
        return gate;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getUrlDisplay() {
        return urlDisplay;
    }

    @Override
    public Map<String, Object> getAdditionalAttributes() {
        return additionalAttributes;
    };

    @Override
    public Map<String, Object> getDynamicContent() {
        return dynamicContent;
    }

    @Override
    public Map<String, Object> getDisplayProperties() {
        return displayProperties;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public String getBuilding() {
        // The building comes from the JSON "terminal" key; there is no separate building field.
        return terminal;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public List<String> getDisplayTags() {
        return displayTags;
    }

    @Override
    public List<String> getAdditionalImages() {
        return additionalImages;
    }

    @Override
    public List<String> getAdditionalImageUrls() {
        return additionalImageUrls;
    }

    @Override
    public List<OperatingHours> getOperatingHours() {
        // Empty when no "operatingHours" key was read, since the field is only set there.
        if (this.operatingHours == null) {
            return new ArrayList<OperatingHours>();
        }
        return this.operatingHours.getOperatingHours();
    }

    @Override
    public WeeklyOperatingHours getWeeklyOperatingHours() {
        // Unlike getOperatingHours, this returns null when no "operatingHours" key was read.
        return this.operatingHours;
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public double getRadius() {
        return radius;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    @Override
    public boolean getNoDirections() {
        return noDirections;
    }

    @Override
    public boolean getIsTemporarilyClosed() {
        return isTemporarilyClosed;
    }

    @Override
    public int getQueueTime() {
        return queueTime;
    }

    @Override
    public boolean getTimeIsReal() {
        return timeIsReal;
    }

    @Override
    public boolean getIsSecurityCheckpoint() {
        // The cast holds because readAdditionalAttributes stores a String for every key except
        // otherSecurityLanes. Boolean.valueOf ignores case: "true" or "TRUE" gives true, while
        // "yes" or a skipped non-string stored as "" gives false.
        if (additionalAttributes != null && additionalAttributes.containsKey("isSecurityCheckpoint")) {
            String isSecurityCheckpoint = (String) additionalAttributes.get("isSecurityCheckpoint");
            return Boolean.valueOf(isSecurityCheckpoint);
        }
        return false;
    }

    @Override
    public String[] getAmenities() {
        // Stays empty when there are no attributes or no "amenity" key.
        String[] amenities = new String[0];
        Map<String, Object> additionalAttributes = getAdditionalAttributes();
        if (additionalAttributes != null && additionalAttributes.containsKey("amenity")) {
            String amenitiesAsOneMashedUpString = (String) additionalAttributes.get("amenity");
            String singleItemDelimiter = "\\|"; // Pipe symbol has special regex meaning so must be escaped
            // Worked example: "wifi||power" splits into ["wifi", "", "power"], and the
            // empty-string filter below leaves ["wifi", "power"]; a leading pipe produces a
            // leading "", which is removed the same way.
            String[] amenitiesWithPossibleEmptyStrings = amenitiesAsOneMashedUpString.split(singleItemDelimiter);
            List<String> stringList = new ArrayList<>();
            for (String amenity : amenitiesWithPossibleEmptyStrings) {
                if (!StringUtilities.nullOrEmptyString(amenity)) {
                    stringList.add(amenity);
                }
            }
            amenities = stringList.toArray(new String[] {});
        }
        return amenities;
    }

    @Override
    public String getPOIAdditionalAttributeAsStringIfExists(String name) {

        // Null only when there is no attributes map; a missing key gives null from get, which
        // fails the instanceof check, so a missing key or a non-string value such as the
        // otherSecurityLanes list returns "".
        String returnValue = null;
        if (getAdditionalAttributes() != null) {

            Object additionalAttribute = getAdditionalAttributes().get(name);
            if (additionalAttribute instanceof String) {
                returnValue = (String) additionalAttribute;
            }
            else {
                returnValue = "";
            }
        }

        return returnValue;
    }

    @Override
    public boolean isReservableMeetingRoom() {

        String resourceName = getPOIAdditionalAttributeAsStringIfExists("roomResourceName");
        // A category starting with "meeting" plus a non-empty "roomResourceName" is required; for
        // example, category "meetingRoom" with resource "r1" gives true, and the same category
        // with resource "" gives false.
        boolean isReservableMeetingRoom = getCategory().startsWith("meeting") && !StringUtilities.nullOrEmptyString(resourceName);
        return isReservableMeetingRoom;
    }

    @Override
    public String locationWithOptionalBuildingAndOrGate(Context context) {
        return Util.locationLabel(context, getBuilding(), getGate());
    }

    @Override
    public String toString() {
        // id comes from DefaultLocation; the final %s is the position's own toString, or "null"
        // when no position was read.
        String buildingAndGateString = String.format("POI: [Name: %s PoiId: %s Terminal: %s Gate: %s Category: %s %s]", getName(), id, terminal, gate, getCategory(), this.position);

        return buildingAndGateString;
    }

    public static class DefaultPOIDeserializer extends TypeAdapter<POI> {

        public DefaultPOIDeserializer() {
        }

        @Override
        public void
        write(JsonWriter out, POI value) throws IOException {
            // The adapter is for reading only; any attempt to serialize a POI with it fails with
            // this IOException.
            throw new IOException("Shouldn't get here");
        }

        private List<String>
        readStringList(JsonReader jsonReader) throws IOException {
            List<String> list = new ArrayList<String>();

            // JsonReader.nextString returns a number as its text and throws IllegalStateException
            // for other non-string elements, so the value must be an array of strings or numbers.
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                list.add(jsonReader.nextString());
            }
            jsonReader.endArray();

            return list;
        }

        private Map<String, Object> readAdditionalAttributes(JsonReader jsonReader) throws IOException {

            // String values are kept as they are; "otherSecurityLanes" is read as a list of maps,
            // any other non-string value is skipped and stored as "".

            Map<String, Object> additionalAttributes = new HashMap<>();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String key = jsonReader.nextName();
                Object value;
                switch(key) {
                    case "otherSecurityLanes":
                        value = readOtherSecurityLanes(jsonReader);
                        break;
                    default:
                        // peek only looks at the next token, so a non-string value must still be
                        // consumed by skipValue to keep the reader in step.
                        JsonToken nextObject = jsonReader.peek();
                        if (JsonToken.STRING.equals(nextObject)) {
                            value = jsonReader.nextString();
                        }
                        else {
                            Logger.warning(TAG, "Unexpected additional attribute key=[" + key + "] nextObject=[" + nextObject.toString() + "]");
                            jsonReader.skipValue();
                            value = "";
                        }
                }

                additionalAttributes.put(key, value);
            }
            jsonReader.endObject();

            return additionalAttributes;
        }

        /**
         * Each element object becomes one map: "securityLane" and "poiId" keep their strings, and
         * any other key is logged, skipped and stored as "".
         */
        private List<Map<String, String>> readOtherSecurityLanes(JsonReader jsonReader) throws IOException {
            List<Map<String, String>> otherSecurityLanes = new ArrayList<>();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {

                jsonReader.beginObject();
                Map<String, String> element = new HashMap<>();
                while (jsonReader.hasNext()) {
                    String key = jsonReader.nextName();
                    String value;
                    switch (key) {
                        case "securityLane":
                            value = jsonReader.nextString();
                            break;
                        case "poiId":
                            value = jsonReader.nextString();
                            break;
                        default:
                            Logger.warning(TAG, "Unexpected key in an element of otherSecurityLanes, key=[" + key + "] nextObject=[" + jsonReader.peek() + "]");
                            jsonReader.skipValue();
                            value = "";
                    }

                    element.put(key, value);
                }
                // The element is added before endObject, but that order does not matter because
                // the map is already complete once the inner loop ends.
                otherSecurityLanes.add(element);
                jsonReader.endObject();
            }

            jsonReader.endArray();

            return otherSecurityLanes;
        }

        private WeeklyOperatingHours
        readOperatingHours(JsonReader jsonReader) {
            // A new Gson instance is built on every call with the custom WeeklyOperatingHours
            // deserializer; fromJson reads just the one value at the reader's current position, so
            // the outer loop can carry on with the next key.
            Gson gson = new GsonBuilder().registerTypeAdapter(WeeklyOperatingHours.class,
                    new WeeklyOperatingHours.WeeklyOperatingHoursDeserializer()).create();
            return gson.fromJson(jsonReader, WeeklyOperatingHours.class);
        }

        private Position
        readPosition(JsonReader jsonReader) {
            // Uses the same pattern as readOperatingHours, with Position's own deserializer.
            Gson g = new GsonBuilder().registerTypeAdapter(Position.class, new Position.PositionDeserializer()).create();
            return g.fromJson(jsonReader, Position.class);
        }

        @Override
        public POI
        read(JsonReader poiReader) throws IOException {

            // Fields not present in the JSON keep their defaults: null, 0, false, or "" for
            // urlDisplay.
            DefaultPOI poi = new DefaultPOI();

            poiReader.beginObject();
            while (poiReader.hasNext()) {
                String nextName = poiReader.nextName();

                // A true result means the base class has taken this key, so the loop moves to the
                // next name without reading a value here.
                if (DefaultLocation.deserialize(poiReader, nextName, poi)) {
                    continue;
                }

                if (nextName.equals("airport")) {
                    poi.airport = poiReader.nextString();
                } else if (nextName.equals("description")) {
                    poi.description = poiReader.nextString();
                } else if (nextName.equals("displayTags")) {
                    poi.displayTags = readStringList(poiReader);
                } else if (nextName.equals("additionalImages")) {
                    poi.additionalImages = readStringList(poiReader);

                    if (poi.additionalImages != null) {
                        // One URL per image, in the same order; for example, images [a, b] give
                        // [getImageURL(a), getImageURL(b)].
                        poi.additionalImageUrls = new ArrayList<String>(poi.additionalImages.size());
                        for (String additionalImage : poi.additionalImages) {
                            String url = poiImageUrl(additionalImage);

                            poi.additionalImageUrls.add(url);
                        }
                    }
                } else if (nextName.equals("gate")) {
                    poi.gate = poiReader.nextString();
                } else if (nextName.equals("icon")) {
                    poi.icon = poiReader.nextString();
                } else if (nextName.equals("image")) {
                    poi.image = poiReader.nextString();

                    if (poi.image != null) {
                        // The URL is worked out once here, so getImageUrl stays null when the JSON
                        // has no "image" key.
                        poi.imageUrl = poiImageUrl(poi.image);
                    }
                } else if (nextName.equals("logo")) {
                    poi.logo = poiReader.nextString();

                    if (poi.logo != null) {
                        poi.logoUrl = poiLogoUrl(poi.logo);
                    }
                } else if (nextName.equals("displayProperties")) {
                    // value is set again for each key, and an unknown key is stored with a null
                    // value rather than left out; for example, {"showWindow":true,"color":"red"}
                    // gives {showWindow=true, color=null}.
                    Object value = null;
                    Map<String, Object> displayPropertiesMap = new HashMap<>();
                    poiReader.beginObject();
                    while (poiReader.hasNext()) {
                        String key = poiReader.nextName();
                        switch (key) {
                            case "showWindow":
                                value = poiReader.nextBoolean();
                                break;
                            case "showMarker":
                                value = poiReader.nextBoolean();
                                break;
                            case "sectionId":
                                value = poiReader.nextString();
                                break;
                            default:
                                value = null;
                                poiReader.skipValue();
                        }
                        displayPropertiesMap.put(key, value);
                    }
                    poiReader.endObject();
                    poi.displayProperties = displayPropertiesMap;
                } else if (nextName.equals("dynamicContent")) {
                    /*
                        "dynamicContent": {
        "marketRank": 1235,
        "propertyRank": 3564
        }
                    */
                    Object value = null;
                    // Both ranks go through nextInt, which throws NumberFormatException for a
                    // non-integer such as 1.5; as with displayProperties, other keys are stored as
                    // null.
                    Map<String, Object> dynamicContentProperties = new HashMap<>();
                    poiReader.beginObject();
                    while (poiReader.hasNext()) {
                        String key = poiReader.nextName();
                        switch (key) {
                            case "propertyRank":
                                value = poiReader.nextInt();
                                break;
                            case "marketRank":
                                value = poiReader.nextInt();
                                break;
                            default:
                                value = null;
                                poiReader.skipValue();
                        }
                        dynamicContentProperties.put(key, value);
                    }
                    poiReader.endObject();
                    poi.dynamicContent = dynamicContentProperties;
                } else if (nextName.equals("operatingHours")) {
                    poi.operatingHours = readOperatingHours(poiReader);
                } else if (nextName.equals("position")) {
                    poi.position = readPosition(poiReader);
                } else if (nextName.equals("tags")) {
                    poi.tags = readStringList(poiReader);
                } else if (nextName.equals("terminal")) {
                    poi.terminal = poiReader.nextString();
                } else if (nextName.equals("url")) {
                    poi.url = poiReader.nextString();
                } else if (nextName.equals("urlDisplay")) {
                    poi.urlDisplay = poiReader.nextString();
                } else if (nextName.equals("additionalAttributes")) {
                    poi.additionalAttributes = readAdditionalAttributes(poiReader);
                } else if (nextName.equals("radius")) {
                    // Stored directly on the POI; this does not go through the LatLngBounds
                    // reader.
                    poi.radius = poiReader.nextDouble();
                } else if (nextName.equals("noDirections")) {
                    poi.noDirections = poiReader.nextBoolean();
                } else if (nextName.equals("isTemporarilyClosed")) {
                    poi.isTemporarilyClosed = poiReader.nextBoolean();
                } else if (nextName.equals("queueTime")) {
                    poi.queueTime = poiReader.nextInt();
                } else if (nextName.equals("timeIsReal")) {
                    poi.timeIsReal = poiReader.nextBoolean();
                }
                else {
                    // skipValue also passes over a nested object or array in full, so an unknown
                    // key cannot knock the reader out of step.
                    poiReader.skipValue();
                }
            }
            // The closing brace is consumed, which leaves the reader on the token after this POI,
            // for example the next element of an array.
            poiReader.endObject();

            return poi;
        }
    }
}
