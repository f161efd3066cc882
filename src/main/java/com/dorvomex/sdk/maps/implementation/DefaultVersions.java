/*
 * Holds four version strings, for the SDK, the local data, the server and the format. Because the
 * constructor is private, only the nested Gson adapter creates instances. The adapter reads a JSON
 * object field by field and then copies the collected values into a new instance; the getters and
 * toString only read them.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.maps.model.Versions;

import java.io.IOException;

public class DefaultVersions implements Versions {

    /**
     * Each of these four fields stays null when its key is missing from the JSON.
     */
    private String sdkVersion;
    private String localVersion;
    private String serverVersion;
    private String formatVersion;

    private DefaultVersions() {
    }

    @Override
    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String getLocalVersion() {
        return localVersion;
    }

    @Override
    public String getServerVersion() {
        return serverVersion;
    }

    @Override
    public String getFormatVersion() {
        return formatVersion;
    }

    @Override
    public String toString() {
        // Missing values print as null, e.g. "[sdk: x, local: null, server: y, format: z]".
        return String.format("[sdk: %s, local: %s, server: %s, format: %s]", sdkVersion, localVersion, serverVersion, formatVersion);
    }

    public static class DefaultVersionsDeserializer extends TypeAdapter<Versions> {
        @Override
        public Versions read(JsonReader jsonReader) throws IOException {
            String sdkVersion = null;
            String localVersion = null;
            String serverVersion = null;
            String formatVersion = null;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // Unknown keys are consumed with skipValue, so extra fields, even nested ones, do
                // not stop parsing. A repeated key keeps its last value. nextString also accepts a
                // JSON number, but a null or object value for a known key throws.
                switch (name) {
                    case "sdkVersion":
                        sdkVersion = jsonReader.nextString();
                        break;
                    case "localVersion":
                        localVersion = jsonReader.nextString();
                        break;
                    case "serverVersion":
                        serverVersion = jsonReader.nextString();
                        break;
                    case "formatVersion":
                        formatVersion = jsonReader.nextString();
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
            DefaultVersions defaultVersions = new DefaultVersions();
            defaultVersions.sdkVersion = sdkVersion;
            defaultVersions.localVersion = localVersion;
            defaultVersions.serverVersion = serverVersion;
            defaultVersions.formatVersion = formatVersion;
            return defaultVersions;
        }

        @Override
        public void write(JsonWriter jsonWriter, Versions versions) throws IOException {
            // The adapter only reads: serializing a Versions through it always fails with an
            // IOException.
            throw new IOException("Shouldn't get here");
        }
    }
}
