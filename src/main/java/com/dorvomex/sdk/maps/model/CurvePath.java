package com.dorvomex.sdk.maps.model;

/**
 * Path data of one part of a waypoint's route segment, as read from the waypoint's "curvePath"
 * JSON. The SDK carries it without reading it.
 */
public class CurvePath {
}
