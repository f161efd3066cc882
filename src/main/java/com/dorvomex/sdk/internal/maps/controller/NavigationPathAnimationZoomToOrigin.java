/*
 * Moves the map view to the start of the current navigation step: the first waypoint of
 * navigationSegments[currentStepIndex] becomes the center, and the radius is set to a fixed 35.
 */
package com.dorvomex.sdk.internal.maps.controller;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.maps.model.NavigationSegment;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Waypoint;

/**
 * Zoom into the starting position of the current segment.
 */
public class NavigationPathAnimationZoomToOrigin extends NavigationPathAnimation {

    private static final String TAG = "NavigationPathAnimationZoomToOrigin";

    NavigationPathAnimationZoomToOrigin(MapViewController mapViewController, NavigationSegment[] navigationSegments, int currentStepIndex) {
        super(mapViewController, navigationSegments, currentStepIndex);
    }

    void animateNavigationPath() {
        Logger.debug(TAG,"NavigationPathAnimationShowExtentOfEntireRoute.animateNavigationPath()");
        NavigationSegment navigationSegment = navigationSegments[currentStepIndex];
        // Requires the current segment to have at least one waypoint; the first one is taken as
        // the segment's origin.
        Waypoint firstWaypointOnSegment = navigationSegment.getWaypoints().get(0);
        Position originPosition = firstWaypointOnSegment.getPosition();
        mapViewController.setCenterPosition(originPosition);
        mapViewController.setRadius(35);
    }

}
