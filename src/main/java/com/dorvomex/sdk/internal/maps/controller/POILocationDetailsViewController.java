/*
 * Shows a POI's location line, an airport-only label for the side of security, and its floor name.
 * shouldShow always returns true. update reads the POI's position, and the venue category picks
 * the location icon and whether the security label appears. theme() styles all three views from
 * theme properties.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Venue;

final class POILocationDetailsViewController extends POIContentItemViewController {

    private static final String TAG = "POILocationDetailsViewController";

    private TextView poiLocationTextView;
    private TextView poiSecurityTextView;
    private TextView poiLevelTextView;

    POILocationDetailsViewController(ViewGroup container, POIViewController poiViewController) {
        super(container, poiViewController);
        poiLocationTextView = (TextView) poiContentItemView.findViewById(R.id.poiLocationTextView);
        poiSecurityTextView = (TextView) poiContentItemView.findViewById(R.id.poiSecurityTextView);
        poiLevelTextView = (TextView) poiContentItemView.findViewById(R.id.poiLevelTextView);
    }

    @Override
    boolean shouldShow(Venue venue, POI poi) {
        return true;
    }

    @Override
    void update(Venue venue, POI poi) {

        // Location
        String locationWithOptionalBuildingAndOrGate =
                poi.locationWithOptionalBuildingAndOrGate(poiViewController.getMapViewController().getContext());
        // Show the location TextView, if there is any non-empty location info to show.
        poiLocationTextView
                .setVisibility(!locationWithOptionalBuildingAndOrGate.isEmpty() ? View.VISIBLE : View.GONE);
        // The text is set even when it is empty; the view is just hidden in that case.
        poiLocationTextView.setText(locationWithOptionalBuildingAndOrGate);
        int drawableStartId = R.drawable.poi_icon_location;
        // Smartcampus venues get the building icon; every other category keeps the location icon.
        if( venue.getCategory().equals("smartcampus")) {
            drawableStartId = R.drawable.poi_icon_building;
        }
        // Only the start drawable is set; the zeros leave the top, end and bottom without
        // drawables.
        poiLocationTextView.setCompoundDrawablesWithIntrinsicBounds(drawableStartId, 0, 0, 0);

        // Security
        Position position = poi.getPosition();
        // Only airport venues show the security label; other categories hide it.
        if (venue.getCategory().equals("airport")) {
            poiSecurityTextView.setVisibility(View.VISIBLE);

            // The position's isAfterSecurity flag picks the inside-security or outside-security
            // string.
            int stringResId = position.isAfterSecurity() ?
                    R.string.ll_poi_location_inside_security : R.string.ll_poi_location_outside_security;
            String stringValue = poiViewController.getMapViewController().getResources().getString(stringResId);
            poiSecurityTextView.setText(stringValue);
        } else {
            poiSecurityTextView.setVisibility(View.GONE);
        }

        // Level
        String nameWithOptionalDetails = venue.getBuilding(position.getBuildingId()).getFloor(position.getFloorId())
                .getNameWithOptionalDetails(poiViewController.getMapViewController().getResources());
        // The floor name comes from looking up the building by the position's building id, then
        // the floor by its floor id, in the venue.
        poiLevelTextView.setText(nameWithOptionalDetails);
    }

    @Override
    protected void theme() {
        // Location
        DefaultTheme.textView(poiLocationTextView, theme, "view.poi.header.location");
        // Security
        DefaultTheme.textView(poiSecurityTextView, theme, "view.poi.header.security");
        // Level
        DefaultTheme.textView(poiLevelTextView, theme, "view.poi.header.level");
    }
}
