/*
 * Keeps one Polyline.Options and one uuid for every copy, with one copy per controller made by
 * addPolyline; there are no setters, and nothing here changes the options after construction.
 */
package com.dorvomex.sdk.maps.implementation.overlay;

import com.dorvomex.sdk.internal.maps.controller.MapViewController;
import com.dorvomex.sdk.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One polyline shown in the maps of a list of controllers.
 */
public class CoordinatingPolyline implements Polyline {

    private final String uuid = UUID.randomUUID().toString();
    private final Polyline.Options options;
    private final List<Polyline> polylines = new ArrayList<>();
    private boolean removed = false;

    public CoordinatingPolyline(Polyline.Options options, List<MapViewController> mapViewControllers) {
        this.options = options;
        // Reusing updateMapViews works because removed is false and the list is empty at this
        // point, so it only adds.
        updateMapViews(mapViewControllers);
    }

    /**
     * Moves the polyline to the maps of these controllers; once removed it stays removed.
     */
    public void updateMapViews(List<MapViewController> mapViewControllers) {
        if (removed) {
            return;
        }
        // Old copies go first, so moving to a new list of controllers leaves one copy per listed
        // controller.
        removeFromMapViews();
        for (MapViewController mapViewController : mapViewControllers) {
            polylines.add(mapViewController.addPolyline(options, uuid));
        }
    }

    @Override
    public void remove() {
        removed = true;
        removeFromMapViews();
    }

    private void removeFromMapViews() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }
}
