package com.dorvomex.sdk.maps.implementation.overlay;

import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.Marker;

/**
 * A marker drawn by the JavaScript map in one map view. It is sent through the map's proxy under
 * its uuid, with the map view as "uuid:" followed by the view's uuid, and a callback for clicks.
 */
public class JavaScriptMarker implements Marker {

    /**
     * Handed to JavaScript as the click callback, so it declares exactly one method.
     */
    public interface OnMarkerClickedListener {
        void onMarkerClicked();
    }

    private final JavaScriptProxyObject javaScriptMap;
    private final String uuid;
    private OnMarkerClickedListener onMarkerClickedListener;

    public JavaScriptMarker(JavaScriptProxyObject javaScriptMap, Marker.Options options, String uuid, String mapViewUuid) {
        this.javaScriptMap = javaScriptMap;
        this.uuid = uuid;
        // The listener is looked up at click time, so one set after construction still applies.
        javaScriptMap.callJavaScriptMethod("addMarkerForNativeApp",
                uuid,
                "uuid:" + mapViewUuid,
                options,
                javaScriptMap.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(new OnMarkerClickedListener() {
                    @Override
                    public void onMarkerClicked() {
                        if (onMarkerClickedListener != null) {
                            onMarkerClickedListener.onMarkerClicked();
                        }
                    }
                }, OnMarkerClickedListener.class));
    }

    public void setOnMarkerClickedListener(OnMarkerClickedListener onMarkerClickedListener) {
        this.onMarkerClickedListener = onMarkerClickedListener;
    }

    @Override
    public void remove() {
        javaScriptMap.callJavaScriptMethod("removeMarkerForNativeApp", uuid);
    }
}
