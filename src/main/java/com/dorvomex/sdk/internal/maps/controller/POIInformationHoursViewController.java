/*
 * Shows a POI's weekly opening hours, either as a compressed row with today's hours or as an
 * expanded table with one row per day, and switches between them on taps. The week is a list of
 * per-day clause lists, indexed so that Calendar.DAY_OF_WEEK minus one picks today. update picks
 * the view from isExpanded, registers both tap listeners again, and rebuilds the visible view.
 * Each tap flips the flag where allowed and calls update again. setTheme must be called before
 * update, since filling either view reads the theme.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.maps.model.OperatingHoursClause;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;

import java.util.Calendar;
import java.util.List;

class POIInformationHoursViewController
{
    /**
     * Starts false and is not reset by update, so a later update opens in whatever state the last
     * tap left.
     */
    private boolean isExpanded;
    private ViewGroup parentViewGroup;
    private Theme theme;

    private View expandCollapseArrow;
    private ConstraintLayout compressLayout;
    private TableLayout expandedLayout;

    POIInformationHoursViewController(ViewGroup parentViewGroup)
    {
        this.parentViewGroup = parentViewGroup;
        this.compressLayout = parentViewGroup.findViewById(R.id.poi_content_hours_compressed);
        this.expandedLayout = parentViewGroup.findViewById(R.id.poi_view_hours_expanded_table);
        this.expandCollapseArrow = parentViewGroup.findViewById(R.id.poi_down_arrow_hours_row);
        isExpanded = false;
    }

    boolean hasHours(POI poi)
    {
        // True only if at least one day has a clause. An empty or missing week gives false.
        if (poi.getWeeklyOperatingHours() == null) {
            return false;
        }
        List<List<OperatingHoursClause>> weeklyClauses = poi.getWeeklyOperatingHours().getClauses();
        int totalClauses = 0;
        for (List<OperatingHoursClause> clause: weeklyClauses) {
            totalClauses += clause.size();
        }

        return totalClauses != 0;
    }

    void update(final Venue venue, final POI poi)
    {
        // The POI's weekly operating hours must be non-null; hasHours checks this.
        final List<List<OperatingHoursClause>> clauses = poi.getWeeklyOperatingHours().getClauses();

        // if all the hour days are the same, hide arrow
        if(hoursSameAcrossAllDays(clauses)) {
            // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not
            // shift.
            expandCollapseArrow.setVisibility(View.INVISIBLE);
        } else {
            expandCollapseArrow.setVisibility(View.VISIBLE);
        }

        compressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When every day is alike the table adds nothing, so a tap on the compressed row
                // only acts if days differ, while a tap in the expanded state always collapses.
                // Example: weekdays 9-5 with the weekend closed makes days differ, so the tap
                // expands.
                if(!hoursSameAcrossAllDays(clauses) || isExpanded) {
                    isExpanded = !isExpanded;
                }
                // Running update again rebuilds the visible view and registers both listeners
                // again with the same venue and POI.
                update(venue, poi);
            }
        });

        expandedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the expanded table collapses it.
                isExpanded = !isExpanded;
                update(venue, poi);
            }
        });


        if(!isExpanded) {
            this.compressLayout.setVisibility(View.VISIBLE);
            this.expandedLayout.setVisibility(View.GONE);
            loadCompressView(clauses);

        }
        else {
            this.compressLayout.setVisibility(View.GONE);
            this.expandedLayout.setVisibility(View.VISIBLE);
            loadExpandedView(clauses);
        }


    }

    // helpers

    // returns true if every day has the same hours
    private boolean hoursSameAcrossAllDays(List<List<OperatingHoursClause>> openHoursWeekClauses)
    {
        // Null, empty or one-day weeks count as uniform; otherwise each day is compared with the
        // first, and the loop stops at the first mismatch. A week with no clauses on any day also
        // counts as uniform, so its arrow is hidden.
        boolean allDaysEqual = true;
        if ((openHoursWeekClauses == null) || (openHoursWeekClauses.size() == 0)) {
            allDaysEqual = true;
        }
        else if (1 == openHoursWeekClauses.size()) {
            allDaysEqual = true;
        }
        else {
            List<OperatingHoursClause> day1Clauses = openHoursWeekClauses.get(0);

            int daycount;
            for (daycount = 1; (daycount < openHoursWeekClauses.size()) && allDaysEqual; daycount++) {
                List<OperatingHoursClause> currentDayClauses = openHoursWeekClauses.get(daycount);
                allDaysEqual = hoursEqual(currentDayClauses, day1Clauses);
            }
        }
        return allDaysEqual;
    }

    private boolean hoursEqual(List<OperatingHoursClause> openHoursDailyClauses1, List<OperatingHoursClause> openHoursDailyClauses2)
    {
        // Days match only when both lists are non-null, the same length, and have equal hour
        // strings at each position; day names are not compared, so Monday 9-5 equals Tuesday 9-5.
        // Each clause's getHours must be non-null.
        boolean areHoursEqual = true;
        if ((openHoursDailyClauses1 == null) || (openHoursDailyClauses2 == null)) {
            areHoursEqual = false;
        }
        else {
            if (openHoursDailyClauses1.size() != openHoursDailyClauses2.size()) {
                areHoursEqual = false;
            } else {
                for (int clauseIndex = 0; (clauseIndex < openHoursDailyClauses1.size()) && areHoursEqual; clauseIndex++) {
                    if(!(openHoursDailyClauses1.get(clauseIndex).getHours().equals(openHoursDailyClauses2.get(clauseIndex).getHours())))
                        areHoursEqual = false;
                }
            }
        }
        return areHoursEqual;
    }

    private void loadCompressView(List<List<OperatingHoursClause>> clauses) {

        TextView hoursCompressed = parentViewGroup.findViewById(R.id.hours_compressed);

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index 0 holds Sunday and the
        // week list needs at least seven entries.
        List<OperatingHoursClause> hoursClauses = clauses.get(day - 1);
        // check if poi has hours today
        if(hoursClauses.size() > 0) {
            // Several clauses are joined with line breaks, e.g. 9-12 and 13-17 give two lines.
            StringBuilder text = new StringBuilder();
            text.append(hoursClauses.get(0).getHours());

            for(int i = 1; i < hoursClauses.size(); i++) {
                text.append("\n");
                text.append(hoursClauses.get(i).getHours());
            }

            hoursCompressed.setText(text);
            themeExpandedTextView(hoursCompressed);
        }
        else {
            // With no hours today, the compressed row is hidden.
            compressLayout.setVisibility(View.GONE);
        }
    }

    private void loadExpandedView(List<List<OperatingHoursClause>> clauses){
        // Cleared first because each update adds every row again; without this, rows would pile up
        // on every tap.
        this.expandedLayout.removeAllViews();

        // The loop stops at the first day that has a clause; if no day has one, the table is
        // hidden instead of built.
        boolean expandedAlwaysClosed = true;
        for(int i = 0; i < clauses.size() && expandedAlwaysClosed; i++){
            if(clauses.get(i).size() == 0){
                expandedAlwaysClosed = true;
            } else {
                expandedAlwaysClosed = false;
            }
        }
        if(!expandedAlwaysClosed) {
            // create table display with days and hours
            for (int i = 0; i < clauses.size(); i++) {
                // Days with no clauses still get a row, left with blank day and hours text.
                TableRow inflatedTableRow = (TableRow) View.inflate(parentViewGroup.getContext(), R.layout.ll_poi_view_hours_expanded, null);
                // connect components
                TextView day_expanded = inflatedTableRow.findViewById(R.id.day_expanded);
                TextView hours_expanded = inflatedTableRow.findViewById(R.id.hours_expanded);

                // single day
                if (clauses.get(i).size() != 0) {
                    // The day label comes from the first clause of that day.
                    String singleDay = clauses.get(i).get(0).getDay();

                    StringBuilder singleDayHours = new StringBuilder();
                    singleDayHours.append(clauses.get(i).get(0).getHours());

                    // if mul hours in a single day
                    for (int j = 1; j < clauses.get(i).size(); j++) {
                        singleDayHours.append("\n");
                        singleDayHours.append(clauses.get(i).get(j).getHours());
                    }

                    // set text
                    hours_expanded.setText(singleDayHours);
                    day_expanded.setText(singleDay);
                }

                // Theme the expanded layout
                themeExpandedTextView(hours_expanded);
                themeExpandedTextView(day_expanded);

                // bold the current day
                Calendar calendar = Calendar.getInstance();
                int today = calendar.get(Calendar.DAY_OF_WEEK);
                // Same Sunday-first mapping as the compressed view, so today - 1 is today's row
                // index.
                if ((today - 1) == i) {
                    day_expanded.setTypeface(Typeface.DEFAULT_BOLD);
                    hours_expanded.setTypeface(Typeface.DEFAULT_BOLD);
                }

                this.expandedLayout.addView(inflatedTableRow);
            }
        } else {
            this.expandedLayout.setVisibility(View.GONE);
        }

    }


    // theme
    public void setTheme(Theme theme)
    {
        this.theme = theme;
    }

    private void themeExpandedTextView(TextView textView) {
        // Shared by the compressed and expanded views, so both use the same hour font and colours;
        // setTextSize(float) takes scaled pixels.
        textView.setTextSize(theme.getPropertyAsFloat("view.poi.time.hour.font.size"));
        textView.setTypeface(theme.getPropertyAsTypeface("view.poi.time.hour.font.name"));
        textView.setTextColor(theme.getPropertyAsColor("view.poi.time.hour.color.text"));
        textView.setBackgroundColor(theme.getPropertyAsColor("view.poi.time.hour.color.background"));
    }

}
