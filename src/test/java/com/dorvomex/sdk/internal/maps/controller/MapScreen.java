package com.dorvomex.sdk.internal.maps.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.maps.implementation.DefaultPOI;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.model.VenueDatabase;
import com.dorvomex.sdk.maps.view.MapView;
import com.google.gson.stream.JsonReader;

import org.robolectric.Robolectric;

import java.io.StringReader;
import java.time.Duration;

/**
 * The SDK's map screen shown in an activity: Prague's map loaded through VenueDatabase as an app
 * loads it, answered by the stand-in of the JavaScript side (the test registers
 * ShadowVenueMapWebView), with its MapViewController and default theme; and venues and places read
 * by the SDK's own deserializers from the JSON the JavaScript side sends.
 */
final class MapScreen {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final MapView mapView;
    final Theme theme;

    MapScreen() {
        // The SDK keeps its WebView pool in statics: that of an earlier test goes first.
        DorvoMex.close();
        DorvoMex.initialize(activity.getApplication(), "YOUR_DORVOMEX_ACCOUNT_ID");
        VenueDatabase venueDatabase = new VenueDatabase();
        MapView[] loaded = new MapView[1];
        VenueDatabase.OnLoadVenueAndMapListeners listeners = new VenueDatabase.OnLoadVenueAndMapListeners();
        listeners.loadedInitialViewListener = view -> {
            activity.setContentView(view);
            venueDatabase.resumeLoadVenueAndMap();
        };
        listeners.loadCompletedListener = (venue, map, view, floor, marker) -> loaded[0] = view;
        venueDatabase.loadVenueAndMap("PRG", null, listeners);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mapView = loaded[0];
        theme = mapView.getController().getTheme();
    }

    static Venue venue(String json) throws Exception {
        return new DefaultVenue.DefaultVenueDeserializer(null).read(new JsonReader(new StringReader(json)));
    }

    static POI poi(String json) throws Exception {
        return new DefaultPOI.DefaultPOIDeserializer().read(new JsonReader(new StringReader(json)));
    }

    /** The screen's MapViewController, showing the given venue. */
    MapViewController controller(Venue venue) {
        MapViewController controller = mapView.getController();
        controller.overrideVenue(venue);
        return controller;
    }
}
