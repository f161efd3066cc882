/*
 * Shows a compass button that rotates against the map heading and slides in or out from the left.
 * The constructor registers headingChanged, by its name, for the JavaScript map's
 * "heading_changed" events. Each heading update turns the button and rechecks visibility. The
 * button is shown only when showMaybe is true and the heading is not 0. Tapping it logs a user
 * action, asks the map to return to heading 0 and hides the levels tooltip.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.maps.model.Theme;

final class CompassViewController {

    private ViewGroup parent;
    private MapViewController mapViewController;

    private ImageButton mapIconCompassButton;
    private ImageView mapIconCompassBackground;
    private Theme theme;

    /**
     * Starts at 0, so the compass is not shown until a heading other than 0 arrives.
     */
    private Double heading = 0D;
    /**
     * Set by showMaybe() and hide(). Even when it is true, a heading of 0 keeps the compass
     * hidden.
     */
    private boolean showMaybe = true;

    public CompassViewController(final ViewGroup parent, final MapViewController mapViewController) {
        this.parent = parent;
        this.mapViewController = mapViewController;
        // The string "headingChanged" must match the method name below. Renaming that method would
        // stop heading updates from reaching this controller.
        this.mapViewController.getJavaScriptMap().addChangeEventListener("heading_changed", this, "headingChanged");

        initWidgets();
    }

    private void initWidgets() {
        mapIconCompassButton = (ImageButton) Util.find(parent, R.id.mapIconCompassButton);
        mapIconCompassBackground = (ImageView) Util.find(parent, R.id.mapIconCompassBackground);

        mapIconCompassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.submitUserAction("compassTapped", new String[] { "venueId", mapViewController.getVenue().getId() });
                // Once a heading of 0 comes back through headingChanged, setVisibility slides the
                // compass out.
                mapViewController.setHeading(0.0D);
                mapViewController.getSearchViewController().hideLevelsButtonMoreResultsTooltip();
            }
        });
    }

    public void showMaybe() {
        showMaybe = true;
        setVisibility();
    }

    public void hide() {
        showMaybe = false;
        setVisibility();
    }

    private void setVisibility() {
        TranslateAnimation animation;
        int visibility;
        // Example: with showMaybe true and a heading of 45, the compass slides in. At a heading of
        // 0, or after hide(), it slides out.
        if (showMaybe && 0F != heading.floatValue()) {
            // Slide in from the left
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            visibility = View.VISIBLE;
        } else {
            // Slide out to the left after a delay
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setStartOffset(500);
            visibility = View.GONE;
        }

        // The animation runs only when visibility actually changes. Going from a heading of 45 to
        // 90 while already visible only changes the rotation, with no slide. Both views share one
        // animation so they move together.
        if (mapIconCompassButton.getVisibility() != visibility) {
            animation.setDuration(500);
            mapIconCompassButton.startAnimation(animation);
            mapIconCompassBackground.startAnimation(animation);

            mapIconCompassButton.setVisibility(visibility);
            mapIconCompassBackground.setVisibility(visibility);
        }
    }

    public void close() {
    }

    @SuppressWarnings("unused")
    public void headingChanged(Double value) {
        // The button turns by the negative heading, so a heading of 90 gives a rotation of -90
        // degrees.
        heading = value;
        mapIconCompassButton.setRotation(heading.floatValue() * -1F);

        setVisibility();
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
        theme();
    }

    private void theme() {
    }
}
