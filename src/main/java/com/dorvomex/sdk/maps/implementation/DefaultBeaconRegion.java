/*
 * Value object for a beacon region: a UUID string plus major and minor integer ids, filled only by
 * its nested Gson TypeAdapter. read walks one JSON object, sets the three fields from their
 * matching keys and skips all other keys. write always throws.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.maps.model.BeaconRegion;

import java.io.IOException;

@SuppressWarnings("unused")
public class DefaultBeaconRegion implements BeaconRegion {


    private String uuid;

    @Override
    public String getUuid() {
        return uuid;
    }

    /**
     * Integer wrappers let an absent key stay null instead of becoming 0.
     */
    private Integer majorId;

    @Override
    public Integer getMajorId() {
        return majorId;
    }

    private Integer minorId;

    @Override
    public Integer getMinorId() {
        return minorId;
    }

    public static class DefaultBeaconRegionDeserializer extends TypeAdapter<DefaultBeaconRegion> {
        @Override
        public void write(JsonWriter out, DefaultBeaconRegion value) throws IOException {
            throw new IOException("Shouldn't get here");
        }

        @Override
        public DefaultBeaconRegion read(JsonReader in) throws IOException {
            DefaultBeaconRegion retval = new DefaultBeaconRegion();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "uuid":
                        retval.uuid = in.nextString();
                        break;
                    case "majorId":
                        // nextInt throws a NumberFormatException for values that are not exact
                        // ints, such as 1.5.
                        retval.majorId = in.nextInt();
                        break;
                    case "minorId":
                        retval.minorId = in.nextInt();
                        break;
                    default:
                        // skipValue consumes the whole value, including nested objects or arrays,
                        // so unknown keys don't break the loop.
                        in.skipValue();
                }
            }
            in.endObject();
            return retval;
        }
    }
}
