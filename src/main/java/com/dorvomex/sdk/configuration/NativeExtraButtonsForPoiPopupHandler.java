/*
 * Registers itself with the JavaScript environment under
 * dorvomex.maps.NativeExtraButtonsForPoiPopupHandler and keeps the app's MapView handler for extra
 * POI popup buttons; getUuid returns the identifier the proxy assigned.
 */
package com.dorvomex.sdk.configuration;

import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.view.MapView;

/**
 * Exposed to the JavaScript environment as dorvomex.maps.NativeExtraButtonsForPoiPopupHandler
 */
public class NativeExtraButtonsForPoiPopupHandler {

  private final transient JavaScriptProxyObject javaScriptProxyObject;
  private final transient MapView.ExtraButtonsForPoiPopupHandler extraButtonsForPoiPopupHandler;

  public NativeExtraButtonsForPoiPopupHandler(final JavaScriptEnvironment javaScriptEnvironment, final MapView.ExtraButtonsForPoiPopupHandler extraButtonsForPoiPopupHandler) {
    this.javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, "dorvomex.maps.NativeExtraButtonsForPoiPopupHandler");
    this.extraButtonsForPoiPopupHandler = extraButtonsForPoiPopupHandler;
  }

  public String getUuid() {
    return this.javaScriptProxyObject.uuid;
  }

}
