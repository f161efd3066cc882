/*
 * Drives the get directions button of the POI view, which is shown for every POI. Each update
 * attaches a click handler that records a poiNavigationTapped user action with the venue and POI
 * ids, then hands off to the POI view controller. theme styles the icon tint, the rounded
 * background and the label.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;

class POIGetDirectionsButtonViewController extends POIContentItemViewController {

    private final ViewGroup poiGetDirectionsButton;
    private final ImageView poiGetDirectionsButtonIcon;
    private final TextView poiGetDirectionsButtonTextView;

    public POIGetDirectionsButtonViewController(ViewGroup poiGetDirectionsButton, POIViewController poiViewController) {
        super(poiGetDirectionsButton, poiViewController);
        this.poiGetDirectionsButton = poiGetDirectionsButton;
        poiGetDirectionsButtonIcon = poiContentItemView.findViewById(R.id.poiGetDirectionsButtonIcon);
        poiGetDirectionsButtonTextView = poiContentItemView.findViewById(R.id.poiGetDirectionsButtonTextView);
    }

    @Override
    void update(final Venue venue, final POI poi) {
        // A new listener replaces the old one on every update, so a tap always reports the venue
        // and POI from the latest update.
        poiContentItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Session.submitUserAction("poiNavigationTapped", new String[]{"venueId", venue.getId(), "poiId", poi.getId()});
                poiViewController.handleGetDirectionsButtonsTapped();
            }
        });
    }

    @Override
    boolean shouldShow(Venue venue, POI poi) {
        return true;
    }

    @Override
    protected void theme() {

        // ColorStateList.valueOf gives one tint for every view state, so pressed and disabled
        // states use the same colour.
        poiGetDirectionsButtonIcon.setImageTintList(ColorStateList.valueOf(theme.getPropertyAsColor("view.poi.getDirectionsButton.color.tint")));

        DefaultTheme.roundedButtonWithBorder(theme, poiGetDirectionsButton, "view.poi.getDirectionsButton.color.background", "view.poi.getDirectionsButton.color.background");

        DefaultTheme.textView(poiGetDirectionsButtonTextView, theme, "view.poi.getDirectionsButton");
    }

}
