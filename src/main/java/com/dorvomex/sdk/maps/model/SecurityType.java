/*
 * Models one security lane type with an id, display text and a default flag, read from JSON
 * through a Gson TypeAdapter. A static table maps three of the four id constants to drawable
 * resources, and hasImage reports whether the current id has an entry in that table.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.R;

import java.io.IOException;
import java.util.HashMap;

public class SecurityType {

    public static final String ID_SECURITY_TYPE_CLEAR    = "clear";
    public static final String ID_SECURITY_TYPE_TSAPRE   = "tsapre";
    public static final String ID_SECURITY_TYPE_PRIORITY = "priority";
    public static final String ID_SECURITY_TYPE_GENERAL  = "general";

    /**
     * Built once when the class loads. "general" has no entry, so hasImage returns false for it.
     * It is written as java.util.Map because this package declares its own Map type.
     */
    public static final java.util.Map<String,Integer> SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP = new HashMap<>();
    static {
        SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP.put(ID_SECURITY_TYPE_CLEAR,R.drawable.poi_icon_security_lane_clear);
        SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP.put(ID_SECURITY_TYPE_TSAPRE,R.drawable.poi_icon_security_lane_tsapre);
        SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP.put(ID_SECURITY_TYPE_PRIORITY,R.drawable.poi_icon_security_lane_priority);
    }

    private String id;
    private String displayText;
    private boolean isDefault;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * The pointer-array deserializer calls this getter when it copies a catalogue type.
     */
    public boolean getIsDefault() {
        return this.isDefault;
    }

    public static class SecurityTypeDeserializer extends TypeAdapter<SecurityType> {
        @Override
        public SecurityType read(JsonReader jsonReader) throws IOException {
            SecurityType returnValue = new SecurityType();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                switch (jsonReader.nextName()) {
                    case "id": {
                        returnValue.id = jsonReader.nextString();
                        break;
                    }
                    case "displayText": {
                        returnValue.displayText = jsonReader.nextString();
                        break;
                    }
                    case "default": {
                        // The JSON key is "default" and its value is stored in isDefault. Gson's
                        // nextBoolean throws IllegalStateException if the value is not a JSON
                        // boolean.
                        returnValue.isDefault = jsonReader.nextBoolean();
                        break;
                    }
                    default: {
                        // unknown fields are ignored
                        jsonReader.skipValue();
                    }
                }
            }
            jsonReader.endObject();
            return returnValue;
        }

        @Override
        public void write(JsonWriter jsonWriter, SecurityType securityType) throws IOException {
            throw(new IOException("SecurityType.write() not implemented/not needed at this time"));
        }
    }

    public boolean hasImage() {
        // A null id gives false, since HashMap allows null lookups and no null key is ever stored.
        return(SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP.containsKey(this.id));
    }

}
