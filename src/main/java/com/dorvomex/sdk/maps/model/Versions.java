package com.dorvomex.sdk.maps.model;

/**
 * Versions of the SDK and of a venue's assets, as reported by the JavaScript side.
 */
public interface Versions {

    String getSdkVersion();

    String getLocalVersion();

    String getServerVersion();

    String getFormatVersion();
}
