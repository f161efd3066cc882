package com.dorvomex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.briviza.stubs.venuemap.ShadowVenueMapWebView;
import com.briviza.stubs.venuemap.VenueMapPage;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.SearchResults;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.model.VenueDatabase;
import com.dorvomex.sdk.maps.view.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own path from initialization to a loaded venue map and a search, answered by the
 * stand-in of the venue map's JavaScript side; an unknown airport ends in the load failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVenueMapWebView.class)
public class VenueMapStandInTest {

    private VenueDatabase venueDatabase;
    private Venue venue;
    private MapView mapView;
    private String failure;
    private SearchResults searchResults;

    @After
    public void closeSdk() {
        DorvoMex.close();
    }

    @Test
    public void loadsPragueMapAndSearchesItsPlaces() {
        FrameLayout mapContainer = startLoading("PRG");

        assertNull(failure);
        assertEquals("prg", venue.getId());
        assertEquals("PRG", venue.getLabel());
        List<String> terminals = new ArrayList<>();
        for (Building building : venue.getDisplayableBuildingsInSelectorOrder()) {
            terminals.add(building.getName());
            assertTrue(building.getFloors().size() > 1);
        }
        assertEquals(List.of("Terminal 1", "Terminal 2"), terminals);
        assertSame(mapContainer.getChildAt(0), mapView);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        assertEquals("prg-t1-1", VenueMapPage.mapPage().floorId());

        venue.search().search("coffee", (results, exceptionMessage) -> searchResults = results);
        settle();

        List<String> names = new ArrayList<>();
        for (SearchResult result : searchResults.getResults()) {
            names.add(result.getName());
            assertNotNull(result.getPosition().getFloorId());
        }
        assertEquals(List.of("Café Terminal 1", "Café Terminal 2"), names);
    }

    @Test
    public void anUnknownAirportFailsToLoad() {
        startLoading("XXX");

        assertNull(venue);
        assertEquals("The venue XXX is not available.", failure);
    }

    /** As the app does: initialize, then on ready load the venue and its map into a container. */
    private FrameLayout startLoading(String iata) {
        Application application = RuntimeEnvironment.getApplication();
        DorvoMex.initialize(application, "YOUR_DORVOMEX_ACCOUNT_ID");
        settle();
        FrameLayout mapContainer = new FrameLayout(application);
        DorvoMex.registerOnReadyListener(() -> {
            venueDatabase = new VenueDatabase();
            VenueDatabase.OnLoadVenueAndMapListeners listeners = new VenueDatabase.OnLoadVenueAndMapListeners();
            listeners.loadedInitialViewListener = view -> {
                mapContainer.addView(view);
                venueDatabase.resumeLoadVenueAndMap();
            };
            listeners.loadCompletedListener = (loadedVenue, map, loadedMapView, floor, marker) -> {
                venue = loadedVenue;
                mapView = loadedMapView;
            };
            listeners.loadFailedListener = message -> failure = message;
            venueDatabase.loadVenueAndMap(iata, null, listeners);
        });
        settle();
        return mapContainer;
    }

    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
