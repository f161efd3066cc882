/*
 * Building location that adds floors, a default floor id, a venue id and a display flag to the
 * DefaultLocation fields. The nested DefaultBuildingDeserializer hands shared keys to
 * DefaultLocation.deserialize first, then parses the building keys. It passes the "floors" array
 * to a Gson instance that uses DefaultFloorDeserializer for each element. getFloor and getFloors
 * read the array filled there.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.Floor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class DefaultBuilding extends DefaultLocation implements Building {
    /**
     * Replaced only when the JSON has a "floors" key, and empty otherwise. getFloor and getFloors
     * need it to be non-null.
     */
    protected DefaultFloor[] floors = new DefaultFloor[0];
    protected String defaultFloorId;
    protected String venueId;
    /**
     * Defaults to true and only becomes false when the JSON has "shouldDisplay": false.
     */
    protected boolean shouldDisplay = true;

    @Override
    public Floor getFloor(String floorId) {
        // Linear scan that returns the first floor whose id equals floorId. Each floor needs a
        // non-null id because equals is called on it, and a null floorId matches nothing, so the
        // result is null.
        for (Floor floor : floors) {
            if (floor.getId().equals(floorId)) {
                return floor;
            }
        }
        return null;
    }

    @Override
    public List<Floor> getFloors() {
        // A new list on each call, so callers that add or remove entries leave the floors array
        // unchanged. The Floor objects themselves are shared.
        List<Floor> floorsList = new ArrayList<>();
        Collections.addAll(floorsList, floors);
        return floorsList;
    }

    @Override
    public String getVenueId() {
        return venueId;
    }

    @Override
    public String getDefaultFloorId() {
        return defaultFloorId;
    }

    @Override
    public boolean shouldDisplay() { return shouldDisplay; }

    public static class DefaultBuildingDeserializer extends TypeAdapter<DefaultBuilding> {
        private DefaultFloor[] readFloors(JsonReader in) {
            // A new Gson instance on each call, registered so that every array element goes
            // through DefaultFloorDeserializer.read.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(DefaultFloor.class, new DefaultFloor.DefaultFloorDeserializer())
                    .create();
            // If the "floors" value is JSON null, this returns null, and that replaces the empty
            // default array.
            DefaultFloor[] retval = gson.fromJson(in, DefaultFloor[].class);
            return retval;
        }

        /**
         * Expects an array of strings. nextString turns numbers into their text and throws on
         * nested arrays or objects.
         */
        private List<String> readLevels(JsonReader in) throws IOException {
            List<String> retval = new ArrayList<>();
            in.beginArray();
            while (in.hasNext()) {
                retval.add(in.nextString());
            }
            in.endArray();
            return retval;
        }

        @Override
        public DefaultBuilding read(JsonReader in) throws IOException {
            DefaultBuilding retval = new DefaultBuilding();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // Shared location keys are handled first, so a location key with the same name as
                // a building key would never reach the checks below.
                if (DefaultLocation.deserialize(in, name, retval)) {
                    // dispatched into parent
                }
                else if (name.equals("defaultFloorId")) {
                    retval.defaultFloorId = in.nextString();
                }
                else if (name.equals("floors")) {
                    retval.floors = readFloors(in);
                }
                else if (name.equals("venueId")) {
                    retval.venueId = in.nextString();
                } else if (name.equals("shouldDisplay")) {
                    // nextBoolean accepts only a boolean literal, so a quoted "true" throws an
                    // IllegalStateException.
                    retval.shouldDisplay = in.nextBoolean();
                }
                else {
                    // Unknown keys have their whole value skipped so the reader stays aligned.
                    in.skipValue();
                }
            }
            in.endObject();
            return retval;
        }

        @Override
        public void write(JsonWriter out, DefaultBuilding value) throws IOException {
            // Reading only: any attempt to serialize throws.
            throw new IOException("Shouldn't get here");
        }
    }
}
