/*
 * Implements Map by handing view work to a MapViewController and keeping every circle, polyline
 * and marker it creates so they can be pointed at a newer controller. The constructor, and each
 * addMapView load callback, builds a controller through createDefaultMapViewController, which
 * stores it on the map and then calls updateOverlays. The static addMapViewAndAttachToWindow
 * prepares a builder whose MapView already hosts the environment's WebView. Setters such as
 * radius, center, heading and flights forward straight to whichever controller is current. Marker
 * clicks are relayed to the listener the map holds at the time of the click.
 */
package com.dorvomex.sdk.maps.implementation;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.maps.controller.MapViewController;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.maps.implementation.overlay.CoordinatingCircle;
import com.dorvomex.sdk.maps.implementation.overlay.CoordinatingMarker;
import com.dorvomex.sdk.maps.implementation.overlay.CoordinatingPolyline;
import com.dorvomex.sdk.maps.model.Circle;
import com.dorvomex.sdk.maps.model.Flight;
import com.dorvomex.sdk.maps.model.Map;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.Polyline;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DefaultMap implements Map {

    /**
     * Assigned only by createDefaultMapViewController, from the constructor and again on every
     * addMapView load; each forwarding method and each new overlay uses whichever controller was
     * assigned last.
     */
    private MapViewController mapViewController;
    private Venue venue;
    private OnMarkerClickedListener onMarkerClickedListener;
    /**
     * Every overlay returned by addCircle, addPolyline or addMarker is kept here so updateOverlays
     * can rebind it; only removeCircle ever takes an entry out.
     */
    private List<CoordinatingCircle> circles = new ArrayList<>();
    private List<CoordinatingPolyline> polylines = new ArrayList<>();
    private List<CoordinatingMarker> markers = new ArrayList<>();

    public DefaultMap(MapViewController.Builder mapViewBuilder,
                      final DefaultVenue venue,
                      JavaScriptMap javaScriptMap,
                      JavaScriptMapView javaScriptMapView) {
        this.venue = venue;
        // The same environment is read again in addMapView through the venue's
        // getJavaScriptEnvironment, so both controllers share one WebView environment.
        JavaScriptEnvironment javaScriptEnvironment = venue.javaScriptProxyObject.getJavaScriptEnvironment();

        // The map is passed in because the helper is static and has to assign the map's controller
        // field itself.
        createDefaultMapViewController(mapViewBuilder,
                javaScriptEnvironment,
                this,
                javaScriptMap,
                javaScriptMapView,
                venue);
    }

    /**
     * Creates a new map view builder and moves the environment's web view into the
     * ll_map_view_content element of the builder's map view.
     *
     * @param javaScriptEnvironment environment whose web view shows the map
     * @return popupMapViewBuilder (which has the mapView holding the web view)
     */
    public static MapViewController.Builder addMapViewAndAttachToWindow(final JavaScriptEnvironment javaScriptEnvironment) {
        Logger.debug("Adding mapView and calling back to customer code to attach to window");

        MapViewController.Builder popupMapViewBuilder = new MapViewController.Builder();

        // Now add our webview into the ll_map_view_content element in layout
        MapView mapView = popupMapViewBuilder.getMapView();
        ViewGroup mapMessagingSection = (ViewGroup) Util.find(mapView, R.id.ll_map_view_content);
        WebView webView = javaScriptEnvironment.getWebView();
        // An Android View can have only one parent, and adding one that is still attached throws
        // IllegalStateException, so the WebView is detached from any earlier container first.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // MATCH_PARENT in both directions makes the WebView fill the whole content area.
        ViewGroup.LayoutParams mapViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mapMessagingSection.addView(webView, mapViewLayoutParams);

        return popupMapViewBuilder;
    }

    private static void createDefaultMapViewController(MapViewController.Builder mapViewBuilder,
                                                      JavaScriptEnvironment javaScriptEnvironment,
                                                      DefaultMap map,
                                                      JavaScriptMap javaScriptMap,
                                                      JavaScriptMapView javaScriptMapView,
                                                      Venue venue) {

        Logger.debug("Map loaded");
        // The builder is used once; build() yields the controller that every later call on this
        // map forwards to.
        map.mapViewController = mapViewBuilder
                .setJavaScriptEnvironment(javaScriptEnvironment)
                .setMap(map)
                .setJavaScriptMap(javaScriptMap)
                .setJavaScriptMapView(javaScriptMapView)
                .setVenue(venue)
                .build();
        // Rebinds circles, polylines and markers made earlier to the new controller; on a fresh
        // map the lists are empty and nothing happens.
        map.updateOverlays();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // For example, a venue whose id is "abc" gives "Map abc".
        result.append("Map " + venue.getId());
        return result.toString();
    }

    /**
     * Returns the MapView of this map's MapViewController so it can be hooked into the app's UI.
     *
     * @return popupMapView
     */
    public MapView getMapView() {
        // After addMapView has reloaded, this is the new controller's view, not the one built in
        // the constructor.
        return mapViewController.itemView();
    }

    @Override
    public void setRelevantPOIs(Collection<String> poiIds) {
    }

    @Override
    public void setRadius(double radius) {
        mapViewController.setRadius(radius);
    }

    @Override
    public void setCenterPosition(Position position) {
        mapViewController.setCenterPosition(position);
    }

    @Override
    public void setHeading(double heading) {
        mapViewController.setHeading(heading);
    }

    @Override
    public void setPOILabel(String poiId, String poiLabel) {
    }

    @Override
    public void setFlights(Collection<Flight> flights) {
        mapViewController.setFlights(flights);
    }

    @Override
    public void zoomToExtentOfPositions(List<Position> positions) {
        mapViewController.zoomToExtentOfPositions(positions);
    }

    @Override
    public Circle addCircle(Circle.Options options) {

        // The overlay starts bound to a one-element list holding only the current controller;
        // updateOverlays replaces that list whenever the controller changes.
        CoordinatingCircle coordinatingCircle = new CoordinatingCircle(options,
                Arrays.asList(mapViewController));

        this.circles.add(coordinatingCircle);
        return coordinatingCircle;
    }

    @Override
    public Polyline addPolyline(Polyline.Options polylineOptions) {

        CoordinatingPolyline coordinatingPolyline = new CoordinatingPolyline(polylineOptions,
                Arrays.asList(mapViewController));

        this.polylines.add(coordinatingPolyline);
        return coordinatingPolyline;
    }

    /**
     * Dropping the circle from the list first keeps updateOverlays from rebinding it later;
     * circle.remove() still runs when the circle was never in the list.
     */
    public void removeCircle(Circle circle) {
        this.circles.remove(circle);
        circle.remove();
    }

    @Override
    public Marker addMarker(Marker.Options options) {

        final CoordinatingMarker coordinatingMarker = new CoordinatingMarker(options,
                Arrays.asList(mapViewController));

        // Forward marker clicks to the map's marker-clicked listener, if one is set
        coordinatingMarker.setOnCoordinatingMarkerClickedListener(new CoordinatingMarker.OnCoordinatingMarkerClickedListener() {
            @Override
            public void onClick(MapView mapView) {
                // The listener is looked up at click time, so one set after addMarker still
                // receives clicks; with no listener the click is ignored.
                if (DefaultMap.this.getOnMarkerClickedListener() != null) {
                    DefaultMap.this.getOnMarkerClickedListener().onMarkerClick(coordinatingMarker, mapView);
                }
            }
        });

        markers.add(coordinatingMarker);
        return coordinatingMarker;
    }

    /**
     * Circles, polylines and markers are rebound; each gets a one-element list holding the current
     * controller.
     */
    public void updateOverlays() {

        // Update any circles, polylines and markers present on the mapViewController for the map
        for (CoordinatingCircle circle : circles) {
            // Each overlay gets its own fresh list, so a change to one overlay's list does not
            // affect the others.
            circle.updateMapViews(Arrays.asList(mapViewController));
        }
        for (CoordinatingPolyline polyline : polylines) {
            polyline.updateMapViews(Arrays.asList(mapViewController));
        }
        for (CoordinatingMarker marker : markers) {
            marker.updateMapViews(Arrays.asList(mapViewController));
        }
    }

    @Override
    public OnMarkerClickedListener getOnMarkerClickedListener() {
        return onMarkerClickedListener;
    }

    @Override
    public void close() {
        mapViewController.close();
    }

    @Override
    public void setOnMarkerClickedListener(OnMarkerClickedListener onMarkerClickedListener) {
        this.onMarkerClickedListener = onMarkerClickedListener;
    }

    @Override
    public void addMapView(final OnMapViewReadyListener onMapViewReadyListener) {
        Logger.debug("Adding mapView");

        // The cast always holds because the constructor only accepts a DefaultVenue.
        DefaultVenue defaultVenue = (DefaultVenue) venue;
        final JavaScriptEnvironment javaScriptEnvironment = defaultVenue.getJavaScriptEnvironment();
        final DefaultMap map = this;
        // The callback runs once the venue has loaded its JavaScript map; it builds a new
        // controller on a new builder, which replaces the current one and rebinds the existing
        // overlays.
        defaultVenue.loadMap(new InternalOnLoadMapListener() {
            @Override
            public void
            onLoadMap(JavaScriptMap javaScriptMap) {
                MapViewController.Builder defaultMapViewBuilder = new MapViewController.Builder();
                createDefaultMapViewController(defaultMapViewBuilder,
                        javaScriptEnvironment, map,
                        javaScriptMap,
                        javaScriptMap.createJavaScriptMapView(),
                        venue);

                // The view comes from the same builder that built the new controller, and it is
                // made visible before the caller receives it.
                MapView mapView = defaultMapViewBuilder.getMapView();
                mapView.setVisibility(View.VISIBLE);
                onMapViewReadyListener.mapViewReady(mapView);
            }
        });
    }

    /**
     * The callback type passed to DefaultVenue.loadMap; it receives the loaded JavaScriptMap.
     */
    interface InternalOnLoadMapListener {
        void onLoadMap(JavaScriptMap javaScriptMap);
    }
}
