/*
 * Frames every navigation segment on the floor of the current step. It keeps the segments whose
 * floor ordinal matches the current segment's center, bounds them in one box, and pushes that
 * box's center and a padded radius to the shared MapViewController. The inherited helpers supply
 * the box, its radius and its center, and this class chains them. The floor is switched before the
 * center and radius are set.
 */
package com.dorvomex.sdk.internal.maps.controller;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.maps.model.BoundingBox;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.NavigationSegment;
import com.dorvomex.sdk.maps.model.Position;

/**
 * Animation that frames all navigation segments on the current segment's floor.
 */
public class NavigationPathAnimationShowExtentOfEntireRoute extends NavigationPathAnimation {

    private static final String TAG = "NavigationPathAnimationShowExtentOfEntireRoute";

    NavigationPathAnimationShowExtentOfEntireRoute(MapViewController mapViewController, NavigationSegment[] navigationSegments, int currentStepIndex) {
        super(mapViewController, navigationSegments, currentStepIndex);
    }

    void animateNavigationPath() {
        Logger.debug(TAG,"NavigationPathAnimationShowExtentOfEntireRoute.animateNavigationPath()");
        // currentStepIndex must be a valid index into navigationSegments; that segment supplies
        // the floor filter and the venue, building, floor and section ids of the new center.
        NavigationSegment navigationSegment = navigationSegments[currentStepIndex];
        Position centerPosition = navigationSegment.getCenterPosition();
        NavigationSegment[] navigationSegmentsOnCurrentFloor = getNavigationSegmentsOnCurrentFloor(centerPosition.getFloorOrdinal());
        BoundingBox segmentsBoundingBox = computeSurroundingBoundingBox(navigationSegmentsOnCurrentFloor);
        double segmentRadius = computeRadiusOfBoundingBox(segmentsBoundingBox);
        double newRadius = adjustRadiusForViewableArea(segmentRadius);
        // The floor shown comes from the segment center's floor id, while the filter above used
        // the center position's floor ordinal.
        String floorId = navigationSegment.getSegmentCenter().getFloorId();
        mapViewController.setFloorId(floorId);
        LatLng centerLatLng = computeBoundingBoxCenterLatLng(segmentsBoundingBox);
        Position.Builder viewPositionCenterBuilder = new Position.Builder()
            .venueId(centerPosition.getVenueId())
            .buildingId(centerPosition.getBuildingId())
            .floorId(centerPosition.getFloorId())
            .sectionId(centerPosition.getSectionId())
            .floorOrdinal(centerPosition.getFloorOrdinal())
            .latLng(centerLatLng);
        // The computed center is a view target, not a device fix, so error radius and heading are
        // zero and it is not flagged as the current location.
        Double errorRadius = 0d;
        Double heading = 0d;
        boolean isCurrentLocation = false;
        Position position = viewPositionCenterBuilder.errorRadius(errorRadius).heading(heading).isCurrentLocation(isCurrentLocation).createPosition();
        mapViewController.setCenterPosition(position);
        mapViewController.setRadius(newRadius);
    }

    /**
     * Without any adjustment the view will show the very edge of all the NavigationSegments (line endpoints or polygon edge).
     * Here add some area to the view so it doesn't look like the NavigationSegments go off the edge of the view.
     */
    double adjustRadiusForViewableArea(double segmentsRadius) {
        // For example, a box radius of 40 becomes 60, leaving a margin of a third of the view's
        // radius around the segments.
        double newRadius = segmentsRadius * 1.5;
        return newRadius;
    }

}
