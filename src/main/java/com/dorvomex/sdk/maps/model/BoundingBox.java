/*
 * Holds the four edges of a box as nullable Doubles, which can be set one at a time or read from
 * JSON by the nested adapter. The adapter fills only the north, south, east and west keys and
 * skips any others. An edge missing from the JSON stays null rather than defaulting to zero, so
 * callers must check each getter before unboxing. Writing a box back to JSON is not supported.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BoundingBox {

    private Double north;
    private Double south;
    private Double east;
    private Double west;

    public void setNorth(Double north) {
        this.north = north;
    }

    public void setSouth(Double south) {
        this.south = south;
    }

    public void setEast(Double east) {
        this.east = east;
    }

    public void setWest(Double west) {
        this.west = west;
    }

    public Double getNorth() {
        return north;
    }

    public Double getSouth() {
        return south;
    }

    public Double getEast() {
        return east;
    }

    public Double getWest() {
        return west;
    }


    public static class BoundingBoxDeserializer extends TypeAdapter<BoundingBox> {

        /**
         * Builds a new Gson with the LatLng adapter registered on each call, then reads one LatLng
         * from the current reader position.
         */
        private LatLng readLatLng(JsonReader in) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(LatLng.class, new LatLng.LatLngDeserializer())
                    .create();

            LatLng p = gson.fromJson(in, LatLng.class);

            return p;
        }


        @Override
        public BoundingBox read(JsonReader in) throws IOException {
            BoundingBox b = new BoundingBox();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "north":
                        // nextDouble throws if the value is JSON null or not numeric, so the read
                        // fails instead of leaving the edge null.
                        b.north = in.nextDouble();
                        break;
                    case "south":
                        b.south = in.nextDouble();
                        break;
                    case "east":
                        b.east = in.nextDouble();
                        break;
                    case "west":
                        b.west = in.nextDouble();
                        break;
                    default:
                        in.skipValue(); // for names that we don't recognize
                        break;
                }
            }
            in.endObject();

            return b;
        }

        /**
         * Serializing through this adapter always throws IOException.
         */
        @Override
        public void write(JsonWriter out, BoundingBox value) throws IOException {
            // Shouldn't get here...
            throw new IOException("Shouldn't get here");
        }
    }
}
