/*
 * Describes one iBeacon known to a venue: its identity (uuid, major and minor id), an rssi value,
 * the building, floor and venue ids it belongs to, and its map position. The class has no setters,
 * so its fields are filled only by the nested adapter, which reads them from a JSON object.
 * beaconIdentitiesEqual compares two instances by identity alone.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class Beacon {
    private String uuid;
    private String buildingId;
    private String floorId;
    private String venueId;
    private int majorId;
    private int minorId;
    private int rssi;
    private LatLng position;

    public String getUuid() {
        return uuid;
    }

    public String getFloorId() {
        return floorId;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getVenueId() {
        return venueId;
    }

    public int getMajorId() {
        return majorId;
    }

    public int getMinorId() {
        return minorId;
    }

    public int getRssi() {
        return rssi;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Two beacons match when their uuids are equal ignoring case and their major and minor ids are
     * equal; rssi and position are ignored. For example, "ABC" 1/2 matches "abc" 1/2. A null uuid
     * on beaconB gives false, while a null uuid on beaconA throws NullPointerException.
     */
    public static boolean beaconIdentitiesEqual(Beacon beaconA, Beacon beaconB) {
        return (beaconA.uuid.equalsIgnoreCase(beaconB.uuid) &&
                beaconA.majorId == beaconB.majorId &&
                beaconA.minorId == beaconB.minorId);
    }

    public static class BeaconDeserializer extends TypeAdapter<Beacon> {
        @Override
        public Beacon read(JsonReader in) throws IOException {
            Beacon beacon = new Beacon();
            // Both coordinates start at zero, so a JSON object without latitude or longitude still
            // gets a position, with 0 in place of the missing value.
            Double lat = Double.valueOf(0);
            Double lng = Double.valueOf(0);

            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // Keys missing from the JSON leave the field at its Java default, which is null
                // for the ids and 0 for majorId, minorId and rssi.
                switch (name) {
                    case "uuid":
                        beacon.uuid = in.nextString();
                        break;
                    case "majorId":
                        beacon.majorId = in.nextInt();
                        break;
                    case "minorId":
                        beacon.minorId = in.nextInt();
                        break;
                    case "rssi":
                        beacon.rssi = in.nextInt();
                        break;
                    case "latitude":
                        lat = in.nextDouble();
                        break;
                    case "longitude":
                        lng = in.nextDouble();
                        break;
                    case "floorId":
                        beacon.floorId = in.nextString();
                        break;
                    case "buildingId":
                        beacon.buildingId = in.nextString();
                        break;
                    case "venueId":
                        beacon.venueId = in.nextString();
                        break;
                    default:
                        in.skipValue(); // for names that we don't recognize
                        break;
                }
            }
            in.endObject();

            // The position is built only after the whole object is read, because latitude and
            // longitude can arrive in either order.
            beacon.position = new LatLng(lat, lng);

            return beacon;
        }

        /**
         * The adapter only reads; serializing a Beacon through it fails with an IOException.
         */
        @Override
        public void write(JsonWriter out, Beacon value) throws IOException {
            // Shouldn't get here...
            throw new IOException("Shouldn't get here");
        }
    }
}
