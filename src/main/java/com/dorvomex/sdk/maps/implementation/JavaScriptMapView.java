/*
 * Wraps one JavaScript view object behind a JavaScriptProxyObject built from the environment and a
 * uuid. Every public method makes a single callJavaScriptMethod call that names a method on the
 * JavaScript side and passes its arguments through, so none of them returns a value. Results and
 * events come back only through listeners:
 * generateJavaScriptFunctionThatCallsBackToFakeJavaClosure turns each listener, together with its
 * interface class, into a JavaScript function. The nested TypeAdapter builds instances from JSON
 * that holds a uuid, and ties each one to the environment the adapter was created with.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyInitializedOnJavaScriptSide;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.view.MapView;

import java.io.IOException;
import java.util.List;

/**
 * Proxy for the JavaScript view that renders a JavaScriptMap: the user's position on it, follow-me
 * mode, highlighted POIs, and the view's events, which reach the given MapView listeners.
 */
public class JavaScriptMapView implements JavaScriptProxyInitializedOnJavaScriptSide {

    /**
     * Transient, so Java and Gson serialization skip the proxy; the deserializer rebuilds a view
     * from its uuid instead of reading this field.
     */
    private transient JavaScriptProxyObject javaScriptProxyObject;

    public JavaScriptMapView(JavaScriptEnvironment javaScriptEnvironment, String uuid) {
        // The proxy receives this view and the uuid; getUuid later reads the uuid back from the
        // proxy rather than from a field of its own.
        javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, 0, uuid);
    }

    public String getUuid() {
        return javaScriptProxyObject.uuid;
    }

    public void getSessionId(MapView.OnSessionIdListener onSessionIdListener) {
        // The session id is not returned here; it reaches onSessionIdListener later, when the
        // JavaScript side calls the generated function.
        javaScriptProxyObject.callJavaScriptMethod("getSessionIdForNativeApp",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onSessionIdListener, MapView.OnSessionIdListener.class));
    }

    public void highlightPois(List<String> poiIds) {
        // The whole list goes over as one argument.
        javaScriptProxyObject.callJavaScriptMethod("highlightPois", poiIds);
    }

    public void unhighlightPois() {
        javaScriptProxyObject.callJavaScriptMethod("unhighlightPois");
    }

    // Each listener is handed to JavaScript as a callback; it replaces the one set before.

    public void setOnReadyListener(MapView.OnReadyListener onReadyListener) {
        javaScriptProxyObject.callJavaScriptMethod("setOnReadyListenerForNativeApp",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onReadyListener, MapView.OnReadyListener.class));
    }

    /**
     * The listener's return value does not reach the JavaScript side.
     */
    public void setOnClickPoiListener(MapView.OnClickPoiListener onClickPoiListener) {
        javaScriptProxyObject.callJavaScriptMethod("setOnClickPoiListenerForNativeApp",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onClickPoiListener, MapView.OnClickPoiListener.class));
    }

    public void setOnClickAtPositionListener(MapView.OnClickAtPositionListener onClickAtPositionListener) {
        javaScriptProxyObject.callJavaScriptMethod("setOnClickAtPositionListenerForNativeApp",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onClickAtPositionListener, MapView.OnClickAtPositionListener.class));
    }

    public void setOnRadiusChangedListener(MapView.OnRadiusChangedListener onRadiusChangedListener) {
        javaScriptProxyObject.callJavaScriptMethod("setOnRadiusChangedListenerForNativeApp",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onRadiusChangedListener, MapView.OnRadiusChangedListener.class));
    }

    public void setOnCenterPositionChangedListener(MapView.OnCenterPositionChangedListener onCenterPositionChangedListener) {
        javaScriptProxyObject.callJavaScriptMethod("setOnCenterPositionChangedListenerForNativeApp",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onCenterPositionChangedListener, MapView.OnCenterPositionChangedListener.class));
    }

    public void setOnHeadingChangedListener(MapView.OnHeadingChangedListener onHeadingChangedListener) {
        javaScriptProxyObject.callJavaScriptMethod("setOnHeadingChangedListenerForNativeApp",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onHeadingChangedListener, MapView.OnHeadingChangedListener.class));
    }

    public void setPositioningEnabled(boolean positioningEnabled) {
        // The flag is forwarded as is; the Java side keeps no copy, so there is no getter for it.
        javaScriptProxyObject.callJavaScriptMethod("setPositioningEnabled", positioningEnabled);
    }

    public void setShouldUpdateMapViewOnUserPositionChange(boolean shouldUpdateMapViewOnUserPositionChange) {
        javaScriptProxyObject.callJavaScriptMethod("setShouldUpdateMapViewOnUserPositionChange", shouldUpdateMapViewOnUserPositionChange);
    }

    /**
     * Follow-me mode is switched by two calls without arguments rather than one call taking a
     * flag.
     */
    public void turnFollowMeModeOn() {
        javaScriptProxyObject.callJavaScriptMethod("turnFollowMeModeOn");
    }

    public void turnFollowMeModeOff() {
        javaScriptProxyObject.callJavaScriptMethod("turnFollowMeModeOff");
    }

    /**
     * Centers the view on the user's position.
     */
    public void userClickedMyLocation() {
        javaScriptProxyObject.callJavaScriptMethod("userClickedMyLocation");
    }

    public static class JavaScriptMapViewDeserializer extends TypeAdapter<JavaScriptMapView> {

        private JavaScriptEnvironment javaScriptEnvironment;

        /**
         * Every view this adapter reads shares this environment.
         */
        public JavaScriptMapViewDeserializer(JavaScriptEnvironment javaScriptEnvironment) {
            this.javaScriptEnvironment = javaScriptEnvironment;
        }

        @Override
        public JavaScriptMapView read(JsonReader jsonReader) throws IOException {
            // Only "uuid" is read; without it the result is null.
            JavaScriptMapView result = null;
            jsonReader.beginObject();
            // Unknown names are skipped with skipValue so the reader stays on the next name; if
            // uuid appears twice, a view is built for each and the last one is returned.
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("uuid")) {
                    result = new JavaScriptMapView(javaScriptEnvironment, jsonReader.nextString());
                } else {
                    jsonReader.skipValue();
                }
            }
            // Consumes the closing brace so the reader is left after this object for whatever
            // encloses it.
            jsonReader.endObject();
            return result;
        }

        /**
         * Gson calls this when it serializes a JavaScriptMapView through this adapter, so such
         * serialization fails with this IOException.
         */
        @Override
        public void write(JsonWriter jsonWriter, JavaScriptMapView javaScriptMapView) throws IOException {
            // Only reading is supported.
            throw new IOException("Shouldn't get here");
        }
    }
}
