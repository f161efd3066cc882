package com.dorvomex.sdk.javascriptintegration;

/**
 * Marks a Java proxy whose JavaScript object is created on the JavaScript side. Such a proxy is
 * bound by the "uuid" the JavaScript side reports, not by a constructor call from Java.
 */
public interface JavaScriptProxyInitializedOnJavaScriptSide {
}
