/*
 * Registers itself with the JavaScript environment under
 * dorvomex.maps.NativeMenuButtonForPoiPopupHandler, a name different from the class's, keeps the
 * app's MapView menu button handler, and gives out the proxy's uuid.
 */
package com.dorvomex.sdk.configuration;

import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.view.MapView;

/**
 * Exposed to the JavaScript environment as dorvomex.maps.NativeMenuButtonForPoiPopupHandler
 */
public class NativeMenuButtonHandler {

  private final transient JavaScriptProxyObject javaScriptProxyObject;
  private final transient MapView.MenuButtonHandler menuButtonHandler;
  public NativeMenuButtonHandler(final JavaScriptEnvironment javaScriptEnvironment, final MapView.MenuButtonHandler menuButtonHandler) {
    this.javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, "dorvomex.maps.NativeMenuButtonForPoiPopupHandler");
    this.menuButtonHandler = menuButtonHandler;
  }

  public String getUuid() {
    return this.javaScriptProxyObject.uuid;
  }

}
