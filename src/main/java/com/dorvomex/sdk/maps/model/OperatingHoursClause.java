/*
 * Holds one operating-hours clause read from JSON. It keeps a day, a free-text hours string, start
 * and end times as strings, and the same times as separate integer hour and minute fields. The
 * nested adapter is the only code that sets the fields, and its write always throws.
 */
package com.dorvomex.sdk.maps.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class OperatingHoursClause {
    /**
     * The string fields and the integer hour and minute fields are read from their own keys.
     * Neither is derived from the other, so they can disagree if the JSON does.
     */
    private String hours;
    /**
     * The int fields default to 0 when their key is missing, so an absent startHour cannot be told
     * apart from an explicit 0.
     */
    private int startHour;
    private int endHour;
    private int startMinute;
    private int endMinute;
    private String startTime;
    private String endTime;
    private String day;

    /**
     * Leaves every field at its default; there are no setters.
     */
    public OperatingHoursClause() {
    }

    public String getHours() {
        return hours;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDay() {
        return day;
    }

    public static class OperatingHoursClauseDeserializer extends TypeAdapter<OperatingHoursClause> {

        @Override
        public OperatingHoursClause read(JsonReader reader) throws IOException {
            OperatingHoursClause operatingHoursClause = new OperatingHoursClause();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "day":
                        operatingHoursClause.day = reader.nextString();
                        break;
                    case "hours":
                        operatingHoursClause.hours = reader.nextString();
                        break;
                    case "startTime":
                        operatingHoursClause.startTime = reader.nextString();
                        break;
                    case "endTime":
                        operatingHoursClause.endTime = reader.nextString();
                        break;
                    case "startHour":
                        // nextInt rejects fractional numbers such as 9.5 with
                        // NumberFormatException.
                        operatingHoursClause.startHour = reader.nextInt();
                        break;
                    case "startMinute":
                        operatingHoursClause.startMinute = reader.nextInt();
                        break;
                    case "endHour":
                        operatingHoursClause.endHour = reader.nextInt();
                        break;
                    case "endMinute":
                        operatingHoursClause.endMinute = reader.nextInt();
                        break;
                    default:
                        // Unknown keys are skipped whole so that the next nextName call finds a
                        // name.
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            return operatingHoursClause;
        }

        @Override
        public void write(JsonWriter out, OperatingHoursClause value) throws IOException {
            // Serializing through this adapter always fails.
            throw new IOException("Shouldn't get here");
        }
    }
}
