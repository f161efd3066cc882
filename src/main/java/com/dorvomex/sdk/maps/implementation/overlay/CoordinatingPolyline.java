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

    private final List<Polyline> polylines = new ArrayList<>();

    public CoordinatingPolyline(Polyline.Options options, List<MapViewController> mapViewControllers) {
        String uuid = UUID.randomUUID().toString();
        for (MapViewController mapViewController : mapViewControllers) {
            polylines.add(mapViewController.addPolyline(options, uuid));
        }
    }

    @Override
    public void remove() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }
}
