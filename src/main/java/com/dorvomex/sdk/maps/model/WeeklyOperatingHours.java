package com.dorvomex.sdk.maps.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Opening hours of a place for each day of the week. The JSON is an array with one entry per day,
 * Sunday first, each an array of that day's clauses (an empty array for a closed day):
 * <pre>
 * [[], [{"day":"Monday","hours":"6:00 AM - 10:00 PM","startHour":6,"startMinute":0,"endHour":22,"endMinute":0}], ...]
 * </pre>
 */
public class WeeklyOperatingHours {

    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK - 1.
     */
    private final List<List<OperatingHoursClause>> clauses;

    public WeeklyOperatingHours(List<List<OperatingHoursClause>> clauses) {
        this.clauses = clauses;
    }

    /**
     * The clauses of each day, Sunday first.
     */
    public List<List<OperatingHoursClause>> getClauses() {
        return clauses;
    }

    /**
     * Every clause of the week as an OperatingHours, Sunday first.
     */
    @Deprecated
    public List<OperatingHours> getOperatingHours() {
        List<OperatingHours> operatingHours = new ArrayList<>();
        for (int i = 0; i < clauses.size(); i++) {
            for (OperatingHoursClause clause : clauses.get(i)) {
                operatingHours.add(new OperatingHours(Calendar.SUNDAY + i, clause));
            }
        }
        return operatingHours;
    }

    public static class WeeklyOperatingHoursDeserializer extends TypeAdapter<WeeklyOperatingHours> {

        @Override
        public WeeklyOperatingHours read(JsonReader reader) throws IOException {
            OperatingHoursClause.OperatingHoursClauseDeserializer clauseDeserializer = new OperatingHoursClause.OperatingHoursClauseDeserializer();
            List<List<OperatingHoursClause>> week = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                List<OperatingHoursClause> day = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    day.add(clauseDeserializer.read(reader));
                }
                reader.endArray();
                week.add(day);
            }
            reader.endArray();
            return new WeeklyOperatingHours(week);
        }

        @Override
        public void write(JsonWriter out, WeeklyOperatingHours value) throws IOException {
            // Read-only adapter; writing always fails.
            throw new IOException("Shouldn't get here");
        }
    }
}
