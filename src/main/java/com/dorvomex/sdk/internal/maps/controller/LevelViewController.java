/*
 * Drives the bottom-sheet level selector of the map, a list of displayable buildings that each
 * expand to their floors, plus status labels that briefly announce the current building and floor.
 * Floor changes arrive through changeFloor, which records currentFloorId and refreshes the labels.
 * showLevelSelector opens the sheet and highlights that floor, and expanding a building or tapping
 * a floor sends the choice back to MapViewController. Every dismissal (outside touch, close
 * control, collapse, back press or floor tap) goes through hideLevelsView, which restores the
 * prior map mode and undoes any centre shift. updateLevelData supplies per-floor result counts and
 * POI ids that feed the adapter and the results-on-other-levels message.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.internal.maps.adapter.LevelSelectorExpandableListAdapter;
import com.dorvomex.sdk.internal.maps.view.BackStackItem;
import com.dorvomex.sdk.internal.maps.view.Fader;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LevelViewController is responsible for showing the list of levels to the user in response to them hitting the levels button.
 */
final class LevelViewController implements BackStackItem {
    /**
     * Buildings in selector order; an index into this list is a group position of the expandable
     * list, so every position lookup below goes through it.
     */
    private List<Building> displayableBuildings = new ArrayList<Building>();
    private Theme theme;
    private static final String TAG = "LevelViewController";
    private MapViewController mapViewController;
    private ViewGroup ll_map_view_levels;
    private BottomSheetBehavior levelsBottomSheetBehavior;
    private ExpandableListView levelSelectorListView;
    private View levelSelectorCloseControl;
    private View levelSelectorCloseControlSmallRectangle;
    private View levelSelectorTopRim;
    private LevelSelectorExpandableListAdapter levelResultAdapter;
    private List<TextView> levelStatusTextViews;
    /**
     * Result counts and POI ids keyed by floor id; updateLevelData replaces both references with
     * the caller's maps rather than copying them.
     */
    private Map<String, Integer> resultCountByFloorId = new HashMap<String, Integer>();
    private Map<String, List<String>> poiIDsByFloorId = new HashMap<String, List<String>>();
    /**
     * True while the sheet is open; onBackPressed consumes the back press only while this is set.
     */
    private boolean levelSelectorShown;
    /**
     * Set when expanding another building moved the map centre by the selector offset, so
     * hideLevelsView knows to recentre the current floor without the offset.
     */
    private boolean centerIsShifted;

    private Map<TextView, Fader> levelStatusTextViewFaders = new HashMap<TextView, Fader>();

    /**
     * One main-thread handler holds every status-label hide timer, so a single
     * removeCallbacksAndMessages(null) cancels all pending hides at once.
     */
    private final Handler levelStatusHideHandler = new Handler(Looper.getMainLooper());

    /**
     * Map mode in effect before the selector opened; hideLevelsView restores it.
     */
    private MapView.Mode priorMode;

    // setup vars
    public LevelViewController(ViewGroup ll_map_view_levels, MapViewController mapViewController, List<TextView> levelStatusTextViews) {
        this.ll_map_view_levels = ll_map_view_levels;
        this.mapViewController = mapViewController;
        this.levelStatusTextViews = levelStatusTextViews;

        // One fader per label, created once here; the show and hide methods look faders up by
        // label and assume every label has an entry.
        for (final TextView levelStatusTextView : levelStatusTextViews) {
            Fader fader = new Fader(levelStatusTextView);
            levelStatusTextViewFaders.put(levelStatusTextView, fader);
        }

        // initWidgets reads the venue through mapViewController, so that field must be assigned
        // first.
        initWidgets(ll_map_view_levels);
    }

    //Runs the first time the view is made
    private void initWidgets(ViewGroup ll_map_view_levels) {
        // The selector starts hidden; showLevelSelector makes it visible.
        this.ll_map_view_levels.setVisibility(View.GONE);
        // Touches that reach the container itself, rather than being consumed by a child, close
        // the selector; returning true consumes the event.
        this.ll_map_view_levels.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideLevelsView();
                return true;
            }
        });

        levelSelectorListView = (ExpandableListView) ll_map_view_levels.findViewById(R.id.levelSelectorListView);
        levelSelectorCloseControl = ll_map_view_levels.findViewById(R.id.levelSelectorCloseControl);
        levelSelectorCloseControlSmallRectangle = ll_map_view_levels.findViewById(R.id.levelSelectorCloseControlSmallRectangle);
        levelSelectorTopRim = ll_map_view_levels.findViewById(R.id.levelSelectorTopRim);

        displayableBuildings.clear();
        // The building list is taken once here; this class does not reload it later.
        displayableBuildings.addAll(mapViewController.getVenue().getDisplayableBuildingsInSelectorOrder());
        
        View levelSheetLayout = ll_map_view_levels.findViewById(R.id.levelSheetLayout);
        levelsBottomSheetBehavior = BottomSheetBehavior.from(levelSheetLayout);
        levelsBottomSheetBehavior.setPeekHeight(0);  // Need to set this to 0 or we'll get a weird peak of the sheet at bottom of screen before it's moved up.
        levelsBottomSheetBehavior.setHideable(true);
        // Use BottomSheetBehavior.BottomSheetCallback to know where the sheet is
        levelsBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    hideLevelsView();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                Logger.debug(TAG, "bottomSheet onSlide slideOffset=[" + slideOffset + "]");
            }
        });
        
        levelResultAdapter = new LevelSelectorExpandableListAdapter(mapViewController.getContext(), displayableBuildings);
        levelSelectorListView.setAdapter(levelResultAdapter);

        levelSelectorListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                Logger.debug(TAG, "onGroupExpand groupPosition=[" + groupPosition + "]");
                // Set the selected floor id for this building to the floor id of the floor we're currently on
                Building selectedBuilding = displayableBuildings.get(groupPosition);

                String floorIdForSelectedBuilding;
                // If currentFloorId matches no floor in the venue, buildingCurrentFloorIsIn is
                // null and every expansion takes the other-building branch.
                Floor currentFloor = getFloorForFloorId(currentFloorId);
                Building buildingCurrentFloorIsIn = currentFloor != null ? getBuildingForFloor(currentFloor) : null;
                if (selectedBuilding == buildingCurrentFloorIsIn) {
                    // Default case where we're expanding the building we're on.
                    floorIdForSelectedBuilding = currentFloorId;
                } else {
                    // Case where we're expanding a different building where we aren't currently on.
                    floorIdForSelectedBuilding = selectedBuilding.getDefaultFloorId();
                    // The map switches to the default floor and is centred on it shifted by the
                    // selector offset; centerIsShifted lets hideLevelsView remove that offset
                    // later.
                    mapViewController.zoomToFloorCenterShiftedByOffsetForLevelSelector(getFloorForFloorId(floorIdForSelectedBuilding),
                            mapViewController.mapCenterOffsetForLevelSelector);
                    centerIsShifted = true;
                    mapViewController.setFloorId(floorIdForSelectedBuilding);
                }

                // Highlights the chosen floor row in the adapter before the other groups are
                // collapsed.
                setSelectedLevelInLevelSelector(floorIdForSelectedBuilding);
                Session.submitUserAction("buildingSelected", "venueId", mapViewController.getVenue().getId(), "buildingId", selectedBuilding.getId());
                // Collapse all groups other than the one specified by groupPosition
                for (int groupIndex = 0; groupIndex < levelResultAdapter.getGroupCount(); groupIndex++) {
                    if (groupIndex != groupPosition) {
                        levelSelectorListView.collapseGroup(groupIndex);
                    }
                }
            }
        });

        // Tapping a floor row closes the sheet, switches the map to that floor and recounts
        // results on other floors with the tooltip suppressed; returning true marks the click as
        // handled.
        levelSelectorListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Logger.debug(TAG, "onChildClick groupPosition=[" + groupPosition + "] childPosition=[" + childPosition + "]");
                Building selectedBuilding = displayableBuildings.get(groupPosition);
                // childPosition indexes the building's full getFloors() list, the same index
                // getLevelListPosition returns.
                Floor selectedFloor = selectedBuilding.getFloors().get(childPosition);
                // UUIA: levelSelected
                Session.submitUserAction("levelSelected", "venueId", mapViewController.getVenue().getId(), "buildingId", selectedFloor.getBuildingId(), "floorId", selectedFloor.getId());
                String floorId = selectedFloor.getId();

                // Hiding runs first, so any centre shift is undone against the previous
                // currentFloorId before setFloorId moves to the new floor.
                hideLevelsView();

                mapViewController.setFloorId(floorId);
                updateResultsOnOtherLevelsCount(selectedFloor, false);
                mapViewController.showPoiPopupIfSingleResultOnFloor(selectedFloor);
                return true;
            }
        });

        levelSelectorCloseControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLevelsView();
            }
        });
    }

    /**
     * Linear search of all venue buildings by id; returns null when the floor's building id
     * matches none.
     */
    private Building getBuildingForFloor(Floor floor) {
        Building foundBuilding = null;
        for (Building building : mapViewController.getVenue().getBuildings()) {
            if (building.getId().equals(floor.getBuildingId())) {
                foundBuilding = building;
                break;
            }
        }
        return foundBuilding;
    }

    private String currentFloorId;
    /**
     * Null ids are ignored, and the labels are refreshed only when the id actually changes, so
     * calling with the current id again only reassigns it.
     */
    public void changeFloor(String floorId) {
        if (floorId != null) {
            String previousFloorId = currentFloorId;
            currentFloorId = floorId;
            if (previousFloorId == null || !previousFloorId.equals(floorId)) {
                // try to create and show the notification text box if a result exists on the selected floor
                // otherwise, make sure no notification is showing
                showAllLevelTextViewsIfFloorIsDisplayable();
            }
        }
    }

    /**
     * Sets every label to the building name and floor name, fades it in and schedules a fade-out
     * after 5000 ms; for an unknown or non-displayable floor, all labels are hidden instead.
     */
    public void showAllLevelTextViewsIfFloorIsDisplayable() {
        Floor currentFloor = getFloorForFloorId(currentFloorId);
        if (currentFloor != null && floorIsDisplayable(currentFloor)) {
            Building currentBuilding = getBuildingForFloor(currentFloor);
            String floorOrdinalText = currentFloor.getNameWithOptionalDetails(ll_map_view_levels.getResources());
            final String finalLevelStatusText = ll_map_view_levels.getResources().getString(
                    R.string.ll_building_levels_item_floor, currentBuilding.getName(), floorOrdinalText);
            // Cancels hides queued by an earlier call, so an old timer cannot cut a fresh
            // announcement short.
            levelStatusHideHandler.removeCallbacksAndMessages(null);
            for (final TextView levelStatusTextView : levelStatusTextViews) {
                levelStatusTextView.setText(finalLevelStatusText);
                levelStatusTextViewFaders.get(levelStatusTextView).show();

                // delay for 5 seconds, then hide
                levelStatusHideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        levelStatusTextViewFaders.get(levelStatusTextView).hide();
                    }
                }, 5000);
            }
        } else {
            hideAllLevelTextViews();
        }
    }

    public void hideAllLevelTextViews() {
        for (TextView levelStatusTextView : levelStatusTextViews) {
            levelStatusTextViewFaders.get(levelStatusTextView).hide();
        }
    }

    /**
     * Selects the building in the list of levels that the floorId is within.
     * @param floorId
     */
    private void setSelectedBuildingInLevelSelector(String floorId) {
        // floorIsDisplayable guarantees getBuildingListPosition finds the building, so the
        // expanded index is never -1 here.
        Floor floor = getFloorForFloorId(floorId);
        if (floor != null && floorIsDisplayable(floor)) {
            int buildingListPosition = getBuildingListPosition(floor);
            levelSelectorListView.expandGroup(buildingListPosition);
        } else {
            // Make sure no building gets selected if the new levelId isn't an actual floor
            for (int i = 0; i < levelSelectorListView.getAdapter().getCount(); i++) {
                levelSelectorListView.collapseGroup(i);
            }
        }
    }

    /**
     * Selects the level in the list of levels that the floorId represents.
     * @param floorId
     */
    private void setSelectedLevelInLevelSelector(String floorId) {
        Floor floor = getFloorForFloorId(floorId);
        if (floor != null && floorIsDisplayable(floor)) {
            int buildingListPosition = getBuildingListPosition(floor);
            int levelListPosition = getLevelListPosition(floor);
            levelResultAdapter.setSelectedBuildingPositionAndLevelPosition(buildingListPosition, levelListPosition);
        }
    }

    /**
     * A floor is displayable when its building, found by id across the whole venue, is one of
     * displayableBuildings.
     */
    private boolean floorIsDisplayable(Floor floor) {
        return displayableBuildings.contains(getBuildingForFloor(floor));
    }

    public String getCurrentFloorId() {
        return currentFloorId;
    }

    public Floor getCurrentFloor() {
        return getFloorForFloorId(currentFloorId);
    }

    /**
     * Shows the level selector sheet and highlights the building and level of the current floor.
     */
    public void showLevelSelector(MapView.Mode priorMode) {
        // Records the mode to return to and marks the sheet open before showing it;
        // centerIsShifted is reset on each opening, so only a shift made during this opening is
        // undone.
        this.priorMode = priorMode;
        levelSelectorShown = true;
        mapViewController.addToBackStackMaybe(this);

        centerIsShifted = false;
        mapViewController.onModeChangedNotification(MapView.Mode.LevelSelector);
        ll_map_view_levels.setVisibility(View.VISIBLE);
        levelsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Handle the highlighting of the building and level cell for the current floorId.
        setSelectedBuildingInLevelSelector(currentFloorId);
        setSelectedLevelInLevelSelector(currentFloorId);

        mapViewController.getSearchViewController().hideLevelsButtonMoreResultsTooltip();
    }

    /**
     * Searches every floor of every venue building, not only displayable ones, and returns null
     * when none matches; floorId must be non-null because equals is called on it.
     */
    private Floor getFloorForFloorId(String floorId) {
        List<Building> listOfBuildings = mapViewController.getVenue().getBuildings();

        // Get the Floor object based on the selectedId
        for (int curBIndex = 0; curBIndex < listOfBuildings.size(); curBIndex++) {
            Building curBuilding = listOfBuildings.get(curBIndex);
            for (int curFIndex = 0; curFIndex < curBuilding.getFloors().size(); curFIndex++) {
                Floor curFloor = curBuilding.getFloors().get(curFIndex);
                if (floorId.equals(curFloor.getId())) {
                    return curFloor;
                }
            }
        }

        return null;
    }

    /**
     * Position of the floor's building among displayableBuildings, or -1 if it is not displayed; a
     * floor of the second listed building gives 1.
     */
    private int getBuildingListPosition(Floor selectedFloor) {
        int buildingListPosition = -1;
        for (int curBIndex = 0; curBIndex < displayableBuildings.size(); curBIndex++) {
            Building curDisplayableBuilding = displayableBuildings.get(curBIndex);
            if (curDisplayableBuilding.getId().equals(selectedFloor.getBuildingId())) {
                buildingListPosition = curBIndex;
                break;
            }
        }
        return buildingListPosition;
    }

    /**
     * Returns the floor's index within its own building's floor list, found with equals across the
     * displayed buildings, or -1 if absent; the third floor of any building gives 2.
     */
    private int getLevelListPosition(Floor selectedFloor) {
        for (int curBIndex = 0; curBIndex < displayableBuildings.size(); curBIndex++) {
            Building curDisplayableBuilding = displayableBuildings.get(curBIndex);
            for (int curFIndex = 0; curFIndex < curDisplayableBuilding.getFloors().size(); curFIndex++) {
                Floor curDisplayableFloor = curDisplayableBuilding.getFloors().get(curFIndex);
                if (curDisplayableFloor.equals(selectedFloor)) {
                    return curFIndex;
                }
            }
        }
        return -1;
    }

    private void hideLevelsView() {
        ll_map_view_levels.setVisibility(View.GONE);
        // close btm up menu logic
        levelsBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The mode notification is posted 100 ms later on the main looper, so it runs after this
        // method has returned and after the sheet state change above.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mapViewController.onModeChangedNotification(priorMode);
            }
        }, 100);
        // Update so this knows that the sheet has been collapsed
        levelSelectorShown = false;
        // Recentres the current floor with no offset to undo the selector shift, then clears the
        // flag so a second hide does not recentre again.
        if (centerIsShifted) {
            mapViewController.zoomToFloorCenterShiftedByOffsetForLevelSelector(getFloorForFloorId(currentFloorId),
                    mapViewController.mapCenterOffsetNone);
            centerIsShifted = false;
        }
    }

    /**
     * Stores the result counts and POI ids per floor, refreshes the level list and
     * updates the count of results on other levels.
     */
    public void updateLevelData(Map<String, Integer> resultCountByFloorId,
                                Map<String, List<String>> poiIDsByFloorId,
                                final boolean okToShowLevelsTooltip) {
        this.poiIDsByFloorId = poiIDsByFloorId;
        this.resultCountByFloorId = resultCountByFloorId;
        // The adapter gets the new counts and is told to redraw before the other-levels tally
        // runs.
        levelResultAdapter.setResultCache(resultCountByFloorId);
        levelResultAdapter.notifyDataSetChanged();

        // Update the levels button load indicator.
        // Do on UI thread
        android.os.Handler uiHandler = new Handler(Looper.getMainLooper());
        // Posted to the main looper, the tally runs after this call returns and reads
        // currentFloorId as it is at that later time.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                updateResultsOnOtherLevelsCount(getFloorForFloorId(currentFloorId), okToShowLevelsTooltip);
            }
        });
    }

    /**
     * Sums counts for floors whose ordinal differs from excludingFloor's, not whose id differs;
     * with counts {a:3, b:2, c:4} where a and c share excludingFloor's ordinal, resultsFound is 2.
     * Ids with no floor in the venue are skipped, and a null excludingFloor counts every floor.
     */
    private void updateResultsOnOtherLevelsCount(Floor excludingFloor, boolean okToShowTooltip) {
        int resultsFound = 0;
        Set<String> floorIdSet = resultCountByFloorId.keySet();
        for (String floorId : floorIdSet) {
            // Tally up the results found on levels other than excludingFloor
            Floor floor = getFloorForFloorId(floorId);
            if (floor != null && (excludingFloor == null || !floor.getOrdinal().equals(excludingFloor.getOrdinal())) && resultCountByFloorId.containsKey(floorId)) {
                Integer floorResultsCount  = resultCountByFloorId.get(floorId);
                resultsFound += floorResultsCount.intValue();
            }
        }

        mapViewController.getSearchViewController().showOrHideResultsOnOtherLevelsMessage(resultsFound, okToShowTooltip);
    }

    /**
     * Returns 0 when the floor id has no entry in the current counts.
     */
    public int resultCountForFloor(Floor unloadedFloor) {
        int count = 0;
        if (resultCountByFloorId.containsKey(unloadedFloor.getId())) {
            count = resultCountByFloorId.get(unloadedFloor.getId()).intValue();
        }
        return count;
    }

    /**
     * Returns the stored list itself, or null when the map has no entry for the floor.
     */
    public List<String> getPOIIdsForFloor(Floor floor) {
        return this.poiIDsByFloorId.get(floor.getId());
    }

    public void close() {
        // Only the adapter reference is released; views and listeners stay attached.
        levelResultAdapter = null;
    }

    @Override
    public boolean onBackPressed() {
        // Closes the sheet and consumes the back press only while it is open; otherwise returns
        // false.
        boolean handleEventDoneByThisView = false;
        if (levelSelectorShown) {
            hideLevelsView();
            handleEventDoneByThisView = true;
        }
        return handleEventDoneByThisView;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
        // The adapter is themed before the local views are.
        levelResultAdapter.setTheme(theme);
        theme();
    }

    private void theme() {
        // Both sheet decorations use the view.levels.color.overlay key, while the list dividers
        // below take the view.levels.color.background colour.
        DefaultTheme.setViewBackground(mapViewController.getContext(), theme, levelSelectorCloseControlSmallRectangle, R.drawable.ll_bottom_sheet_close_control_small_rectangle, "view.levels.color.overlay");
        DefaultTheme.setViewBackground(mapViewController.getContext(), theme, levelSelectorTopRim, R.drawable.ll_bottom_sheet_top_rim, "view.levels.color.overlay");

        levelSelectorListView.setDivider(new ColorDrawable(theme.getPropertyAsColor("view.levels.color.background")));
        levelSelectorListView.setChildDivider(new ColorDrawable(theme.getPropertyAsColor("view.levels.color.background")));
    }
}
