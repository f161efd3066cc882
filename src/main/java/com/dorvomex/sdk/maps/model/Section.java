/*
 * Describes one section within a floor, building and venue, read from JSON. The nested adapter is
 * the only code that sets the fields, and its write always throws.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class Section {
    /**
     * id and sectionId come from separate keys ("id" and "sectionId") and are stored
     * independently; neither is derived from the other.
     */
    private String id;
    private String name;
    private String floorId;
    private String buildingId;
    private String venueId;
    private String sectionId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public String getSectionId() {
        return sectionId;
    }

    public static class SectionDeserializer extends TypeAdapter<Section> {

        public SectionDeserializer() {
        }

        @Override
        public Section read(JsonReader reader) throws IOException {
            Section section = new Section();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "id":
                        section.id = reader.nextString();
                        break;
                    case "name":
                        section.name = reader.nextString();
                        break;
                    case "floorId":
                        section.floorId = reader.nextString();
                        break;
                    case "buildingId":
                        section.buildingId = reader.nextString();
                        break;
                    case "venueId":
                        section.venueId = reader.nextString();
                        break;
                    case "sectionId":
                        section.sectionId = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();

            return section;
        }

        @Override
        public void write(JsonWriter out, Section value) throws IOException {
            // Serializing through this adapter always throws.
            throw new IOException("Shouldn't get here");
        }
    }
}
