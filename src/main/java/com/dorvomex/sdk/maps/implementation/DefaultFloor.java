/*
 * Floor location that carries venue and building ids, an ordinal, beacons, named sections, a
 * center and a radius, parsed by the nested DefaultFloorDeserializer. read gives shared keys to
 * DefaultLocation.deserialize first. It then fills the floor keys, sending beacons, sections and
 * center to separate Gson instances, each with its own adapter. A field whose key is absent stays
 * null, and then getSection and getSections throw because they dereference sections.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.maps.model.Beacon;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.Section;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"StringBufferReplaceableByString", "unused"})
public class DefaultFloor extends DefaultLocation implements Floor {
    // These fields have no defaults, so any key missing from the JSON leaves its field null.
    String venueId;
    String buildingId;
    Integer ordinal;
    List<Beacon> beacons;
    Map<String, Section> sections;
    LatLng center;
    Double radius;

    @Override
    public String getVenueId() {
        return venueId;
    }

    @Override
    public String getBuildingId() {
        return buildingId;
    }

    @Override
    public Integer getOrdinal() {
        return ordinal;
    }

    @Override
    public List<Beacon> getBeacons() {
        // Returns the Arrays.asList view built in readBeacons. That list has a fixed size, so add
        // and remove throw an UnsupportedOperationException.
        return beacons;
    }

    @Override
    public Section getSection(String sectionId) {
        // Looks up a section by its member name inside the JSON "sections" object, not by any id
        // the Section holds. An unknown name yields null.
        return sections.get(sectionId);
    }

    @Override
    public LatLng getCenter() {
        return center;
    }

    @Override
    public Double getRadius() {
        return radius;
    }

    @Override
    public List<Section> getSections() {
        // Copies the values into a new list whose order follows HashMap iteration, not the order
        // in the JSON.
        List<Section> retval = new ArrayList<>();
        retval.addAll(sections.values());
        return retval;
    }

    @Override
    public String toString() {
        // id comes from DefaultLocation, and unset values print as "null".
        return String.format("Floor: [%s ordinal: %s]", id, ordinal);
    }

    public static class DefaultFloorDeserializer extends TypeAdapter<DefaultFloor> {
        private Map<String, Section> readSections(JsonReader in) throws IOException {
            // A HashMap, so if the same section name appears twice, the later entry overwrites the
            // earlier one.
            Map<String, Section> retval = new HashMap<>();

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Section.class, new Section.SectionDeserializer())
                    .create();

            in.beginObject();
            while (in.hasNext()) {
                // Each member name becomes the map key, and its value is parsed by
                // Section.SectionDeserializer.
                String sectionName = in.nextName();
                Section section = gson.fromJson(in, Section.class);
                retval.put(sectionName, section);
            }
            in.endObject();

            return retval;
        }

        private List<Beacon> readBeacons(JsonReader in) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Beacon.class, new Beacon.BeaconDeserializer())
                    .create();

            // If the "beacons" value is JSON null, fromJson returns null and Arrays.asList throws
            // a NullPointerException.
            return Arrays.asList(gson.fromJson(in, Beacon[].class));
        }

        private LatLng readLatLng(JsonReader in) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(LatLng.class, new LatLng.LatLngDeserializer())
                    .create();

            // The "center" value is parsed by LatLng.LatLngDeserializer through a new Gson
            // instance on each call.
            return gson.fromJson(in, LatLng.class);
        }

        @Override
        public DefaultFloor read(JsonReader in) throws IOException {
            DefaultFloor retval = new DefaultFloor();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                if (DefaultLocation.deserialize(in, name, retval)) {
                    // dispatched into parent
                }
                else if (name.equals("beacons")) {
                    retval.beacons = readBeacons(in);
                }
                else if (name.equals("buildingId")) {
                    retval.buildingId = in.nextString();
                }
                else if (name.equals("ordinal")) {
                    retval.ordinal = in.nextInt();
                }
                else if (name.equals("sections")) {
                    retval.sections = readSections(in);
                }
                else if (name.equals("venueId")) {
                    retval.venueId = in.nextString();
                }
                else if (name.equals("center")) {
                    retval.center = readLatLng(in);
                }
                else if (name.equals("radius")) {
                    // nextDouble also parses a numeric string, so "12.5" and 12.5 give the same
                    // radius.
                    retval.radius = in.nextDouble();
                }
                else {
                    in.skipValue();
                }
            }
            in.endObject();
            return retval;
        }

        @Override
        public void write(JsonWriter out, DefaultFloor value) throws IOException {
            // Reading only: serializing always throws.
            throw new IOException("Shouldn't get here");
        }
    }
}
