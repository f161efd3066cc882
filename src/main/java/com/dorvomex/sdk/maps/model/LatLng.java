/*
 * Holds a latitude and longitude in degrees, plus an optional geohash that only the JSON adapter
 * sets. distance gives the great-circle distance to another point in metres using the haversine
 * formula. toString prints both coordinates to six decimal places. The nested adapter reads lat,
 * lng and geohash from a JSON object and refuses to write.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DecimalFormat;

public class LatLng {

    private Double lat;
    private Double lng;
    private String geohash;

    public LatLng(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public String getGeohash() {
        return geohash;
    }

    public Double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        DecimalFormat d = new DecimalFormat("#.000000");
        // The pattern has no mandatory integer digit, so 0.5 prints as ".500000". The decimal
        // separator follows the default locale.
        return String.format("[%s %s]", getLat() == null ? "null" : d.format(getLat()), getLng() == null ? "null" : d.format(getLng()));
    }

    // Haversine formula for calculating the great-circle distance
    public Double distance(LatLng otherPosition) {

        // A null coordinate on either point throws NullPointerException when it is unboxed for
        // Math.toRadians.
        Double lat1 = this.getLat();
        Double lat2 = otherPosition.getLat();

        Double lng1 = this.getLng();
        Double lng2 = otherPosition.getLng();

        int R = 6371000; // radius of earth in m

        Double lat1InRadians = Math.toRadians(lat1);
        Double lat2InRadians = Math.toRadians(lat2);
        Double latDiffInRadians = Math.toRadians(lat2 - lat1);
        Double lngDiffInRadians = Math.toRadians(lng2 - lng1);

        // Here a is the haversine of the central angle, and c is that angle in radians. For (0,0)
        // to (0,1), a ≈ 7.615e-5, c ≈ 0.0174533 and d ≈ 111195 m.
        Double a =
                Math.sin(latDiffInRadians/2) * Math.sin(latDiffInRadians/2) +
                        Math.cos(lat1InRadians) * Math.cos(lat2InRadians) *
                                Math.sin(lngDiffInRadians/2) * Math.sin(lngDiffInRadians/2);
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        Double d = R * c;

        return d;
    }

    public static class LatLngDeserializer extends TypeAdapter<LatLng> {

        private LatLng readLatLng(JsonReader in) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(LatLng.class, new LatLng.LatLngDeserializer())
                    .create();

            LatLng p = gson.fromJson(in, LatLng.class);

            return p;
        }

        @Override
        public LatLng read(JsonReader in) throws IOException {

            // A missing lat or lng becomes 0, and a missing geohash becomes an empty string,
            // whereas the public constructor leaves geohash null.
            Double lat = Double.valueOf(0);
            Double lng = Double.valueOf(0);
            String geohash = "";

            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "lat":
                        lat = in.nextDouble();
                        break;
                    case "lng":
                        lng = in.nextDouble();
                        break;
                    case "geohash":
                        geohash = in.nextString();
                        break;
                    default:
                        in.skipValue(); // for names that we don't recognize
                        break;
                }
            }
            in.endObject();

            LatLng latLng = new LatLng(lat, lng);
            // The geohash is set directly on the field because the constructor has no parameter
            // for it.
            latLng.geohash = geohash;

            return latLng;
        }

        /**
         * Serializing through this adapter always throws IOException.
         */
        @Override
        public void write(JsonWriter out, LatLng value) throws IOException {
            // Shouldn't get here...
            throw new IOException("Shouldn't get here");
        }
    }

}
