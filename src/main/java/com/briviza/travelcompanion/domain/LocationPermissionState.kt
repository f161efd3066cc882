/*
 * Holds a single flag saying whether location permission was granted.
 */
package com.briviza.travelcompanion.domain

data class LocationPermissionState(val isLocationPermissionGranted: Boolean)
