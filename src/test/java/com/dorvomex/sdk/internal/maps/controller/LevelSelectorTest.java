/*
 * Tests the level selector that LevelViewController builds over the map screen's layout for a
 * venue parsed from JSON. building() writes each building's JSON and BUILDINGS joins five of them,
 * so each test only picks the venue id and the selector order. The first two tests read the
 * ExpandableListView's adapter back as "building: floor, floor" strings, which checks grouping and
 * order in one comparison. The first also moves the floor and reads the status TextView. The third
 * drives LevelSelectorExpandableListAdapter directly with result counts and a selected position,
 * then inspects the rows it inflates.
 */
package com.dorvomex.sdk.internal.maps.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.briviza.stubs.venuemap.ShadowVenueMapWebView;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.adapter.LevelSelectorExpandableListAdapter;
import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.Venue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The level selector: floors grouped under the venue's displayable buildings in selector order,
 * result counts per floor and per building, and the level status text on a floor change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVenueMapWebView.class)
public class LevelSelectorTest {

    /**
     * Floor ids are the building id, a dash and a 1-based index, and each ordinal equals that
     * index: building("t1", "Terminal 1", "", "Level 1", "Level 2") gives floors t1-1 and t1-2
     * with defaultFloorId t1-1. The more text goes straight after defaultFloorId, so it must begin
     * with a comma when it is not empty.
     */
    private static String building(String id, String name, String more, String... floorNames) {
        StringBuilder floors = new StringBuilder();
        for (int i = 0; i < floorNames.length; i++) {
            // Only the first floor goes without a leading comma, which keeps the floors array
            // valid JSON.
            floors.append(i == 0 ? "" : ",").append("{\"id\":\"").append(id).append('-').append(i + 1)
                    .append("\",\"name\":\"").append(floorNames[i]).append("\",\"buildingId\":\"").append(id)
                    .append("\",\"ordinal\":").append(i + 1).append('}');
        }
        // defaultFloorId is built as id followed by "-1", the id of the first floor written above.
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"defaultFloorId\":\"" + id + "-1\"" + more
                + ",\"floors\":[" + floors + "]}";
    }

    /** The first of several buildings is the venue-wide one; one building is hidden. */
    private static final String BUILDINGS = "\"buildings\":["
            + building("all", "Airport", "", "Ground") + ","
            + building("t2", "Terminal 2", "", "Level 1", "Level 2", "Level 3") + ","
            + building("t1", "Terminal 1", "", "Level 1", "Level 2") + ","
            + building("ops", "Operations", ",\"shouldDisplay\":false", "Level 1") + ","
            + building("pier", "Pier", "", "Level 1") + "]";

    /**
     * Parses the venue with the SDK's deserializer and points the screen's controller at it. Then
     * it builds the selector over the levels layout, passing both level status TextViews. A later
     * call on the same screen rebuilds the selector for another venue, as the second test does.
     */
    private static LevelViewController levels(MapScreen screen, String venueJson) throws Exception {
        Venue venue = MapScreen.venue(venueJson);
        LevelViewController levels = new LevelViewController(screen.mapView.findViewById(R.id.ll_map_view_levels),
                screen.controller(venue), Arrays.asList(
                        (TextView) screen.mapView.findViewById(R.id.levelStatus_MapViewSearchOverlay),
                        (TextView) screen.mapView.findViewById(R.id.levelStatus_MapViewNavigationRoute)));
        levels.setTheme(screen.theme);
        return levels;
    }

    /**
     * The adapter is read from the list view itself, so the tests see what the list shows rather
     * than what a controller holds.
     */
    private static ExpandableListAdapter adapter(MapScreen screen) {
        return ((ExpandableListView) screen.mapView.findViewById(R.id.levelSelectorListView)).getExpandableListAdapter();
    }

    /** Each group as "building: floor, floor". */
    private static List<String> groups(ExpandableListAdapter adapter) {
        // Groups are cast to Building and children to Floor, both in adapter order: a group with
        // Terminal 1's two floors yields "Terminal 1: Level 1, Level 2".
        List<String> groups = new ArrayList<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            StringBuilder floors = new StringBuilder(((Building) adapter.getGroup(group)).getName()).append(":");
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                // The first floor follows the colon after a space; each later floor follows a
                // comma and a space.
                floors.append(child == 0 ? " " : ", ").append(((Floor) adapter.getChild(group, child)).getName());
            }
            groups.add(floors.toString());
        }
        return groups;
    }

    @Test
    public void levelsAreGroupedByBuildingInSelectorOrderAndTheFloorIsAnnounced() throws Exception {
        MapScreen screen = new MapScreen();
        // The JSON lists the buildings as all, t2, t1, ops, pier, while selectorOrder names t1
        // then t2. The expected order below therefore comes from selectorOrder, not from the JSON
        // order.
        LevelViewController levels = levels(screen, "{\"id\":\"v1\",\"selectorOrder\":[\"t1\",\"t2\"]," + BUILDINGS + "}");
        TextView status = screen.mapView.findViewById(R.id.levelStatus_MapViewSearchOverlay);

        // Buildings missing from the selector order come first; the venue-wide and hidden ones are left out.
        assertEquals(Arrays.asList("Pier: Level 1", "Terminal 1: Level 1, Level 2", "Terminal 2: Level 1, Level 2, Level 3"),
                groups(adapter(screen)));

        // t1-2 is the second floor that building() wrote for Terminal 1.
        levels.changeFloor("t1-2");
        assertEquals(View.VISIBLE, status.getVisibility());
        // The status joins the building name and the floor name with a comma and a space.
        assertEquals("Terminal 1, Level 2", status.getText().toString());

        // A floor of a building the selector does not list hides the text.
        levels.changeFloor("all-1");
        // Runs up to one second of work queued on the main looper, so any hiding the controller
        // posts has run before the visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, status.getVisibility());
    }

    @Test
    public void withoutSelectorOrderBuildingsGoByNameAndASingleBuildingIsListed() throws Exception {
        MapScreen screen = new MapScreen();
        // replace is case-sensitive, so only the building name "Pier" changes and the id "pier"
        // stays as it is. "apron" then sorts after "Terminal 2" because 'a' (97) comes after 'T'
        // (84).
        levels(screen, "{\"id\":\"v1\"," + BUILDINGS.replace("Pier", "apron") + "}");
        // Names compare case-sensitively: upper case first.
        assertEquals(Arrays.asList("Terminal 1: Level 1, Level 2", "Terminal 2: Level 1, Level 2, Level 3", "apron: Level 1"),
                groups(adapter(screen)));

        // This venue has a single building, and that building is listed even though it is first;
        // in the five-building venue, the first building ("Airport") was dropped.
        levels(screen, "{\"id\":\"v2\",\"buildings\":[" + building("main", "Main", "", "Level 1") + "]}");
        assertEquals(Arrays.asList("Main: Level 1"), groups(adapter(screen)));
    }

    @Test
    public void rowsShowResultCountsAndTheSelectedLevel() throws Exception {
        MapScreen screen = new MapScreen();
        // With this order the group positions are 0 Pier, 1 Terminal 1 and 2 Terminal 2, and these
        // are the positions used below.
        levels(screen, "{\"id\":\"v1\",\"selectorOrder\":[\"pier\",\"t1\",\"t2\"]," + BUILDINGS + "}");
        LevelSelectorExpandableListAdapter adapter = (LevelSelectorExpandableListAdapter) adapter(screen);
        ViewGroup list = screen.mapView.findViewById(R.id.levelSelectorListView);
        Map<String, Integer> resultCountByFloorId = new HashMap<>();
        resultCountByFloorId.put("t1-1", 3);
        resultCountByFloorId.put("t1-2", 2);
        // The counts are keyed by floor id, so only Terminal 1's two floors have results.
        adapter.setResultCache(resultCountByFloorId);
        // Both positions are zero-based: group 1 is Terminal 1 and child 1 is its Level 2.
        adapter.setSelectedBuildingPositionAndLevelPosition(1, 1);

        // With a null convertView, the adapter inflates a new row into the list.
        View terminal1 = adapter.getGroupView(1, true, null, list);
        assertEquals("Terminal 1", ((TextView) terminal1.findViewById(R.id.buildingName)).getText().toString());
        TextView buildingCount = terminal1.findViewById(R.id.resultCountForBuildingTextView);
        assertEquals(View.VISIBLE, buildingCount.getVisibility());
        // The building count is the sum over its floors: 3 for t1-1 plus 2 for t1-2 gives 5.
        assertEquals("5", buildingCount.getText().toString());
        // Terminal 2 has no floor in the counts, so its count view is GONE rather than showing 0.
        assertEquals(View.GONE, adapter.getGroupView(2, false, null, list)
                .findViewById(R.id.resultCountForBuildingTextView).getVisibility());

        View level2 = adapter.getChildView(1, 1, true, null, list);
        assertEquals("Level 2", ((TextView) level2.findViewById(R.id.levelTitleTextView)).getText().toString());
        // 2 is the count stored for t1-2.
        assertEquals("2", ((TextView) level2.findViewById(R.id.resultCountTextView)).getText().toString());
        assertEquals(View.VISIBLE, level2.findViewById(R.id.levelSelectionIndicatorImageView).getVisibility());
        // Terminal 2's Level 2 has the same position in another building and no results.
        View otherLevel2 = adapter.getChildView(2, 1, false, null, list);
        // The indicator depends on the building position as well as the level position, so child 1
        // of group 2 stays unmarked.
        assertEquals(View.GONE, otherLevel2.findViewById(R.id.levelSelectionIndicatorImageView).getVisibility());
        assertEquals(View.GONE, otherLevel2.findViewById(R.id.resultCountTextView).getVisibility());
    }
}
