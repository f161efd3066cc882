package com.dorvomex.sdk.maps.model;

/**
 * A route computed by the JavaScript side, handed to Venue.OnNavigateFromListener and
 * Venue.OnNavigateUpdateListener. The SDK carries it without reading it.
 */
public class NavigationPath {
}
