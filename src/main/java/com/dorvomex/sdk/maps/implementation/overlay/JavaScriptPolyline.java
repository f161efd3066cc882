package com.dorvomex.sdk.maps.implementation.overlay;

import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.Polyline;

/**
 * A polyline drawn by the JavaScript map, sent through the map's proxy under its uuid.
 */
public class JavaScriptPolyline implements Polyline {

    private final JavaScriptProxyObject javaScriptMap;
    private final String uuid;

    public JavaScriptPolyline(JavaScriptProxyObject javaScriptMap, Polyline.Options options, String uuid) {
        this.javaScriptMap = javaScriptMap;
        this.uuid = uuid;
        javaScriptMap.callJavaScriptMethod("addPolylineForNativeApp", uuid, options);
    }

    @Override
    public void remove() {
        javaScriptMap.callJavaScriptMethod("removePolylineForNativeApp", uuid);
    }
}
