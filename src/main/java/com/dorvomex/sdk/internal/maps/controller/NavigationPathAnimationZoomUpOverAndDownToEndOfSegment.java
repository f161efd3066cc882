/*
 * Moves the map view to the end of the current navigation step in stages. It first sets a radius
 * wide enough to show much of the segment. After one second it centers on the last waypoint at
 * that radius, and after 1.5 seconds it settles on the same point at radius 35 and switches to the
 * step's floor. The delayed steps run through a Handler bound to the constructing thread's looper.
 * Nothing happens when the view center is already within 10 of the endpoint.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.os.Handler;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.maps.model.NavigationSegment;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Waypoint;

/**
 * Zoom out (maybe) over to the endpoint of the current segment and then back in at that endpoint.
 */
public class NavigationPathAnimationZoomUpOverAndDownToEndOfSegment extends NavigationPathAnimation {

    private static final String TAG = "NavigationPathAnimationZoomUpOverAndDownToEndOfSegment";

    private final Handler handler = new Handler();

    NavigationPathAnimationZoomUpOverAndDownToEndOfSegment(MapViewController mapViewController, NavigationSegment[] navigationSegments, int currentStepIndex) {
        super(mapViewController, navigationSegments, currentStepIndex);
    }

    void animateNavigationPath() {
        Logger.debug(TAG,"NavigationPathAnimationZoomUpOverAndDownToEndOfSegment.animateNavigationPath()");
        NavigationSegment navigationSegment = navigationSegments[currentStepIndex];
        Position currentPosition = mapViewController.mapView().getCenterPosition();
        Waypoint lastWaypointPositionOnSegment = navigationSegment.getWaypoints().get(navigationSegment.getWaypoints().size() - 1);
        Position endPosition = lastWaypointPositionOnSegment.getPosition();
        if (currentPosition.getLatLng().distance(endPosition.getLatLng()) < 10) {
            return;
        }
        double segmentRadius = navigationSegment.getRadius();
        double defaultRadiusToShowMuchButNotWholeNavigationSegment = 35;
        double radiusToUse;
        // The radius is never below 35: a segment radius of 20 gives 35, and one of 80 gives 80.
        if (segmentRadius < defaultRadiusToShowMuchButNotWholeNavigationSegment) {
            radiusToUse = defaultRadiusToShowMuchButNotWholeNavigationSegment;
        } else {
            radiusToUse = segmentRadius;
        }
        mapViewController.setRadius(radiusToUse);
        // Copied into an effectively final local so the anonymous Runnable can capture it, since
        // radiusToUse is assigned in two branches.
        double endRadius = radiusToUse;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapViewController.setCenterPosition(endPosition);
                mapViewController.setRadius(endRadius);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapViewController.setCenterPosition(endPosition);
                mapViewController.setRadius(35);
                String currentStepFloorId = navigationSegment.getCenterPosition().getFloorId();
                mapViewController.setFloorId(currentStepFloorId);
            }
        }, 1500);
    }

}
