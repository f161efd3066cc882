/*
 * Manages the map's my-location button: a tap logs a user action, centres the map on the user's
 * position and hides the levels tooltip, while a centre-position listener on the map swaps the
 * button's icon or hides it. The centred icon shows while the map centre is within the 1.0
 * oneMeter threshold of the current position, the panned-away icon shows beyond it, and with no
 * current position the button is hidden.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.maps.view.BackStackItem;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.view.MapView;

final class MyLocationButtonViewController implements BackStackItem {
    private ImageView myLocationButton;
    private MapViewController mapViewController;
    private ViewGroup parent;

    private Theme theme;

    // setup vars
    public MyLocationButtonViewController(ViewGroup parent, MapViewController mapViewController) {
        this.parent = parent;
        this.mapViewController = mapViewController;

        initWidgets();
    }

    private void initWidgets() {
        // The button must be found before setupMyLocationButton attaches the click listener.
        myLocationButton = (ImageView) (Util.find(parent, R.id.mapIconMyLocationButtonIcon));

        setupMyLocationButton();
    }

    private void setupMyLocationButton() {
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UUIA: positionTapped
                Session.submitUserAction("positionTapped", "venueId", mapViewController.getVenue().getId());
                mapViewController.centerMapOnMyLocation();
                mapViewController.getSearchViewController().hideLevelsButtonMoreResultsTooltip();
            }
        });

        // Registered as the map's internal centre listener, so it runs on every centre change.
        this.mapViewController.mapView().setInternalCenterPositionChangedListener(new MapView.OnCenterPositionChangedListener() {
            @Override
            public void onCenterPositionChanged(Position newCenterPosition) {

                // Regardless of whether we can obtain myPosition or not, we should try to modify the
                // displayed my location button.
                if (mapViewController.getCurrentPosition() != null) {
                    // The centred icon is set first and then replaced once the distance exceeds
                    // 1.0; 0.4 keeps the centred icon, while 2.5 switches to the panned-away one.
                    setMyLocationAvailable();

                    // If the user panned the map away from their current position then show that state
                    // in the button.
                    double distanceFromMyPositionMeters =
                            mapViewController.getCurrentPosition().getLatLng().distance(newCenterPosition.getLatLng());
                    double oneMeter = 1.0;
                    if (distanceFromMyPositionMeters > oneMeter) {
                        setMyLocationUserPannedAwayFromCurrentLocation();
                    }
                } else {
                    // Hide my-location button if we cannot obtain my current position.
                    setMyLocationUnavailable();
                }
            }
        });
    }

    /**
     * Starts in the panned-away state until the next centre change picks the icon.
     */
    void showMyLocationButton() {
        myLocationButton.setVisibility(View.VISIBLE);
        setMyLocationUserPannedAwayFromCurrentLocation();
    }

    /**
     * Changes only the icon; visibility is set by showMyLocationButton and
     * setMyLocationUnavailable.
     */
    void setMyLocationAvailable() {
        myLocationButton.setImageResource(R.drawable.map_icon_my_location_map_centered_at_current_location);
    }
    void setMyLocationUnavailable() {
        myLocationButton.setVisibility(View.GONE);
    }
    void setMyLocationUserPannedAwayFromCurrentLocation() {
        myLocationButton.setImageResource(R.drawable.map_icon_my_location_panned_away_from_current_location);
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
        theme();
    }

    private void theme() {
        // no themable items
    }

    public void close() {
        // no-op
    }

    @Override
    public boolean onBackPressed() {
        // no back button on this controller.
        return false;
    }
}
