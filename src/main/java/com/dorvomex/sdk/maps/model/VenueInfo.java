package com.dorvomex.sdk.maps.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Locale;

/**
 * All information related to an individual Venue.
 *
 */
public class VenueInfo {

    private String airportCode;
    private String venueId;
    private String name;
    private Locale locale;

    public VenueInfo() {
    }

    /**
     * @return Official airport code - such as SJC
     * @deprecated is being phased out in favor of getVenueId
     */
    @SuppressWarnings("unused")
    @Deprecated
    public String getAirportCode() {
        return airportCode;
    }

    /**
     * @return Pronounceable name of venue.
     */
    public String getName() {
        return name;
    }

    /**
     * @return unique identifier of venue - like NMDC.California.San-Jose.SJC
     */
    public String getVenueId() {
        return venueId;
    }

    public Locale getLocale() { return locale; }

    @Override
    public String toString() {
        // Falls back to venueId when airportCode is not set. The airport code is uppercased using the default locale.
        return (airportCode != null ? airportCode.toUpperCase() : venueId) + " - " + name;
    }

    public static class VenueInfoDeserializer extends TypeAdapter<VenueInfo> {

        @Override
        public VenueInfo read(JsonReader jsonReader) throws IOException {
            final VenueInfo venueInfo = new VenueInfo();

            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                switch (name) {
                    case "venueId":
                        // nextString throws if the JSON value is null or not a string.
                        venueInfo.venueId = jsonReader.nextString();
                        break;
                    case "name":
                        venueInfo.name = jsonReader.nextString();
                        break;
                    case "airportCode":
                        venueInfo.airportCode = jsonReader.nextString();
                        break;
                    case "locale":
                        // The whole value becomes the language. For example, "en" gives English
                        // with no country.
                        venueInfo.locale = new Locale(jsonReader.nextString());
                        break;

                    // Unknown keys are skipped so that extra fields do not break parsing.
                    default:
                        jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            return venueInfo;
        }

        /**
         * locale is not written, so a write-then-read round trip loses it.
         */
        @Override
        public void write(JsonWriter writer, VenueInfo venueInfo) throws IOException {
            writer.beginObject();
            writer.name("venueId").value(venueInfo.venueId);
            writer.name("name").value(venueInfo.name);
            writer.name("airportCode").value(venueInfo.airportCode);
            writer.endObject();
        }
    }
}
