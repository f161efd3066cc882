/*
 * Base class for navigation path animations: it holds the controller, the full segment array and
 * the current step index, and leaves the animation itself to subclasses. It offers geometry
 * helpers that filter segments to one floor, merge their boxes into one surrounding box, and
 * derive that box's centre and a radius for framing the path.
 */
package com.dorvomex.sdk.internal.maps.controller;

import com.dorvomex.sdk.maps.model.BoundingBox;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.NavigationSegment;

import java.util.ArrayList;
import java.util.List;

public abstract class NavigationPathAnimation {
    protected MapViewController mapViewController;
    protected int currentStepIndex;
    protected NavigationSegment[] navigationSegments;

    NavigationPathAnimation(MapViewController mapViewController, NavigationSegment[] navigationSegments, int currentStepIndex) {
        this.mapViewController = mapViewController;
        this.navigationSegments = navigationSegments;
        this.currentStepIndex = currentStepIndex;
    }

    abstract void animateNavigationPath();

    /**
     * The radius is the larger of the distances from the box centre to the north-edge midpoint and
     * to the west-edge midpoint, which is half the larger side; a box whose sides measure 80 and
     * 30 under LatLng.distance gives about 40.
     */
    double computeRadiusOfBoundingBox(BoundingBox boundingBoxOfNavigationPath) {
        double boundingBoxCenterLatitude = (boundingBoxOfNavigationPath.getNorth() + boundingBoxOfNavigationPath.getSouth()) / 2;
        double boundingBoxCenterLongitude = (boundingBoxOfNavigationPath.getEast() + boundingBoxOfNavigationPath.getWest()) / 2;
        LatLng boundingBoxCenterLatLng = new LatLng(boundingBoxCenterLatitude, boundingBoxCenterLongitude);

        LatLng boundingBoxNorthernMidPointLatLng = new LatLng(boundingBoxOfNavigationPath.getNorth(), boundingBoxCenterLongitude);
        double radiusToNorthernMidPoint = boundingBoxCenterLatLng.distance(boundingBoxNorthernMidPointLatLng);

        LatLng boundingBoxWesternMidPointLatLng = new LatLng(boundingBoxCenterLatitude, boundingBoxOfNavigationPath.getWest());
        double radiusToWesternMidPoint = boundingBoxCenterLatLng.distance(boundingBoxWesternMidPointLatLng);

        return Math.max(radiusToNorthernMidPoint, radiusToWesternMidPoint);
    }

    /**
     * Keeps the segments whose centre position lies on the given ordinal, in their original order;
     * returns an empty array when none match.
     */
    NavigationSegment[] getNavigationSegmentsOnCurrentFloor(int currentFloorOrdinal) {
        List<NavigationSegment> nsList = new ArrayList<NavigationSegment>();
        for (NavigationSegment nsItem : navigationSegments) {
            if (nsItem.getCenterPosition().getFloorOrdinal() == currentFloorOrdinal) {
                nsList.add(nsItem);
            }
        }
        NavigationSegment[] navigationSegmentsOnCurrentFloor = nsList.toArray(new NavigationSegment[nsList.size()]);
        return navigationSegmentsOnCurrentFloor;
    }

    BoundingBox computeSurroundingBoundingBox(NavigationSegment[] navigationSegments) {
        // The box starts inverted, so the first segment's edges replace the infinities; an empty
        // array returns the infinities unchanged.
        BoundingBox boundingBox = new BoundingBox();
        boundingBox.setNorth(Double.NEGATIVE_INFINITY);
        boundingBox.setSouth(Double.POSITIVE_INFINITY);
        boundingBox.setEast(Double.NEGATIVE_INFINITY);
        boundingBox.setWest(Double.POSITIVE_INFINITY);

        for (NavigationSegment navigationSegment : navigationSegments) {
            boundingBox.setNorth(Math.max(navigationSegment.getBoundingBox().getNorth(), boundingBox.getNorth()));
            boundingBox.setSouth(Math.min(navigationSegment.getBoundingBox().getSouth(), boundingBox.getSouth()));
            boundingBox.setEast(Math.max(navigationSegment.getBoundingBox().getEast(), boundingBox.getEast()));
            boundingBox.setWest(Math.min(navigationSegment.getBoundingBox().getWest(), boundingBox.getWest()));
        }
        return boundingBox;
    }

    /**
     * The centre is the plain midpoint of the edges; for the empty-array box from
     * computeSurroundingBoundingBox, both sums are infinity plus negative infinity, which gives
     * NaN coordinates.
     */
    LatLng computeBoundingBoxCenterLatLng(BoundingBox surroundingBoundingBox) {
        Double boundingBoxCenterLatitude = (surroundingBoundingBox.getNorth() + surroundingBoundingBox.getSouth()) / 2;
        Double boundingBoxCenterLongitude = (surroundingBoundingBox.getEast() + surroundingBoundingBox.getWest()) / 2;
        LatLng boundingBoxCenterLatLng = new LatLng(boundingBoxCenterLatitude, boundingBoxCenterLongitude);
        return boundingBoxCenterLatLng;
    }
}
