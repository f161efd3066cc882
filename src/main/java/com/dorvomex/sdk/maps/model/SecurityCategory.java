/*
 * Holds a security category: an id plus its list of SecurityType entries. It comes either from
 * JSON through the nested adapter, whose write always throws, or from makeListOfGeneralSecurity.
 * That factory builds a fixed default of one security-lane category with a single type "general".
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class SecurityCategory {

    /**
     * Id values a category can carry; the factory below uses ID_SECURITY_CATEGORY_LANE.
     */
    public static final String ID_IMMIGRATION_LANE = "ImmigrationLane";
    public static final String ID_SECURITY_CATEGORY_LANE = "SecurityLane";

    private String id;
    private List<SecurityType> types;

    /**
     * Returns one category with id "SecurityLane" holding one type with id "general". Both lists
     * come from Arrays.asList, so they are fixed-size: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static List<SecurityCategory> makeListOfGeneralSecurity() {
        SecurityType generalSecurityType = new SecurityType();
        generalSecurityType.setId("general");
        SecurityCategory securityCategory = new SecurityCategory();
        securityCategory.setId(SecurityCategory.ID_SECURITY_CATEGORY_LANE);
        securityCategory.setTypes(Arrays.asList(generalSecurityType));
        return Arrays.asList(securityCategory);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTypes(List<SecurityType> types) {
        this.types = types;
    }

    public String getId() {
        return id;
    }

    public List<SecurityType> getTypes() {
        return types;
    }

    public static class SecurityCategoryDeserializer extends TypeAdapter<SecurityCategory> {

        public SecurityCategoryDeserializer() {
        }

        @Override
        public void write(JsonWriter out, SecurityCategory value) throws IOException {
            // Serializing through this adapter always throws.
            throw new IOException("SecurityCategory.write() not implemented/not needed at this time");
        }

        /**
         * Parses the whole JSON array at once into a SecurityType array using a fresh Gson with
         * SecurityTypeDeserializer. The result is wrapped as a fixed-size list that does not
         * accept add or remove.
         */
        private List<SecurityType> readSecurityTypes(JsonReader reader) {
            Gson gson = new GsonBuilder()
                .registerTypeAdapter(SecurityType.class, new SecurityType.SecurityTypeDeserializer())
                    .create();
            return Arrays.asList(gson.fromJson(reader, SecurityType[].class));
        }

        @Override
        public SecurityCategory read(JsonReader reader) throws IOException {
            SecurityCategory securityCategory = new SecurityCategory();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "id":
                        securityCategory.id = reader.nextString();
                        break;
                    case "types":
                        securityCategory.types = readSecurityTypes(reader);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            return securityCategory;
        }
    }
}
