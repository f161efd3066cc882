// Stand-in for the venue map's JavaScript side (the renderer behind the SDK's WebView bridge):
// the page of one WebView, which calls ready() and answers the SDK's newInstanceForNativeApp /
// callForNativeApp calls through dispatchCallback and callMethodOnNativeObject. Nothing is drawn.
package com.briviza.stubs.venuemap;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the venue map's JavaScript side (the renderer behind the SDK's WebView bridge): the
 * page one WebView runs. Once the SDK's page is loaded it reads configurationParameters() and calls
 * ready() on the "android" bridge object, as the page does; then it runs the scripts the Java side
 * evaluates (newInstanceForNativeApp, callForNativeApp, returnPendingResult, session events,
 * setLogLevel) against the JavaScript objects it keeps by uuid (airport database, venue, search,
 * place database, map, map view, native objects) and answers through the bridge's dispatchCallback
 * and callMethodOnNativeObject, posted on the main looper, with the JSON the SDK's deserializers
 * read, computed from {@link VenueData}. Nothing is drawn; what the map shows (floor, centre,
 * highlighted places, markers, route) is kept for tests to read.
 */
public final class VenueMapPage {

    static final String SDK_PAGE = "dorvomex/js-sdk/android-sdk.html";

    private static final Pattern CALLBACK = Pattern.compile(
            "function\\(\\) \\{ android\\.dispatchCallback\\('([^']*)', '([^']*)', Array\\.prototype\\.slice\\.call\\(arguments\\)\\); \\}");
    private static final Pattern LOG_LEVEL = Pattern.compile("^dorvomex\\.setLogLevel\\((-?\\d+)\\)$");
    private static final Pattern NEW_INSTANCE = Pattern.compile(
            "^dorvomex\\.android\\.newInstanceForNativeApp\\(([\\w.]+), '([^']*)', \\[(.*)\\]\\)$", Pattern.DOTALL);
    private static final Pattern CALL = Pattern.compile(
            "^dorvomex\\.android\\.callForNativeApp\\('([^']*)', '([^']*)', \\[(.*)\\]\\)$", Pattern.DOTALL);
    private static final Pattern PENDING_RESULT = Pattern.compile(
            "^dorvomex\\.android\\.returnPendingResult\\('([^']*)', '([^']*)'\\)$");
    private static final Pattern SESSION_EVENT = Pattern.compile("^dorvomex\\.session\\.event\\( (.*) \\);$", Pattern.DOTALL);

    private static final List<VenueMapPage> PAGES = new ArrayList<>();
    private static final List<JsonObject> SESSION_EVENTS = new ArrayList<>();
    private static final Set<String> VENUES_ON_DEVICE = new LinkedHashSet<>();
    private static String installId;

    private final WebView webView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Object bridge;
    private boolean loaded;
    private JsonObject configuration = new JsonObject();
    private long logLevel;
    private final Map<String, JsObject> objects = new HashMap<>();
    private final Map<String, String> nativeObjects = new LinkedHashMap<>();
    private final Map<String, PendingResult> pendingResults = new HashMap<>();
    private final List<String> unanswered = new ArrayList<>();
    private MapObject map;

    VenueMapPage(WebView webView) {
        this.webView = webView;
        // A page of another application is of an earlier test: its state goes.
        if (!PAGES.isEmpty() && PAGES.get(0).webView.getContext().getApplicationContext() != webView.getContext().getApplicationContext()) {
            reset();
        }
        PAGES.add(this);
    }

    static void reset() {
        PAGES.clear();
        SESSION_EVENTS.clear();
        VENUES_ON_DEVICE.clear();
        installId = null;
    }

    // What tests read

    /** Every page of the test, in the order their WebViews were made. */
    public static List<VenueMapPage> pages() {
        return Collections.unmodifiableList(PAGES);
    }

    /** The page that loaded a map last, or null. */
    public static VenueMapPage mapPage() {
        VenueMapPage result = null;
        for (VenueMapPage page : PAGES) {
            if (page.map != null) {
                result = page;
            }
        }
        return result;
    }

    /** The session events (dorvomex.session.event) every page received. */
    public static List<JsonObject> sessionEvents() {
        return Collections.unmodifiableList(SESSION_EVENTS);
    }

    public WebView webView() {
        return webView;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public long logLevel() {
        return logLevel;
    }

    /** Scripts or methods the page has no answer for. */
    public List<String> unanswered() {
        return Collections.unmodifiableList(unanswered);
    }

    public String venueId() {
        return map == null ? null : map.venue.data.id;
    }

    public String floorId() {
        return map == null ? null : map.floorId;
    }

    public JsonObject centerPosition() {
        return map == null ? null : map.center;
    }

    public Double radius() {
        return map == null ? null : map.radius;
    }

    public Double heading() {
        return map == null ? null : map.heading;
    }

    public List<String> highlightedPoiIds() {
        return map == null || map.mapView == null ? Collections.<String>emptyList() : map.mapView.highlighted;
    }

    public boolean followMe() {
        return map != null && map.mapView != null && map.mapView.followMe;
    }

    /** Markers by uuid: their Marker.Options as the SDK sent them. */
    public Map<String, JsonElement> markers() {
        return map == null ? Collections.<String, JsonElement>emptyMap() : map.markers;
    }

    public Map<String, JsonElement> circles() {
        return map == null ? Collections.<String, JsonElement>emptyMap() : map.circles;
    }

    public Map<String, JsonElement> polylines() {
        return map == null ? Collections.<String, JsonElement>emptyMap() : map.polylines;
    }

    /** The route the map shows (its segments), or null. */
    public JsonArray shownRoute() {
        return map == null ? null : map.venue.shownRoute;
    }

    public int shownSegmentIndex() {
        return map == null ? -1 : map.venue.shownSegment;
    }

    /** The user's position the map shows, or null. */
    public JsonObject userPosition() {
        return map == null ? null : map.venue.userPosition;
    }

    /** A tap on a place of the map: its click listener gets the place's position and id. */
    public void clickPoi(String poiId) {
        if (map == null) {
            return;
        }
        JsonObject poi = map.venue.data.poi(poiId);
        if (map.mapView != null && map.mapView.onClickPoi != null && poi != null) {
            map.mapView.onClickPoi.call(map.venue.data.poiPosition(poi), poiId);
        }
    }

    /** A tap on a marker of the map: its click listener is called. */
    public void clickMarker(String uuid) {
        Callback click = map == null ? null : map.markerClicks.get(uuid);
        if (click != null) {
            click.call();
        }
    }

    // The WebView's side

    void addJavascriptInterface(Object object, String name) {
        // Only an object added under the name "android" is kept, and any other name is ignored
        // here, whereas a WebView exposes every added object to the page's JavaScript under the
        // name it was given.
        if ("android".equals(name)) {
            bridge = object;
        }
    }

    /** The SDK's page loads: it reads the configuration, then reports ready. */
    void load(String url) {
        // A URL other than the SDK's page, or a load before the "android" object was added, does
        // nothing here, while a WebView would load it.
        if (url == null || !url.contains(SDK_PAGE) || bridge == null) {
            return;
        }
        // The page's calls into the bridge (configurationParameters, ready, dispatchCallback,
        // callMethodOnNativeObject) run on the main looper in this stub; a WebView calls
        // @JavascriptInterface methods on a background thread of its own.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (bridge == null || !pageExists()) {
                    return;
                }
                Object parameters = bridge("configurationParameters");
                if (parameters != null) {
                    configuration = JsonParser.parseString((String) parameters).getAsJsonObject();
                }
                loaded = true;
                bridge("ready");
            }
        });
    }

    private boolean pageExists() {
        try (InputStream in = webView.getContext().getAssets().open(SDK_PAGE)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs a script as the page would; the result is the script's value as JSON. */
    String evaluate(String script) {
        String s = script.trim();
        if (!loaded) {
            unanswered.add(s);
            return null;
        }
        Matcher m;
        // Only the script shapes matched here are run; any other script is recorded in unanswered
        // and has no effect, unlike a WebView, which runs any JavaScript it is given.
        if ((m = LOG_LEVEL.matcher(s)).matches()) {
            logLevel = Long.parseLong(m.group(1));
        } else if ((m = NEW_INSTANCE.matcher(s)).matches()) {
            newInstance(m.group(1), m.group(2));
        } else if ((m = CALL.matcher(s)).matches()) {
            JsObject object = objects.get(m.group(1));
            List<Object> args = arguments(m.group(3));
            if (object == null || !object.call(m.group(2), args)) {
                unanswered.add(s);
            }
        } else if ((m = PENDING_RESULT.matcher(s)).matches()) {
            PendingResult pending = pendingResults.remove(m.group(1));
            String value = (String) bridge("javaValue", m.group(2));
            bridge("deleteJavaValue", m.group(2));
            if (pending != null) {
                pending.onResult(value);
            }
        } else if ((m = SESSION_EVENT.matcher(s)).matches()) {
            SESSION_EVENTS.add(JsonParser.parseString(m.group(1)).getAsJsonObject());
        } else {
            unanswered.add(s);
        }
        // Every script recognised here gives the string "null", whatever it would evaluate to,
        // unlike evaluateJavascript, whose callback receives the script's actual value as JSON.
        return "null";
    }

    private void newInstance(String constructor, String uuid) {
        if (constructor.equals("dorvomex.maps.AirportDatabase") || constructor.equals("dorvomex.maps.VenueDatabase")) {
            objects.put(uuid, new AirportDatabaseObject());
        } else {
            nativeObjects.put(constructor, uuid);
        }
    }

    /** The arguments of a call: JSON values, and callbacks for the functions the SDK generated. */
    private List<Object> arguments(String text) {
        Matcher m = CALLBACK.matcher(text);
        StringBuffer json = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(json, Matcher.quoteReplacement("{\"__parent\":\"" + m.group(1) + "\",\"__callback\":\"" + m.group(2) + "\"}"));
        }
        m.appendTail(json);
        List<Object> args = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString("[" + json + "]").getAsJsonArray()) {
            if (element.isJsonObject() && element.getAsJsonObject().has("__callback")) {
                args.add(new Callback(element.getAsJsonObject().get("__parent").getAsString(),
                        element.getAsJsonObject().get("__callback").getAsString()));
            } else {
                args.add(element);
            }
        }
        return args;
    }

    /** Calls a @JavascriptInterface method of the bridge object, as the page's JavaScript does. */
    private Object bridge(String name, Object... args) {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    return method.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("android." + name + " failed", e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalStateException("The bridge has no @JavascriptInterface method " + name);
    }

    /** Calls a method of a native object (callMethodOnNativeObject); its result comes back through returnPendingResult. */
    private void callNative(final String constructor, final String method, final PendingResult onResult, final String... args) {
        final String uuid = nativeObjects.get(constructor);
        if (uuid == null) {
            onResult.onResult(null);
            return;
        }
        final String callbackUuid = UUID.randomUUID().toString();
        pendingResults.put(callbackUuid, onResult);
        final JsonArray json = new JsonArray();
        for (String arg : args) {
            json.add(arg);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                bridge("callMethodOnNativeObject", uuid, method, callbackUuid, json.toString());
            }
        });
    }

    private interface PendingResult {
        void onResult(String json);
    }

    private static String newUuid() {
        return UUID.randomUUID().toString();
    }

    private static String installId() {
        if (installId == null) {
            installId = newUuid();
        }
        return installId;
    }

    private boolean hours24format() {
        return configuration.has("hours24format") && configuration.get("hours24format").getAsBoolean();
    }

    /** A function the SDK passed; calling it dispatches the JSON of each argument back to Java. */
    final class Callback {
        final String parent;
        final String id;

        Callback(String parent, String id) {
            this.parent = parent;
            this.id = id;
        }

        void call(Object... args) {
            final String[] json = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                json[i] = toJson(args[i]).toString();
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    bridge("dispatchCallback", parent, id, json);
                }
            });
        }
    }

    private static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof String) {
            return new JsonPrimitive((String) value);
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof List) {
            JsonArray array = new JsonArray();
            for (Object item : (List<?>) value) {
                array.add(toJson(item));
            }
            return array;
        }
        throw new IllegalArgumentException("No JSON for " + value);
    }

    private static JsonObject uuidObject(String uuid) {
        JsonObject object = new JsonObject();
        object.addProperty("uuid", uuid);
        return object;
    }

    // JavaScript objects

    /** An object of the page that the SDK's proxies call by uuid. */
    private abstract static class JsObject {
        /** False when the object has no such method. */
        abstract boolean call(String method, List<Object> args);

        static String string(List<Object> args, int i) {
            JsonElement element = i < args.size() ? (JsonElement) args.get(i) : null;
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }

        static Double number(List<Object> args, int i) {
            JsonElement element = i < args.size() ? (JsonElement) args.get(i) : null;
            return element == null || element.isJsonNull() ? null : element.getAsDouble();
        }

        static JsonObject object(List<Object> args, int i) {
            JsonElement element = i < args.size() ? (JsonElement) args.get(i) : null;
            return element == null || !element.isJsonObject() ? null : element.getAsJsonObject();
        }

        static JsonArray array(List<Object> args, int i) {
            JsonElement element = i < args.size() ? (JsonElement) args.get(i) : null;
            return element == null || !element.isJsonArray() ? null : element.getAsJsonArray();
        }

        static List<String> strings(List<Object> args, int i) {
            List<String> result = new ArrayList<>();
            JsonArray array = array(args, i);
            if (array != null) {
                for (JsonElement element : array) {
                    result.add(element.getAsString());
                }
            }
            return result;
        }

        static Callback callback(List<Object> args, int i) {
            return i < args.size() && args.get(i) instanceof Callback ? (Callback) args.get(i) : null;
        }
    }

    /** dorvomex.maps.AirportDatabase: loads venues with their map, lists them, and tells what is on the device. */
    private final class AirportDatabaseObject extends JsObject {
        @Override
        boolean call(String method, List<Object> args) {
            switch (method) {
                case "loadAirportMapAndMapViewForNativeApp":
                    loadVenueAndMap(string(args, 0), string(args, 1), callback(args, 3), callback(args, 4));
                    return true;
                case "loadAirportForNativeApp":
                case "downloadLatestAirportForNativeApp":
                    loadVenue(string(args, 0), callback(args, 2), callback(args, 3));
                    return true;
                case "listAirportsForNativeApp": {
                    JsonArray venues = new JsonArray();
                    for (VenueData.Venue venue : VenueData.get().venues()) {
                        JsonObject info = new JsonObject();
                        info.addProperty("venueId", venue.id);
                        info.addProperty("airportCode", venue.airportCode);
                        info.addProperty("name", venue.name);
                        info.addProperty("locale", venue.locale());
                        venues.add(info);
                    }
                    callback(args, 1).call(venues, null);
                    return true;
                }
                case "isVenueOnPhoneForNativeApp":
                    onDevice(VenueData.get().venue(string(args, 0)), null, callback(args, 1));
                    return true;
                case "isAirportAvailableOnDeviceForVersionForNativeApp":
                    onDevice(VenueData.get().venue(string(args, 0)), string(args, 1), callback(args, 2));
                    return true;
                case "getInstallIdForNativeApp":
                    callback(args, 0).call(installId());
                    return true;
                case "getLatestAssetVersionForNativeApp": {
                    VenueData.Venue venue = VenueData.get().venue(string(args, 0));
                    if (venue == null) {
                        callback(args, 2).call(null, "No venue " + string(args, 0));
                    } else {
                        callback(args, 2).call(venue.version, null);
                    }
                    return true;
                }
                default:
                    return false;
            }
        }

        private void loadVenueAndMap(String venueId, String search, Callback onCompleted, Callback onProgress) {
            VenueData.Venue data = VenueData.get().venue(venueId);
            if (data == null) {
                onProgress.call(-1, "The venue " + venueId + " is not available.", 1);
                return;
            }
            onProgress.call(0, null, null);
            VenueObject venue = new VenueObject(data);
            MapObject map = new MapObject(venue);
            MapViewObject mapView = new MapViewObject(map);
            map.mapView = mapView;
            JsonObject position = null;
            if (search != null) {
                List<JsonObject> found = data.match(search);
                if (!found.isEmpty()) {
                    position = data.poiPosition(found.get(0));
                    map.floorId = position.get("floorId").getAsString();
                    map.center = position;
                }
            }
            VenueMapPage.this.map = map;
            saveOnDevice(data);
            onProgress.call(100, null, null);
            onCompleted.call(venue.json, uuidObject(map.uuid), uuidObject(mapView.uuid), position);
        }

        private void loadVenue(String venueId, Callback onCompleted, Callback onProgress) {
            VenueData.Venue data = VenueData.get().venue(venueId);
            if (data == null) {
                onProgress.call(-1, "The venue " + venueId + " is not available.", 1);
                return;
            }
            onProgress.call(0, null, null);
            VenueObject venue = new VenueObject(data);
            saveOnDevice(data);
            onProgress.call(100, null, null);
            onCompleted.call(venue.json);
        }

        /** Keeps the venue's data in the SDK's cache directory through NativeDataAccess, as a download does. */
        private void saveOnDevice(final VenueData.Venue venue) {
            VENUES_ON_DEVICE.add(venue.id);
            callNative("dorvomex.maps.NativeDataAccess", "getLocalRootMethod", new PendingResult() {
                @Override
                public void onResult(String json) {
                    if (json != null) {
                        String root = JsonParser.parseString(json).getAsString();
                        callNative("dorvomex.maps.NativeDataAccess", "saveMethod", new PendingResult() {
                            @Override
                            public void onResult(String json) {
                            }
                        }, newUuid(), venueFile(root, venue), venue.json.toString());
                    }
                }
            });
        }

        private void onDevice(final VenueData.Venue venue, final String version, final Callback callback) {
            if (venue == null || (version != null && !version.equals(venue.version))) {
                callback.call(false);
                return;
            }
            callNative("dorvomex.maps.NativeDataAccess", "getLocalRootMethod", new PendingResult() {
                @Override
                public void onResult(String json) {
                    if (json == null) {
                        callback.call(VENUES_ON_DEVICE.contains(venue.id));
                        return;
                    }
                    String root = JsonParser.parseString(json).getAsString();
                    callNative("dorvomex.maps.NativeDataAccess", "hasMethod", new PendingResult() {
                        @Override
                        public void onResult(String json) {
                            callback.call(json != null && JsonParser.parseString(json).getAsBoolean());
                        }
                    }, venueFile(root, venue));
                }
            });
        }

        private String venueFile(String root, VenueData.Venue venue) {
            return root + "/" + venue.id + "/" + venue.version + "/venue.js";
        }
    }

    /** A loaded venue: versions, geofence, routes, the user's position. */
    private final class VenueObject extends JsObject {
        final VenueData.Venue data;
        final String uuid = newUuid();
        final JsonObject json;
        final List<Callback> positionListeners = new ArrayList<>();
        JsonObject userPosition;
        JsonArray shownRoute;
        int shownSegment = -1;
        int positioningSensorAlgorithm;

        VenueObject(VenueData.Venue data) {
            this.data = data;
            String searchUuid = newUuid();
            String poiDatabaseUuid = newUuid();
            objects.put(uuid, this);
            objects.put(searchUuid, new SearchObject(data));
            objects.put(poiDatabaseUuid, new PoiDatabaseObject(data));
            json = data.venueJson(uuid, searchUuid, poiDatabaseUuid);
        }

        @Override
        boolean call(String method, List<Object> args) {
            switch (method) {
                case "getVersionsForNativeApp": {
                    JsonObject versions = new JsonObject();
                    versions.addProperty("sdkVersion", "stand-in");
                    versions.addProperty("localVersion", data.version);
                    versions.addProperty("serverVersion", data.version);
                    versions.add("formatVersion", configuration.get("formatVersion"));
                    callback(args, 0).call(versions);
                    return true;
                }
                case "isLatLngInGeofenceForNativeApp":
                    callback(args, 3).call(data.inVenue(number(args, 0), number(args, 1)));
                    return true;
                case "buildingForLatLngForNativeApp":
                    callback(args, 2).call(data.buildingAt(number(args, 0), number(args, 1)));
                    return true;
                case "loadMapForNativeApp": {
                    MapObject map = new MapObject(this);
                    VenueMapPage.this.map = map;
                    callback(args, 1).call(uuidObject(map.uuid));
                    return true;
                }
                case "navigateForNativeApp":
                    callback(args, 2).call(new JsonObject(), object(args, 0), array(args, 1));
                    return true;
                case "navigateUpdateForNativeApp":
                    callback(args, 2).call(new JsonObject(), object(args, 0), object(args, 1));
                    return true;
                case "timeEstimateForNativeApp": {
                    JsonArray route = data.route(object(args, 0), object(args, 1), null, false);
                    callback(args, 2).call(route == null ? null : minutes(route) * 60, object(args, 0), object(args, 1));
                    return true;
                }
                case "removeNavigationLine":
                    shownRoute = null;
                    shownSegment = -1;
                    return true;
                case "showNavigationSegmentAt":
                    shownSegment = number(args, 0).intValue();
                    return true;
                case "getNavigationSummaryForNativeApp":
                    answerRoute(data.route(object(args, 1), object(args, 2), null, false), callback(args, 3), callback(args, 4), false);
                    return true;
                case "getNavigationDirectSummaryForNativeApp":
                    answerRoute(data.route(object(args, 1), object(args, 2), lanes(string(args, 3)), false), callback(args, 4), callback(args, 5), false);
                    return true;
                case "getNavigationAccessibleSummaryForNativeApp":
                    answerRoute(data.route(object(args, 1), object(args, 2), lanes(string(args, 3)), true), callback(args, 4), callback(args, 5), false);
                    return true;
                case "showNavigationDirectForNativeApp":
                    answerRoute(data.route(object(args, 1), object(args, 2), lanes(string(args, 3)), false), callback(args, 4), callback(args, 5), true);
                    return true;
                case "showNavigationAccessibleForNativeApp":
                    answerRoute(data.route(object(args, 1), object(args, 2), lanes(string(args, 3)), true), callback(args, 4), callback(args, 5), true);
                    return true;
                case "showNavigationDirectAsPrimaryAndAccessibleAsSecondaryForNativeApp":
                    answerRoute(data.route(object(args, 1), object(args, 2), lanes(string(args, 3)), false), null, callback(args, 4), true);
                    return true;
                case "showNavigationAccessibleAsPrimaryAndDirectAsSecondaryForNativeApp":
                    answerRoute(data.route(object(args, 1), object(args, 2), lanes(string(args, 3)), true), null, callback(args, 4), true);
                    return true;
                case "getNavigationAccessibilityOptionsNativeApp": {
                    Set<String> lanes = lanes(string(args, 3));
                    JsonArray direct = data.route(object(args, 1), object(args, 2), lanes, false);
                    JsonArray accessible = data.route(object(args, 1), object(args, 2), lanes, true);
                    List<String> options = new ArrayList<>();
                    if (direct != null && VenueData.Venue.usesStepsOrEscalators(direct)) {
                        options.add("ACCESSIBILITY_OPTION_DIRECT");
                    }
                    if (accessible != null) {
                        options.add("ACCESSIBILITY_OPTION_ACCESSIBLE");
                    }
                    // With no route at all the direct option is offered; its summary then comes back empty.
                    if (options.isEmpty()) {
                        options.add("ACCESSIBILITY_OPTION_DIRECT");
                    }
                    callback(args, 4).call(options);
                    return true;
                }
                case "getNavigationSecurityCategoryIfExistsForFastestRouteNativeApp": {
                    JsonArray route = data.route(object(args, 1), object(args, 2), lanes(string(args, 3)), false);
                    JsonObject categories = new JsonObject();
                    for (JsonElement segment : route == null ? new JsonArray() : route) {
                        if (segment.getAsJsonObject().get("type").getAsString().equals("security")) {
                            JsonObject checkpoint = checkpointNamed(segment.getAsJsonObject().get("primaryText").getAsString());
                            JsonArray types = new JsonArray();
                            types.add(checkpoint.getAsJsonObject("additionalAttributes").get("securityLane").getAsString());
                            categories.add("SecurityLane", types);
                        }
                    }
                    callback(args, 4).call(categories.toString());
                    return true;
                }
                case "setPositioningSensorAlgorithm":
                    positioningSensorAlgorithm = number(args, 0).intValue();
                    return true;
                case "recordPositionSensorReading": {
                    JsonObject latLng = object(args, 0);
                    if (latLng != null && latLng.has("lat") && latLng.has("lng")) {
                        moveUser(data.positionAt(latLng.get("lat").getAsDouble(), latLng.get("lng").getAsDouble(), string(args, 2)));
                    }
                    return true;
                }
                case "clearPosition":
                    moveUser(null);
                    return true;
                case "addListenerForNativeApp":
                    if ("position_changed".equals(string(args, 0))) {
                        positionListeners.add(callback(args, 1));
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        void moveUser(JsonObject position) {
            JsonObject previous = userPosition;
            userPosition = position;
            for (Callback listener : positionListeners) {
                listener.call(previous, position);
            }
            if (position != null && map != null && map.venue == this && map.mapView != null && map.mapView.followMe) {
                map.moveTo(position);
            }
        }

        /** A route to show, or a summary: with no route a summary is an empty list, as the SDK reads "no route". */
        private void answerRoute(JsonArray route, Callback onRoute, Callback onFailure, boolean show) {
            if (route == null && onRoute != null && !show) {
                onRoute.call(new JsonArray());
                return;
            }
            if (route == null) {
                if (onFailure != null) {
                    onFailure.call(noRoute());
                }
                return;
            }
            if (show) {
                shownRoute = route;
                shownSegment = 0;
            }
            if (onRoute != null) {
                onRoute.call(route);
            }
        }

        private String noRoute() {
            return "No route found";
        }

        private double minutes(JsonArray route) {
            double minutes = 0;
            for (JsonElement segment : route) {
                minutes += segment.getAsJsonObject().get("estimatedTime").getAsDouble();
            }
            return minutes;
        }

        private JsonObject checkpointNamed(String name) {
            for (JsonObject checkpoint : data.checkpoints(null)) {
                if (checkpoint.get("name").getAsString().equals(name)) {
                    return checkpoint;
                }
            }
            return null;
        }

        /** The lane ids of the security categories the SDK sent ({"SecurityLane":["general"]}); null for any lane. */
        private Set<String> lanes(String json) {
            if (json == null) {
                return null;
            }
            Set<String> lanes = new LinkedHashSet<>();
            for (Map.Entry<String, JsonElement> category : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                for (JsonElement type : category.getValue().getAsJsonArray()) {
                    lanes.add(type.getAsString());
                }
            }
            return lanes.isEmpty() ? null : lanes;
        }
    }

    /** A venue's search: typed text, terms, proximity, autocomplete. */
    private final class SearchObject extends JsObject {
        final VenueData.Venue data;

        SearchObject(VenueData.Venue data) {
            this.data = data;
        }

        @Override
        boolean call(String method, List<Object> args) {
            switch (method) {
                case "autocompleteForNativeApp":
                    callback(args, 1).call(string(args, 0), data.autocomplete(string(args, 0)), null);
                    return true;
                case "searchForNativeApp":
                    callback(args, 1).call(results(data.match(string(args, 0)), null), null);
                    return true;
                case "proximitySearchForNativeApp":
                    callback(args, 3).call(results(data.byDistance(data.match(string(args, 0)), number(args, 1), number(args, 2)), null), null);
                    return true;
                case "proximitySearchWithTermsForNativeApp": {
                    List<JsonObject> found = data.byDistance(data.matchAny(strings(args, 0)), number(args, 2), number(args, 3));
                    callback(args, 4).call(results(found, string(args, 1)), null);
                    return true;
                }
                case "multiTermSearchForNativeApp":
                    callback(args, 1).call(results(data.matchAny(strings(args, 0)), null), null);
                    return true;
                case "searchWithTermsForNativeApp":
                    callback(args, 1).call(results(data.matchAny(strings(args, 0)), null), null);
                    return true;
                default:
                    return false;
            }
        }

        /** SearchResults: the places on floorId first (all places when floorId is null), the others after. */
        private JsonObject results(List<JsonObject> places, String floorId) {
            JsonArray results = new JsonArray();
            JsonArray otherResults = new JsonArray();
            for (JsonObject place : places) {
                boolean onFloor = floorId == null || floorId.equals(place.getAsJsonObject("position").get("floorId").getAsString());
                (onFloor ? results : otherResults).add(data.searchResult(place));
            }
            JsonObject searchResults = new JsonObject();
            searchResults.add("results", results);
            searchResults.add("otherResults", otherResults);
            return searchResults;
        }
    }

    /** A venue's place database. */
    private final class PoiDatabaseObject extends JsObject {
        final VenueData.Venue data;

        PoiDatabaseObject(VenueData.Venue data) {
            this.data = data;
        }

        @Override
        boolean call(String method, List<Object> args) {
            if (!method.equals("loadPOIForNativeApp")) {
                return false;
            }
            JsonObject poi = data.poi(string(args, 0));
            callback(args, 1).call(poi == null ? null : data.poiJson(poi, hours24format()));
            return true;
        }
    }

    /** A venue's map: floor, centre, radius, heading, change events and overlays. */
    private final class MapObject extends JsObject {
        final String uuid = newUuid();
        final VenueObject venue;
        String floorId;
        JsonObject center;
        Double radius;
        Double heading = 0d;
        MapViewObject mapView;
        final Map<String, List<Callback>> listeners = new HashMap<>();
        final Map<String, JsonElement> markers = new LinkedHashMap<>();
        final Map<String, Callback> markerClicks = new HashMap<>();
        final Map<String, JsonElement> circles = new LinkedHashMap<>();
        final Map<String, JsonElement> polylines = new LinkedHashMap<>();

        MapObject(VenueObject venue) {
            this.venue = venue;
            floorId = venue.data.defaultFloorId();
            center = venue.data.positionAt(
                    venue.json.getAsJsonObject("venueCenter").getAsJsonObject("latLng").get("lat").getAsDouble(),
                    venue.json.getAsJsonObject("venueCenter").getAsJsonObject("latLng").get("lng").getAsDouble(), floorId);
            radius = venue.json.get("venueRadius").getAsDouble();
            objects.put(uuid, this);
        }

        @Override
        boolean call(String method, List<Object> args) {
            switch (method) {
                case "setMapView": {
                    String mapViewUuid = string(args, 0).replaceFirst("^uuid:", "");
                    if (objects.get(mapViewUuid) instanceof MapViewObject) {
                        mapView = (MapViewObject) objects.get(mapViewUuid);
                    }
                    return true;
                }
                case "getFloorIdForNativeApp":
                    callback(args, 0).call(floorId, venue.data.floorName(floorId));
                    return true;
                case "setFloorId":
                    changeFloor(string(args, 0));
                    return true;
                case "setRadius":
                    radius = number(args, 0);
                    if (mapView != null && mapView.onRadiusChanged != null) {
                        mapView.onRadiusChanged.call(radius);
                    }
                    return true;
                case "setCenterPositionForNativeApp":
                    moveTo(object(args, 0));
                    return true;
                case "setHeading": {
                    Double previous = heading;
                    heading = number(args, 0);
                    fire("heading_changed", previous, heading);
                    if (mapView != null && mapView.onHeadingChanged != null) {
                        mapView.onHeadingChanged.call(heading);
                    }
                    return true;
                }
                case "zoomToExtentOfPositions":
                    zoomTo(array(args, 0));
                    return true;
                case "addListenerForNativeApp": {
                    List<Callback> event = listeners.get(string(args, 0));
                    if (event == null) {
                        event = new ArrayList<>();
                        listeners.put(string(args, 0), event);
                    }
                    event.add(callback(args, 1));
                    return true;
                }
                case "addMarkerForNativeApp":
                    markers.put(string(args, 0), object(args, 2));
                    markerClicks.put(string(args, 0), callback(args, 3));
                    return true;
                case "removeMarkerForNativeApp":
                    markers.remove(string(args, 0));
                    markerClicks.remove(string(args, 0));
                    return true;
                case "addCircleForNativeApp":
                case "updateCircleForNativeApp":
                    circles.put(string(args, 0), object(args, 1));
                    return true;
                case "removeCircleForNativeApp":
                    circles.remove(string(args, 0));
                    return true;
                case "addPolylineForNativeApp":
                    polylines.put(string(args, 0), object(args, 1));
                    return true;
                case "removePolylineForNativeApp":
                    polylines.remove(string(args, 0));
                    return true;
                default:
                    return false;
            }
        }

        void fire(String event, Object previous, Object value) {
            List<Callback> callbacks = listeners.get(event);
            if (callbacks != null) {
                for (Callback callback : callbacks) {
                    callback.call(previous, value);
                }
            }
        }

        void changeFloor(String newFloorId) {
            if (!venue.data.hasFloor(newFloorId) || newFloorId.equals(floorId)) {
                return;
            }
            String previous = floorId;
            floorId = newFloorId;
            fire("floorId_changed", previous, floorId);
            JsonObject latLng = center.getAsJsonObject("latLng");
            center = venue.data.positionAt(latLng.get("lat").getAsDouble(), latLng.get("lng").getAsDouble(), floorId);
            centerChanged();
        }

        void moveTo(JsonObject position) {
            if (position == null || !position.has("latLng")) {
                return;
            }
            JsonObject latLng = position.getAsJsonObject("latLng");
            String floor = position.has("floorId") ? position.get("floorId").getAsString() : null;
            if (venue.data.hasFloor(floor) && !floor.equals(floorId)) {
                String previous = floorId;
                floorId = floor;
                fire("floorId_changed", previous, floorId);
            }
            center = venue.data.positionAt(latLng.get("lat").getAsDouble(), latLng.get("lng").getAsDouble(), floorId);
            centerChanged();
        }

        private void zoomTo(JsonArray positions) {
            if (positions == null || positions.size() == 0) {
                return;
            }
            double lat = 0;
            double lng = 0;
            for (JsonElement position : positions) {
                lat += position.getAsJsonObject().getAsJsonObject("latLng").get("lat").getAsDouble() / positions.size();
                lng += position.getAsJsonObject().getAsJsonObject("latLng").get("lng").getAsDouble() / positions.size();
            }
            double reach = 0;
            for (JsonElement position : positions) {
                reach = Math.max(reach, VenueData.Venue.distance(lat, lng, position.getAsJsonObject().getAsJsonObject("latLng")));
            }
            center = venue.data.positionAt(lat, lng, floorId);
            radius = Math.max(20, reach * 1.2);
            centerChanged();
            if (mapView != null && mapView.onRadiusChanged != null) {
                mapView.onRadiusChanged.call(radius);
            }
        }

        private void centerChanged() {
            if (mapView != null && mapView.onCenterPositionChanged != null) {
                mapView.onCenterPositionChanged.call(center);
            }
        }
    }

    /** The view of a map: its listeners, highlighted places, positioning and follow-me mode. */
    private final class MapViewObject extends JsObject {
        final String uuid = newUuid();
        final String sessionId = newUuid();
        final MapObject map;
        final List<String> highlighted = new ArrayList<>();
        Callback onClickPoi;
        Callback onClickAtPosition;
        Callback onRadiusChanged;
        Callback onCenterPositionChanged;
        Callback onHeadingChanged;
        boolean positioningEnabled;
        boolean shouldUpdateMapViewOnUserPositionChange;
        boolean followMe;

        MapViewObject(MapObject map) {
            this.map = map;
            objects.put(uuid, this);
        }

        @Override
        boolean call(String method, List<Object> args) {
            switch (method) {
                case "getSessionIdForNativeApp":
                    callback(args, 0).call(sessionId);
                    return true;
                case "highlightPois":
                    highlighted.clear();
                    highlighted.addAll(strings(args, 0));
                    return true;
                case "unhighlightPois":
                    highlighted.clear();
                    return true;
                case "setOnReadyListenerForNativeApp":
                    // The view has drawn already: it is ready.
                    callback(args, 0).call();
                    return true;
                case "setOnClickPoiListenerForNativeApp":
                    onClickPoi = callback(args, 0);
                    return true;
                case "setOnClickAtPositionListenerForNativeApp":
                    onClickAtPosition = callback(args, 0);
                    return true;
                case "setOnRadiusChangedListenerForNativeApp":
                    onRadiusChanged = callback(args, 0);
                    return true;
                case "setOnCenterPositionChangedListenerForNativeApp":
                    onCenterPositionChanged = callback(args, 0);
                    return true;
                case "setOnHeadingChangedListenerForNativeApp":
                    onHeadingChanged = callback(args, 0);
                    return true;
                case "setPositioningEnabled":
                    positioningEnabled = ((JsonElement) args.get(0)).getAsBoolean();
                    return true;
                case "setShouldUpdateMapViewOnUserPositionChange":
                    shouldUpdateMapViewOnUserPositionChange = ((JsonElement) args.get(0)).getAsBoolean();
                    return true;
                case "turnFollowMeModeOn":
                    followMe = true;
                    return true;
                case "turnFollowMeModeOff":
                    followMe = false;
                    return true;
                case "userClickedMyLocation":
                    if (map.venue.userPosition != null) {
                        followMe = true;
                        map.moveTo(map.venue.userPosition);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
