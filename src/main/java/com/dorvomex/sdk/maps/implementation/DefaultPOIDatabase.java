/*
 * Looks up POIs by handing each request to a JavaScript object that the JavaScript side created
 * and reported by uuid. Results never come back as a return value; they come back only through the
 * listener given with the request.
 */
package com.dorvomex.sdk.maps.implementation;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyInitializedOnJavaScriptSide;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.POIDatabase;

/**
 * POI database whose lookups are forwarded to the JavaScript proxy. The POI arrives later through
 * the listener, read by the POI deserializer.
 */
public class DefaultPOIDatabase implements POIDatabase, JavaScriptProxyInitializedOnJavaScriptSide {

    private static final String TAG = "DefaultPOIDatabase";

    private transient JavaScriptProxyObject javaScriptProxyObject;

    DefaultPOIDatabase(JavaScriptEnvironment javaScriptEnvironment, String uuid) {
        javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, 0, uuid);
    }

    @Override
    public void loadPOI(String poiId, OnLoadPoiListener onLoadPoiListener) {
        Logger.debug(TAG, "loadPOI [" + poiId + "]");
        // The POI id is passed as is, with no check for null. The listener is wrapped as a
        // JavaScript function that calls back into it.
        javaScriptProxyObject.callJavaScriptMethod(
                "loadPOIForNativeApp",
                poiId,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onLoadPoiListener, OnLoadPoiListener.class)
        );
    }
}
