package com.dorvomex.sdk.maps.implementation.overlay;

import com.dorvomex.sdk.internal.maps.controller.MapViewController;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One marker shown in every map view of a list of controllers. updateMapViews moves it to other
 * controllers; once removed it stays removed.
 */
public class CoordinatingMarker implements Marker {

    public interface OnCoordinatingMarkerClickedListener {
        /**
         * Called when the marker is clicked in the given map view.
         */
        void onClick(MapView mapView);
    }

    private final String uuid = UUID.randomUUID().toString();
    private final Marker.Options options;
    private final List<Marker> markers = new ArrayList<>();
    private boolean removed = false;
    private OnCoordinatingMarkerClickedListener onCoordinatingMarkerClickedListener;

    public CoordinatingMarker(Marker.Options options, List<MapViewController> mapViewControllers) {
        this.options = options;
        addToMapViews(mapViewControllers);
    }

    /**
     * The listener is looked up at click time, so it also applies to markers added earlier.
     */
    public void setOnCoordinatingMarkerClickedListener(OnCoordinatingMarkerClickedListener onCoordinatingMarkerClickedListener) {
        this.onCoordinatingMarkerClickedListener = onCoordinatingMarkerClickedListener;
    }

    /**
     * Removes the marker from the current map views and shows it in the given ones instead.
     */
    public void updateMapViews(List<MapViewController> mapViewControllers) {
        if (!removed) {
            removeFromMapViews();
            addToMapViews(mapViewControllers);
        }
    }

    @Override
    public void remove() {
        removed = true;
        removeFromMapViews();
    }

    private void addToMapViews(List<MapViewController> mapViewControllers) {
        for (final MapViewController mapViewController : mapViewControllers) {
            // The controller's map creates a JavaScriptMarker.
            JavaScriptMarker marker = (JavaScriptMarker) mapViewController.addMarker(options, uuid);
            marker.setOnMarkerClickedListener(new JavaScriptMarker.OnMarkerClickedListener() {
                @Override
                public void onMarkerClicked() {
                    mapViewController.sendMarkerTappedUserAction();
                    if (onCoordinatingMarkerClickedListener != null) {
                        onCoordinatingMarkerClickedListener.onClick(mapViewController.mapView());
                    }
                }
            });
            markers.add(marker);
        }
    }

    private void removeFromMapViews() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}
