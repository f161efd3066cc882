/*
 * Declares what a map offers its callers: attaching a view with a readiness callback, adding
 * circles, markers and polylines from their Options builders, labelling and filtering POIs,
 * showing flights, and setting the camera's center, heading and radius. The two nested listener
 * interfaces are the callback types taken by addMapView and setOnMarkerClickedListener.
 */
package com.dorvomex.sdk.maps.model;

import com.dorvomex.sdk.maps.view.MapView;

import java.util.Collection;
import java.util.List;

/**
 * Defines a map.
 */
public interface Map {

    void addMapView(OnMapViewReadyListener listener);

    void close();

    public Circle addCircle(Circle.Options circleOptions);
    public Marker addMarker(Marker.Options markerOptions);

    public Polyline addPolyline(Polyline.Options polylineOptions);

    void setPOILabel(String poiId, String label);
    void setRelevantPOIs(Collection<String> poiIds);

    void zoomToExtentOfPositions(List<Position> extentPositions);

    /**
     * Each marker callback receives both the clicked marker and the MapView it belongs to.
     */
    public interface OnMarkerClickedListener {
        /**
         * Called when a marker is clicked
         */
        void onMarkerClick(Marker marker, MapView mapView);
    }

    public void setOnMarkerClickedListener(OnMarkerClickedListener onMarkerClickedListener);

    public OnMarkerClickedListener getOnMarkerClickedListener();

    public void setFlights(Collection<Flight> flights);

    public void setCenterPosition(Position position);
    public void setHeading(double heading);
    public void setRadius(double radius);

    public interface OnMapViewReadyListener {
        /**
         * Called when the map view is ready
         */
        void mapViewReady(MapView mapView);
    }
}
