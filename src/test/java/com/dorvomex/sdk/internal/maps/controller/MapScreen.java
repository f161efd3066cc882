package com.dorvomex.sdk.internal.maps.controller;

import android.app.Activity;
import android.view.LayoutInflater;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.view.TypedViewController;
import com.dorvomex.sdk.maps.implementation.ConcreteThemeBuilder;
import com.dorvomex.sdk.maps.implementation.DefaultPOI;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.view.MapView;
import com.google.gson.stream.JsonReader;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Stack;

/**
 * The SDK's map screen (ll_map_view) shown in an activity, with the SDK's default theme asset, and
 * venues and places read by the SDK's own deserializers from the JSON the JavaScript side sends.
 */
final class MapScreen {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final MapView mapView = (MapView) LayoutInflater.from(activity).inflate(R.layout.ll_map_view, null);
    final Theme theme;

    MapScreen() throws Exception {
        activity.setContentView(mapView);
        try (InputStream json = activity.getAssets().open("themes/default.json")) {
            theme = new ConcreteThemeBuilder(new String(json.readAllBytes(), StandardCharsets.UTF_8)).createTheme();
        }
    }

    static Venue venue(String json) throws Exception {
        return new DefaultVenue.DefaultVenueDeserializer(null).read(new JsonReader(new StringReader(json)));
    }

    static POI poi(String json) throws Exception {
        return new DefaultPOI.DefaultPOIDeserializer().read(new JsonReader(new StringReader(json)));
    }

    /**
     * A MapViewController is built only once the JavaScript map has loaded. The sheets tested here
     * use only its view, back stack and venue, so it is allocated without its constructor and
     * given those three.
     */
    MapViewController controller(Venue venue) throws Exception {
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        MapViewController controller = (MapViewController) unsafe.getClass()
                .getMethod("allocateInstance", Class.class).invoke(unsafe, MapViewController.class);
        ReflectionHelpers.setField(TypedViewController.class, controller, "itemView", mapView);
        ReflectionHelpers.setField(MapViewController.class, controller, "backStack", new Stack<>());
        ReflectionHelpers.setField(MapViewController.class, controller, "venue", venue);
        return controller;
    }
}
