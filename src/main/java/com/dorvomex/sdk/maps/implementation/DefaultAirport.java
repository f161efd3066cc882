/*
 * Deprecated venue subtype that adds an airport code and has its own Gson TypeAdapter for reading
 * it. The deserializer offers each key first to DefaultLocation.deserialize, then checks
 * "airportCode", and sends every other key to the venue parent's readProperty. Writing is not
 * supported.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.maps.model.Airport;

import java.io.IOException;

@SuppressWarnings("unused")
@Deprecated
public class DefaultAirport extends DefaultVenue implements Airport {
    @Override
    @Deprecated
    public String toString() {
        // Shows only the airport code, and a missing code prints as "null".
        return String.format("Airport: [%s]", airportCode);
    }

    @Deprecated
    private String airportCode;

    @Deprecated
    public String getAirportCode() {
        return airportCode;
    }

    @Deprecated
    public static class DefaultAirportDeserializer extends DefaultVenueDeserializer {
        private JavaScriptEnvironment javaScriptEnvironment;

        @Deprecated
        public DefaultAirportDeserializer(JavaScriptEnvironment javaScriptEnvironment) {
            super(javaScriptEnvironment);
        }

        @Override
        @Deprecated
        public DefaultAirport read(JsonReader in) throws IOException {
            DefaultAirport retval = new DefaultAirport();

            in.beginObject();

            while (in.hasNext()) {
                String name = in.nextName();

                // This order matters: shared location keys such as "id" are consumed here, so
                // readProperty never receives them.
                if (DefaultLocation.deserialize(in, name, retval)) {
                    // dispatched into parent
                }
                else if (name.equals("airportCode")) {
                    retval.airportCode = in.nextString();
                }
                else {
                    // Whatever handles the key must consume its value, because JsonReader needs
                    // each value read before nextName is called again.
                    super.readProperty(name, retval, in);
                }
            }
            in.endObject();
            return retval;
        }

        @Override
        @Deprecated
        public void write(JsonWriter out, DefaultVenue value) throws IOException {
            // Throws whatever value is passed, so this adapter can only be used for reading.
            throw new IOException("Shouldn't get here");
        }
    }
}
