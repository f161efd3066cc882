/*
 * Backs an expandable list with one group per building and one child per floor, taken straight
 * from the list passed to the constructor. Each row is styled through DefaultTheme with the theme
 * given to setTheme. The selected building and level positions decide which floor row gets the
 * selection indicator and the selected background. A map from floor id to result count drives a
 * count badge on each floor row and a summed badge on each building row. setTheme must be called
 * before the first building row is inflated, because getGroupView reads the theme directly at that
 * point.
 */
package com.dorvomex.sdk.internal.maps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.Floor;
import com.dorvomex.sdk.maps.model.Theme;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelSelectorExpandableListAdapter extends BaseExpandableListAdapter {

    private List<Building> buildingsList = null;
    private Context context = null;

    /**
     * A floor whose id is absent from this map shows no badge. setResultCache replaces the map
     * rather than merging into it.
     */
    private Map<String, Integer> resultCountByFloorId = new HashMap<>();

    /**
     * Stays null until setTheme is called. getGroupView dereferences it directly when it inflates
     * a row, so that call fails without a theme.
     */
    private Theme theme;

    /**
     * A value of -1 means nothing is selected. A floor row is highlighted only when its group
     * position matches this value and its child position matches selectedLevelListPosition.
     */
    private int selectedBuildingListPosition = -1;
    private int selectedLevelListPosition = -1;

    public LevelSelectorExpandableListAdapter(Context context, List<Building> buildingsList) {
        this.context = context;
        this.buildingsList = buildingsList;
    }

    /**
     * Sets both positions together and then calls notifyDataSetChanged, so the old and new
     * selected rows both redraw with the right indicator.
     */
    public void setSelectedBuildingPositionAndLevelPosition(int selectedBuildingListPosition, int selectedLevelListPosition) {
        this.selectedBuildingListPosition = selectedBuildingListPosition;
        this.selectedLevelListPosition = selectedLevelListPosition;
        notifyDataSetChanged();
    }

    public int getSelectedBuildingPosition() {
        return selectedBuildingListPosition;
    }

    public int getSelectedLevelPosition() {
        return selectedLevelListPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosiition) {
        // Indexes the building's floor list directly, so a position outside either list throws
        // rather than returning null.
        return this.buildingsList.get(groupPosition).getFloors().get(childPosiition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the position, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Floor child = (Floor) getChild(groupPosition, childPosition);
        // A recycled row is reused as is. Each step below therefore sets the text, visibility and
        // background again, so the row does not keep state from the floor it showed before.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.ll_map_level_selector_level_row, null);
        }

        TextView levelTitleTextView = (TextView) convertView.findViewById(R.id.levelTitleTextView);
        DefaultTheme.textView(levelTitleTextView, theme, "view.levels.level.primary");
        levelTitleTextView.setText(child.getName());

        TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
        DefaultTheme.textView(descriptionTextView, theme, "view.levels.level.secondary");
        descriptionTextView.setText(child.getDetails());

        View levelSelectionIndicatorImageView = convertView.findViewById(R.id.levelSelectionIndicatorImageView);
        DefaultTheme.setViewBackground(context, theme, levelSelectionIndicatorImageView, R.drawable.ll_recycler_view_row_selected_highlight, "view.levels.color.selectionIndicator");

        // The selected background takes precedence over the positional first, middle and last
        // backgrounds. For a group with one floor, position 0 is also the last position, but the
        // first check wins, so it gets the "first" background.
        if (groupPosition == selectedBuildingListPosition && childPosition == selectedLevelListPosition) {
            levelSelectionIndicatorImageView.setVisibility(View.VISIBLE);
            DefaultTheme.setViewBackground(context, theme, convertView, R.drawable.ll_level_selector_level_background_selected, "view.levels.color.level");
        } else {
            levelSelectionIndicatorImageView.setVisibility(View.GONE);
            // For example, with three floors, child 0 gets the first background, child 2 gets the
            // last and child 1 gets the middle.
            if (childPosition == 0) {
                DefaultTheme.setViewBackground(context, theme, convertView, R.drawable.ll_level_selector_level_background_first, "view.levels.color.level");
            } else if (getChildrenCount(groupPosition) - 1 == childPosition) {
                DefaultTheme.setViewBackground(context, theme, convertView, R.drawable.ll_level_selector_level_background_last, "view.levels.color.level");
            } else {
                DefaultTheme.setViewBackground(context, theme, convertView, R.drawable.ll_level_selector_level_background_middle, "view.levels.color.level");
            }
        }

        TextView resultCountForLevelTextView = (TextView) convertView.findViewById(R.id.resultCountTextView);
        DefaultTheme.textView(resultCountForLevelTextView, theme, "view.levels.level.count");
        DefaultTheme.setViewBackground(context, theme,  resultCountForLevelTextView, R.drawable.ll_level_selector_result_count_for_level_background_circle, "view.levels.level.count.color.background");
        // A floor whose count is stored as 0 still shows a "0" badge here, because only a missing
        // key hides the badge.
        if (resultCountByFloorId.containsKey(child.getId())) {
            int resultCount = resultCountByFloorId.get(child.getId());
            resultCountForLevelTextView.setText(Integer.toString(resultCount));
            resultCountForLevelTextView.setVisibility(View.VISIBLE);
        } else {
            resultCountForLevelTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.buildingsList.get(groupPosition).getFloors().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.buildingsList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.buildingsList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Building building = (Building) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.ll_map_level_selector_building_row, null);
            // The background colour is applied only when the row is inflated, so a recycled
            // building row keeps the colour it was created with.
            convertView.setBackgroundColor(theme.getPropertyAsColor("view.levels.color.building"));
        }
        TextView item = (TextView) convertView.findViewById(R.id.buildingName);
        DefaultTheme.textView(item, theme, "view.levels.building.primary");
        item.setText(building.getName());

        TextView resultCountForBuildingTextView = (TextView) convertView.findViewById(R.id.resultCountForBuildingTextView);
        DefaultTheme.textView(resultCountForBuildingTextView, theme, "view.levels.building.count");
        DefaultTheme.setViewBackground(context, theme, resultCountForBuildingTextView, R.drawable.ll_level_selector_result_count_for_level_background_circle, "view.levels.building.count.color.background");
        // Adds the counts of the building's floors that are present in the map. For example,
        // counts 2 and 3 plus one floor missing from the map give 5. A total of 0 hides the badge,
        // so unlike a floor row, a building row never shows "0".
        int sumOfResultCount = 0;
        for (Floor floor : building.getFloors()) {
            if (resultCountByFloorId.containsKey(floor.getId())) {
                int resultCount = resultCountByFloorId.get(floor.getId());
                sumOfResultCount += resultCount;
            }
        }

        if (sumOfResultCount != 0) {
            resultCountForBuildingTextView.setText(Integer.toString(sumOfResultCount));
            resultCountForBuildingTextView.setVisibility(View.VISIBLE);
        } else {
            resultCountForBuildingTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setResultCache(Map<String, Integer> resultCountByFloorId) {
        // Does not call notifyDataSetChanged, so visible rows keep their old counts until
        // something else triggers a redraw.
        this.resultCountByFloorId = resultCountByFloorId;
    }

    public void setTheme(Theme theme) {
        // Does not notify the list either, so rows that are already drawn keep their previous
        // styling until they are rebound.
        this.theme = theme;
        theme();
    }

    private void theme() {
    }
}
